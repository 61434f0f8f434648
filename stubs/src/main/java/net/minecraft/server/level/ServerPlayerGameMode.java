// Stand-in for net.minecraft.server.level.ServerPlayerGameMode (Minecraft 1.21.1, with NeoForge's hooks): clicks on blocks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
                                       BlockHitResult hit) {
        return performUseItemOn(player, level, stack, hand, hit);
    }

    // The steps both sides run (the client's MultiPlayerGameMode too): the RightClickBlock event, unless canceled
    // the block's use (not while sneaking with something in hand), then the item's use on the block.
    public static InteractionResult performUseItemOn(Player player, Level level, ItemStack stack, InteractionHand hand,
                                                     BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event =
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) return event.getCancellationResult();
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getItemInHand(InteractionHand.OFF_HAND).isEmpty();
        if (!(player.isShiftKeyDown() && holding)) {
            BlockState state = level.getBlockState(hit.getBlockPos());
            ItemInteractionResult used = state.useItemOn(stack, level, player, hand, hit);
            if (used.consumesAction()) return used.result();
            if (used == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult result = state.useWithoutItem(level, player, hit);
                if (result.consumesAction()) return result;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult result = stack.getItem().useOn(new UseOnContext(player, hand, hit));
        if (player.isCreative()) stack.setCount(count);
        return result;
    }

    // The item's own use, sent after the block and useOn passed (vanilla's ServerboundUseItemPacket).
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        return performUseItem(player, level, stack, hand);
    }

    // The steps both sides run: the item's use, whose stack (such as a filled bucket) then takes the hand's place.
    public static InteractionResult performUseItem(Player player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.isSpectator() || stack.isEmpty()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> used = stack.use(level, player, hand);
        if (used.getObject() != stack) player.setItemInHand(hand, used.getObject());
        return used.getResult();
    }

    // The START_DESTROY_BLOCK action: the LeftClickBlock event, then unless canceled a creative player or an
    // instantly breakable block breaks it at once.
    public void handleBlockBreakAction(BlockPos pos, Direction face) {
        PlayerInteractEvent.LeftClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.LeftClickBlock(player, pos, face, PlayerInteractEvent.LeftClickBlock.Action.START));
        if (event.isCanceled() || !player.level().mayInteract(player, pos)) return;
        BlockState state = player.level().getBlockState(pos);
        if (player.isCreative() || !state.isAir() && state.getBlock().properties().destroyTime() == 0.0F) destroyBlock(pos);
    }

    // The BreakEvent, then the block's playerWillDestroy and onDestroyedByPlayer; in survival its drops.
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        Block block = state.getBlock();
        state = block.playerWillDestroy(level, pos, state, player);
        boolean harvest = !player.isCreative();
        boolean removed = block.onDestroyedByPlayer(state, level, pos, player, harvest, level.getFluidState(pos));
        if (removed && harvest) block.playerDestroy(level, player, pos, state, blockEntity, player.getMainHandItem().copy());
        return removed;
    }
}
