// Stand-in for net.minecraft.world.level.material.PushReaction (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL,
    DESTROY,
    BLOCK,
    IGNORE,
    PUSH_ONLY
}
