// Stand-in for net.minecraft.world.level.material.FluidState (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.level.material;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class FluidState extends StateHolder<Fluid, FluidState> {
    public FluidState(Fluid owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Fluid getType() {
        return owner;
    }

    public boolean isSource() {
        return owner.isSource(this);
    }

    public boolean isEmpty() {
        return owner.isEmpty();
    }

    public int getAmount() {
        return owner.getAmount(this);
    }

    public void tick(Level level, BlockPos pos) {
        owner.tick(level, pos, this);
    }

    public boolean canBeReplacedWith(BlockGetter level, BlockPos pos, Fluid fluid, Direction direction) {
        return owner.canBeReplacedWith(this, level, pos, fluid, direction);
    }

    // Vanilla's FlowingFluid.getShape: as high as its amount (of 9), or a full block under the same fluid.
    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        if (isEmpty()) return Shapes.empty();
        // A fresh box is built on each call, while vanilla's FlowingFluid caches the shape per
        // fluid state.
        return Shapes.box(0, 0, 0, 1, owner.isSame(level.getFluidState(pos.above()).getType()) ? 1 : getAmount() / 9.0, 1);
    }

    public BlockState createLegacyBlock() {
        return owner.createLegacyBlock(this);
    }

    public boolean is(TagKey<Fluid> tag) {
        return owner.is(tag);
    }

    public boolean is(Fluid fluid) {
        return owner == fluid;
    }
}
