// Stand-in for the aquatic_redstone mod's SignalChannel: its three signal channels, named as Sticky Redstone's.
package com.drarezo.waterproofredstone.signal;

public enum SignalChannel {
    RED(1),
    BLUE(2),
    YELLOW(4);

    private final int bit;

    SignalChannel(int bit) {
        this.bit = bit;
    }

    public int bit() {
        return bit;
    }
}
