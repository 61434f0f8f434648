// Stand-in for the chromatic_redstone mod's ChannelMask: the set of channels a component carries.
package com.drarezo.chromaticfocused.signal;

public record ChannelMask(int bits) {
    public boolean contains(SignalChannel channel) {
        return (bits & channel.bit()) != 0;
    }
}
