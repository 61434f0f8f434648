// Stand-in for net.minecraft.nbt.IntTag (Minecraft 1.21.1): an NBT int.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
    /**
     * New tag each call, while vanilla caches -128 to 1024.
     */
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public IntTag copy() {
        return this;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "";
    }
}
