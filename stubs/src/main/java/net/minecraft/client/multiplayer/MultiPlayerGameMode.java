// Stand-in for net.minecraft.client.multiplayer.MultiPlayerGameMode (Minecraft 1.21.1, with NeoForge's hooks): clicks.
// What it sends reaches the server's player in-process: the client's position and look go with each action, and the
// server's hand items come back after it.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class MultiPlayerGameMode {
    private final LocalPlayer player;
    private final ServerPlayer connection;

    public MultiPlayerGameMode(LocalPlayer player, ServerPlayer connection) {
        this.player = player;
        this.connection = connection;
    }

    // Runs the use on the client's view, then sends it: the server runs it again on its level. When the block and the
    // item's useOn passed, the item's own use follows, as vanilla's Minecraft.startUseItem does.
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        sendPosition();
        InteractionResult result = ServerPlayerGameMode.performUseItemOn(player, player.level(), player.getItemInHand(hand), hand, hit);
        connection.gameMode.useItemOn(connection, connection.level(), connection.getItemInHand(hand), hand, hit);
        receiveItems();
        return result == InteractionResult.PASS ? useItem(player, hand) : result;
    }

    // The item's own use, on the client's view, then on the server.
    public InteractionResult useItem(Player player, InteractionHand hand) {
        sendPosition();
        InteractionResult result = ServerPlayerGameMode.performUseItem(player, player.level(), player.getItemInHand(hand), hand);
        connection.gameMode.useItem(connection, connection.level(), connection.getItemInHand(hand), hand);
        receiveItems();
        return result;
    }

    // Fires LeftClickBlock (START) on the client, then sends the start of the break to the server either way.
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        sendPosition();
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face,
                PlayerInteractEvent.LeftClickBlock.Action.START));
        connection.gameMode.handleBlockBreakAction(pos, face);
        receiveItems();
        return true;
    }

    private void sendPosition() {
        connection.setPos(player.getX(), player.getY(), player.getZ());
        connection.setXRot(player.getXRot());
        connection.setYRot(player.getYRot());
        connection.setShiftKeyDown(player.isShiftKeyDown());
    }

    private void receiveItems() {
        for (InteractionHand hand : InteractionHand.values()) player.setItemInHand(hand, connection.getItemInHand(hand).copy());
    }
}
