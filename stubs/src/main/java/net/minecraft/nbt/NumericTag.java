// Stand-in for net.minecraft.nbt.NumericTag (Minecraft 1.21.1): the numeric NBT values.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number getAsNumber();

    default long getAsLong() {
        return getAsNumber().longValue();
    }

    default int getAsInt() {
        return getAsNumber().intValue();
    }

    default byte getAsByte() {
        return getAsNumber().byteValue();
    }
}
