// Stand-in for net.minecraft.server.level.ServerPlayer (Minecraft 1.21.1): a player on the server.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayer(ServerLevel level) {
        super(level);
        gameType.updatePlayerAbilities(getAbilities());
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /**
     * Posts no NeoForge PlayerChangeGameModeEvent, which the real method fires and lets listeners
     * cancel.
     */
    public boolean setGameMode(GameType gameMode) {
        if (gameType == gameMode) return false;
        gameType = gameMode;
        gameMode.updatePlayerAbilities(getAbilities());
        return true;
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
