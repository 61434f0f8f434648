// Stand-in for net.minecraft.world.level.GameType (Minecraft 1.21.1): game modes and the abilities they grant.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR;

    public void updatePlayerAbilities(Abilities abilities) {
        abilities.mayfly = this == CREATIVE || this == SPECTATOR;
        abilities.instabuild = this == CREATIVE;
        abilities.invulnerable = this == CREATIVE || this == SPECTATOR;
        abilities.flying = this == SPECTATOR || abilities.flying && abilities.mayfly;
        abilities.mayBuild = this == SURVIVAL || this == CREATIVE;
    }
}
