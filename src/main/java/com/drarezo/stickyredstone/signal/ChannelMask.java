/*
 * Models a set of signal channels as a three-bit mask, with one constant for each non-empty
 * combination and the colors used to draw it. Raw bits resolve to a constant through a lookup
 * table that is filled once all constants exist, and masks combine by OR-ing their bits. Each
 * constant caches the SignalChannel values whose bit it holds. For wire, the color moves from a
 * base color toward a powered color as power rises.
 */
package com.drarezo.stickyredstone.signal;

import java.util.Arrays;

import net.minecraft.util.Mth;
import net.minecraft.world.level.block.RedStoneWireBlock;

public enum ChannelMask {
    RED(0b001, "red"),
    BLUE(0b010, "blue"),
    YELLOW(0b100, "yellow"),
    VIOLETTE(0b011, "violette"),
    EMBERITE(0b101, "emberite"),
    VIRIDITE(0b110, "viridite"),
    PRISMITE(0b111, "prismite");

    private static final SignalChannel[] SIGNAL_CHANNELS = SignalChannel.values();
    /**
     * Indexed by mask bits. Entry 0 is never filled because no constant has bits 0, so byBits(0)
     * throws.
     */
    private static final ChannelMask[] BY_BITS = new ChannelMask[8];

    private final int bits;
    private final String serializedName;
    private final SignalChannel[] channels;

    static {
        for (ChannelMask value : values()) {
            BY_BITS[value.bits] = value;
        }
    }

    ChannelMask(int bits, String serializedName) {
        this.bits = bits;
        this.serializedName = serializedName;
        // Keeps SignalChannel declaration order, and indexOf reports positions in this order.
        this.channels = Arrays.stream(SignalChannel.values())
                .filter(this::contains)
                .toArray(SignalChannel[]::new);
    }

    public String serializedName() {
        return serializedName;
    }

    public int bits() {
        return bits;
    }

    public SignalChannel[] channels() {
        return channels;
    }

    public boolean contains(SignalChannel channel) {
        return (bits & channel.bit()) != 0;
    }

    /**
     * Returns the channel's position within channels(), or -1 when this mask lacks it.
     */
    public int indexOf(SignalChannel channel) {
        for (int i = 0; i < channels.length; i++) {
            if (channels[i] == channel) {
                return i;
            }
        }

        return -1;
    }

    public ChannelMask combine(ChannelMask other) {
        // Both masks are non-zero, so the OR always lands on a filled entry. RED (0b001) with BLUE
        // (0b010) gives 0b011, which is VIOLETTE.
        return byBits(bits | other.bits);
    }

    public static ChannelMask byBits(int bits) {
        if (bits < 0 || bits >= BY_BITS.length || BY_BITS[bits] == null) {
            throw new IllegalArgumentException("Unsupported channel mask: " + bits);
        }

        return BY_BITS[bits];
    }

    /**
     * Any non-zero activeBits gives the powered color, whichever bits are set.
     */
    public int displayColor(int activeBits) {
        return activeBits != 0 ? poweredColor() : baseColor();
    }

    public int wireColorForPower(int power) {
        if (this == RED) {
            return RedStoneWireBlock.getColorForPower(Mth.clamp(power, 0, 15));
        }

        // Non-red masks show the plain base color when unpowered. Above zero power the blend
        // starts at 0.2, not 0.
        if (power <= 0) {
            return baseColor();
        }

        float normalizedPower = Mth.clamp(power, 0, 15) / 15.0F;
        // Match vanilla redstone wire: the color ramp starts at 0.3, but the
        // visible brightness starts at 0.4.
        float vanillaBrightness = 0.4F + normalizedPower * 0.6F;
        // Power 1 gives brightness 0.44 and blend 0.2. Power 15 gives brightness 1.0 and blend
        // 1.0, which is the full powered color.
        float blend = Mth.clamp((vanillaBrightness - 0.3F) / 0.7F, 0.0F, 1.0F);
        return blend(baseColor(), poweredColor(), blend);
    }

    public int baseColor() {
        return switch (this) {
            case RED -> 0x7D2020;
            case BLUE -> 0x202466;
            case YELLOW -> 0x7B8032;
            case VIOLETTE -> 0x59308F;
            case EMBERITE -> 0x875829;
            case VIRIDITE -> 0x2E7A27;
            case PRISMITE -> 0xB9BBC2;
        };
    }

    public int poweredColor() {
        return switch (this) {
            case RED -> brighten(baseColor(), 0.38F);
            case BLUE -> 0x3D45C4;
            case YELLOW -> 0xF1FA63;
            case VIOLETTE -> 0x9F55FF;
            case EMBERITE -> 0xFFA54E;
            case VIRIDITE -> 0x5FFF52;
            case PRISMITE -> 0xF3F4F7;
        };
    }

    public int torchColor() {
        return brighten(poweredColor(), this == PRISMITE ? 0.02F : 0.18F);
    }

    /**
     * Averages the RGB components of each active channel's color using integer division. With no
     * active bits it returns white.
     */
    public static int colorForBits(int activeBits) {
        int r = 0;
        int g = 0;
        int b = 0;
        int count = 0;
        for (SignalChannel channel : SIGNAL_CHANNELS) {
            if ((activeBits & channel.bit()) != 0) {
                r += channel.color() >> 16 & 0xFF;
                g += channel.color() >> 8 & 0xFF;
                b += channel.color() & 0xFF;
                count++;
            }
        }
        if (count == 0) {
            return 0xFFFFFF;
        }
        return (Mth.clamp(r / count, 0, 255) << 16) | (Mth.clamp(g / count, 0, 255) << 8) | Mth.clamp(b / count, 0, 255);
    }

    /**
     * Moves each component toward 255 by the given fraction. For RED's base red component 0x7D
     * (125) at 0.38, 125 + 130 × 0.38 rounds to 174.
     */
    private static int brighten(int color, float amount) {
        int r = color >> 16 & 0xFF;
        int g = color >> 8 & 0xFF;
        int b = color & 0xFF;

        r = Mth.clamp(Math.round(r + (255 - r) * amount), 0, 255);
        g = Mth.clamp(Math.round(g + (255 - g) * amount), 0, 255);
        b = Mth.clamp(Math.round(b + (255 - b) * amount), 0, 255);

        return r << 16 | g << 8 | b;
    }

    /**
     * Interpolates each component on its own, so amount 0 gives from and amount 1 gives to.
     */
    private static int blend(int from, int to, float amount) {
        int fromR = from >> 16 & 0xFF;
        int fromG = from >> 8 & 0xFF;
        int fromB = from & 0xFF;

        int toR = to >> 16 & 0xFF;
        int toG = to >> 8 & 0xFF;
        int toB = to & 0xFF;

        int r = Mth.clamp(Math.round(Mth.lerp(amount, fromR, toR)), 0, 255);
        int g = Mth.clamp(Math.round(Mth.lerp(amount, fromG, toG)), 0, 255);
        int b = Mth.clamp(Math.round(Mth.lerp(amount, fromB, toB)), 0, 255);

        return r << 16 | g << 8 | b;
    }
}
