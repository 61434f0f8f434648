package com.drarezo.stickyredstone.signal;

/**
 * Three independent signal channels, each identified by one bit and a
 * display color.
 */
public enum SignalChannel {
    /**
     * Bits are distinct powers of two so channels combine into masks. Colors are packed RGB.
     */
    RED(0x0001, 0xE64646),
    BLUE(0x0002, 0x4387E8),
    YELLOW(0x0004, 0xF2D84B);

    private final int bit;
    private final int color;

    SignalChannel(int bit, int color) {
        this.bit = bit;
        this.color = color;
    }

    public int bit() {
        return bit;
    }

    public int color() {
        return color;
    }
}
