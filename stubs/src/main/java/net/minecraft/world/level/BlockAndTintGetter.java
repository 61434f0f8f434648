// Stand-in for net.minecraft.world.level.BlockAndTintGetter (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
