// Stand-in for net.minecraft.nbt.LongTag (Minecraft 1.21.1): an NBT long.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    /**
     * New tag each call, while vanilla caches -128 to 1024.
     */
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
