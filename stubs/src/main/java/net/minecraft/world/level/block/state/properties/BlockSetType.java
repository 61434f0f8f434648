// Stand-in for net.minecraft.world.level.block.state.properties.BlockSetType (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name, boolean canOpenByHand) {
    public static final BlockSetType IRON = new BlockSetType("iron", false);
    public static final BlockSetType STONE = new BlockSetType("stone", true);
    public static final BlockSetType OAK = new BlockSetType("oak", true);
}
