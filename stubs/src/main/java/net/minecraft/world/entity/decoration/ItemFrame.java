// Stand-in for net.minecraft.world.entity.decoration.ItemFrame (Minecraft 1.21.1): a frame hanging on a block face.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ItemFrame extends Entity {
    private final BlockPos pos;
    private final Direction direction;
    /**
     * Nothing here sets item or rotation, so the frame stays empty and getAnalogOutput gives 0,
     * whereas Minecraft's ItemFrame can hold an item and be rotated.
     */
    private ItemStack item = ItemStack.EMPTY;
    private int rotation;

    // pos is the block the frame occupies; direction points away from the block it hangs on.
    public ItemFrame(Level level, BlockPos pos, Direction direction) {
        super(level, 0.5F, 0.5F);
        this.pos = pos.immutable();
        this.direction = direction;
        setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    @Override
    public AABB getBoundingBox() {
        double offset = 0.46875;
        double cx = pos.getX() + 0.5 - direction.getStepX() * offset;
        double cy = pos.getY() + 0.5 - direction.getStepY() * offset;
        double cz = pos.getZ() + 0.5 - direction.getStepZ() * offset;
        double sx = direction.getAxis() == Direction.Axis.X ? 0.0625 : 0.75;
        double sy = direction.getAxis() == Direction.Axis.Y ? 0.0625 : 0.75;
        double sz = direction.getAxis() == Direction.Axis.Z ? 0.0625 : 0.75;
        return new AABB(cx - sx / 2, cy - sy / 2, cz - sz / 2, cx + sx / 2, cy + sy / 2, cz + sz / 2);
    }

    public int getAnalogOutput() {
        return item.isEmpty() ? 0 : rotation % 8 + 1;
    }
}
