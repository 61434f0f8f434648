// Stand-in for net.minecraft.client.player.LocalPlayer (Minecraft 1.21.1): the player on the client, in its ClientLevel.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends Player {
    private GameType gameType = GameType.SURVIVAL;

    public LocalPlayer(ClientLevel level) {
        super(level);
        gameType.updatePlayerAbilities(getAbilities());
    }

    // What the server tells the client when the player's game mode changes.
    public void setGameMode(GameType gameMode) {
        gameType = gameMode;
        gameMode.updatePlayerAbilities(getAbilities());
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }
}
