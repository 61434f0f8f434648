// Stand-in for the chromatic_redstone mod's SignalChannel: its three signal channels, one bit each.
package com.drarezo.chromaticfocused.signal;

public enum SignalChannel {
    RED, BLUE, YELLOW;

    public int bit() {
        return 1 << ordinal();
    }
}
