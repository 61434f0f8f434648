// Stand-in for net.minecraft.world.level.ClipContext (Minecraft 1.21.1): ray from/to with the shape kind to hit.
package net.minecraft.world.level;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

// Shapes do not depend on the entity in this stand-in's clip.
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return block == Block.COLLIDER
                ? state.getCollisionShape(level, pos)
                : state.getShape(level, pos);
    }

    public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) {
        return fluid.canPick(state) ? state.getShape(level, pos) : Shapes.empty();
    }

    /**
     * Lacks vanilla's VISUAL mode.
     */
    public enum Block {
        COLLIDER,
        OUTLINE
    }

    /**
     * Lacks vanilla's WATER mode, which picks only water fluid states.
     */
    public enum Fluid {
        NONE(state -> false),
        SOURCE_ONLY(FluidState::isSource),
        ANY(state -> !state.isEmpty());

        private final Predicate<FluidState> canPick;

        Fluid(Predicate<FluidState> canPick) {
            this.canPick = canPick;
        }

        public boolean canPick(FluidState state) {
            return canPick.test(state);
        }
    }
}
