// Stand-in for net.minecraft.world.phys.shapes.VoxelShape (Minecraft 1.21.1): plain, a list of boxes in block-local space.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public List<AABB> toAabbs() {
        // Returns the one shared unmodifiable list; vanilla builds a fresh ArrayList on each call.
        return boxes;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new IllegalStateException("No bounds for empty shape.");
        return boxes.stream().reduce(AABB::minmax).orElseThrow();
    }

    public VoxelShape optimize() {
        // Drops only duplicate boxes; vanilla also merges adjoining boxes.
        return new VoxelShape(boxes.stream().distinct().toList());
    }

    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (boxes.isEmpty()) return null;
        for (AABB box : boxes) {
            if (box.move(pos).contains(from)) {
                Vec3 d = to.subtract(from);
                return new BlockHitResult(from, Direction.getNearest(-d.x, -d.y, -d.z), pos, true);
            }
        }
        return AABB.clip(boxes, from, to, pos);
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
