// Stand-in for net.minecraft.world.level.BlockGetter (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Declares only the block, fluid and block-entity lookups and a clip; vanilla's interface also
 * extends LevelHeightAccessor and adds light and other default queries.
 */
public interface BlockGetter {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    // Walks the blocks along the ray in order and returns the first shape hit, the block's or (nearer) its fluid's.
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
        double spanX = stepX == 0 ? Double.MAX_VALUE : stepX / delta.x;
        double spanY = stepY == 0 ? Double.MAX_VALUE : stepY / delta.y;
        double spanZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / delta.z;
        double nextX = spanX * (stepX > 0 ? 1 - Mth.frac(from.x) : Mth.frac(from.x));
        double nextY = spanY * (stepY > 0 ? 1 - Mth.frac(from.y) : Mth.frac(from.y));
        double nextZ = spanZ * (stepZ > 0 ? 1 - Mth.frac(from.z) : Mth.frac(from.z));
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = context.getBlockShape(getBlockState(pos), this, pos).clip(from, to, pos);
            BlockHitResult fluidHit = context.getFluidShape(getFluidState(pos), this, pos).clip(from, to, pos);
            if (hit == null || fluidHit != null
                    && fluidHit.getLocation().distanceToSqr(from) < hit.getLocation().distanceToSqr(from)) hit = fluidHit;
            if (hit != null) return hit;
            if (nextX > 1 && nextY > 1 && nextZ > 1) break;
            if (nextX < nextY && nextX < nextZ) {
                x += stepX;
                nextX += spanX;
            } else if (nextY < nextZ) {
                y += stepY;
                nextY += spanY;
            } else {
                z += stepZ;
                nextZ += spanZ;
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(-delta.x, -delta.y, -delta.z), BlockPos.containing(to));
    }
}
