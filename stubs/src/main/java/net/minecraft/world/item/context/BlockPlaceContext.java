// Stand-in for net.minecraft.world.item.context.BlockPlaceContext (Minecraft 1.21.1): where a block item places.
package net.minecraft.world.item.context;

import java.util.Arrays;
import java.util.Comparator;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this(player.level(), player, hand, itemStack, hitResult);
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    protected BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        super(level, player, hand, itemStack, hitResult);
        this.relativePos = hitResult.getBlockPos().relative(hitResult.getDirection());
        this.replaceClicked = level.getBlockState(hitResult.getBlockPos()).canBeReplaced(this);
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(this);
    }

    public boolean replacingClickedOnBlock() {
        return replaceClicked;
    }

    public Direction getNearestLookingDirection() {
        return orderedByNearest()[0];
    }

    // The directions the player looks along, nearest first; the clicked block's side comes first unless replacing it.
    public Direction[] getNearestLookingDirections() {
        Direction[] directions = orderedByNearest();
        if (replaceClicked) return directions;
        Direction against = getClickedFace().getOpposite();
        int index = Arrays.asList(directions).indexOf(against);
        if (index > 0) {
            System.arraycopy(directions, 0, directions, 1, index);
            directions[0] = against;
        }
        return directions;
    }

    private Direction[] orderedByNearest() {
        Direction[] directions = Direction.values();
        // With no player the stub keeps Direction's declared order; Minecraft's version reads the
        // player's rotation.
        if (getPlayer() == null) return directions;
        Vec3 look = getPlayer().getViewVector(1.0F);
        Arrays.sort(directions, Comparator.comparingDouble(
                d -> -(look.x * d.getStepX() + look.y * d.getStepY() + look.z * d.getStepZ())));
        return directions;
    }
}
