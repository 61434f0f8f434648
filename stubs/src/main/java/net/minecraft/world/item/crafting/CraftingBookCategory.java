// Stand-in for net.minecraft.world.item.crafting.CraftingBookCategory (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.item.crafting;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

public enum CraftingBookCategory implements StringRepresentable {
    BUILDING("building"),
    REDSTONE("redstone"),
    EQUIPMENT("equipment"),
    MISC("misc");

    public static final StringRepresentable.EnumCodec<CraftingBookCategory> CODEC =
            StringRepresentable.fromEnum(CraftingBookCategory::values);
    /**
     * An id outside 0 to 3 throws here, while vanilla maps it to BUILDING.
     */
    public static final StreamCodec<ByteBuf, CraftingBookCategory> STREAM_CODEC =
            ByteBufCodecs.idMapper(id -> values()[id], Enum::ordinal);

    private final String name;

    CraftingBookCategory(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
