// Stand-in for net.minecraft.world.item.BucketItem (Minecraft 1.21.1): an empty bucket takes up a fluid source, a full
// one places its fluid (into a LiquidBlockContainer, else as a source block).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Item.Properties properties) {
        super(properties);
        this.content = content;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        BlockHitResult hit = getPlayerPOVHitResult(level, player,
                content == Fluids.EMPTY ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE);
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResultHolder.pass(stack);
        BlockPos pos = hit.getBlockPos();
        // Only mayInteract is checked here; Minecraft's bucket also fails unless
        // player.mayUseItemAt allows the block beside the clicked face.
        if (!level.mayInteract(player, pos)) return InteractionResultHolder.fail(stack);
        BlockState state = level.getBlockState(pos);
        if (content == Fluids.EMPTY) {
            if (!(state.getBlock() instanceof BucketPickup pickup)) return InteractionResultHolder.fail(stack);
            ItemStack filled = pickup.pickupBlock(player, level, pos, state);
            if (filled.isEmpty()) return InteractionResultHolder.fail(stack);
            pickup.getPickupSound().ifPresent(sound -> level.playSound(player, pos, sound, SoundSource.BLOCKS, 1.0F, 1.0F));
            return InteractionResultHolder.sidedSuccess(createFilledResult(level, stack, player, filled), level.isClientSide());
        }
        BlockPos target = canBlockContainFluid(player, level, pos, state) ? pos : pos.relative(hit.getDirection());
        if (!emptyContents(player, level, target, hit)) return InteractionResultHolder.fail(stack);
        return InteractionResultHolder.sidedSuccess(player.isCreative() ? stack : new ItemStack(Items.BUCKET), level.isClientSide());
    }

    // Vanilla's ItemUtils.createFilledResult, with no inventory here: a creative player keeps the empty bucket, and a
    // filled one that cannot take the stack's place drops at the player's feet.
    private static ItemStack createFilledResult(Level level, ItemStack empty, Player player, ItemStack filled) {
        if (player.isCreative()) return empty;
        empty.shrink(1);
        if (empty.isEmpty()) return filled;
        Block.popResource(level, BlockPos.containing(player.position()), filled);
        return empty;
    }

    // Into a block that holds liquid, else into air or a replaceable block; failing that, in front of the clicked face.
    public boolean emptyContents(@Nullable Player player, Level level, BlockPos pos, @Nullable BlockHitResult hit) {
        if (!(content instanceof FlowingFluid flowing)) return false;
        BlockState state = level.getBlockState(pos);
        boolean replaceable = state.canBeReplaced();
        if (canBlockContainFluid(player, level, pos, state)) {
            ((LiquidBlockContainer) state.getBlock()).placeLiquid(level, pos, state, flowing.getSource(false));
        } else if (state.isAir() || replaceable) {
            // Placement has no evaporation check here; in Minecraft, water emptied into an
            // ultra-warm dimension such as the Nether gives smoke and a hiss instead of a block.
            if (!level.isClientSide() && replaceable && !(state.getBlock() instanceof LiquidBlock)) level.destroyBlock(pos, true);
            if (!level.setBlock(pos, content.defaultFluidState().createLegacyBlock(), Block.UPDATE_ALL_IMMEDIATE)
                    && !state.getFluidState().isSource()) return false;
        } else {
            return hit != null && emptyContents(player, level, hit.getBlockPos().relative(hit.getDirection()), null);
        }
        // Always the plain emptying sound here; Minecraft plays the fluid's own sound, such as
        // lava's, and also emits a fluid-place game event.
        level.playSound(player, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
        return true;
    }

    protected boolean canBlockContainFluid(@Nullable Player player, Level level, BlockPos pos, BlockState state) {
        return state.getBlock() instanceof LiquidBlockContainer container
                && container.canPlaceLiquid(player, level, pos, state, content);
    }
}
