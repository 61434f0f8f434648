// Stand-in for Jade's WailaTickHandler (the overlay's tick): the tooltip for the block the player looks at.
package snownee.jade.overlay;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.impl.BlockAccessorImpl;
import snownee.jade.impl.Tooltip;
import snownee.jade.impl.WailaRegistration;

public final class WailaTickHandler {
    private static final IPluginConfig CONFIG = key -> true;

    private WailaTickHandler() {
    }

    /** The lines Jade shows for the block the client's player looks at within reach; none when it looks at no block. */
    public static List<String> tooltip(Player player) {
        HitResult hit = player.pick(player.blockInteractionRange(), 1.0F, false);
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) return List.of();
        BlockPos pos = blockHit.getBlockPos();
        // Jade's server answers the client's request: its data providers fill a tag, read on the server's level.
        Player serverPlayer = NetworkRegistry.getLocalPlayer();
        BlockAccessor server = new BlockAccessorImpl(serverPlayer.level(), serverPlayer, pos, new CompoundTag());
        for (IServerDataProvider<BlockAccessor> provider : WailaRegistration.INSTANCE.dataProviders(server)) {
            provider.appendServerData(server.getServerData(), server);
        }
        BlockAccessor client = new BlockAccessorImpl(player.level(), player, pos, server.getServerData());
        Tooltip tooltip = new Tooltip();
        for (IBlockComponentProvider provider : WailaRegistration.INSTANCE.componentProviders(client)) {
            provider.appendTooltip(tooltip, client, CONFIG);
        }
        return tooltip.text();
    }
}
