// Stand-in for net.minecraft.nbt.StringTag (Minecraft 1.21.1): an NBT string.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(java.util.Objects.requireNonNull(value));
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public String toString() {
        // Always double-quoted; vanilla switches to single quotes if a double quote appears first.
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
