// Stand-in for net.minecraft.world.phys.AABB (Minecraft 1.21.1): plain axis-aligned box.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public double min(Direction.Axis axis) {
        return axis.choose(minX, minY, minZ);
    }

    public double max(Direction.Axis axis) {
        return axis.choose(maxX, maxY, maxZ);
    }

    public double getXsize() {
        return maxX - minX;
    }

    public double getYsize() {
        return maxY - minY;
    }

    public double getZsize() {
        return maxZ - minZ;
    }

    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB move(BlockPos pos) {
        return move(pos.getX(), pos.getY(), pos.getZ());
    }

    public AABB minmax(AABB o) {
        return new AABB(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ),
                Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
    }

    public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
        return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1;
    }

    public boolean intersects(AABB o) {
        return intersects(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ);
    }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public boolean contains(Vec3 v) {
        return contains(v.x, v.y, v.z);
    }

    public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        BlockHitResult best = null;
        for (AABB box : boxes) {
            BlockHitResult hit = box.move(pos).clipFace(from, to);
            if (hit != null && (best == null || hit.getLocation().distanceToSqr(from) < best.getLocation().distanceToSqr(from)))
                best = hit;
        }
        return best == null ? null : best.withPosition(pos);
    }

    // Slab test: the entry point and face of the segment from..to, or null when it misses.
    private BlockHitResult clipFace(Vec3 from, Vec3 to) {
        double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] o = {from.x, from.y, from.z};
        double[] lo = {minX, minY, minZ};
        double[] hi = {maxX, maxY, maxZ};
        double enter = 0.0, exit = 1.0;
        int axis = -1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (o[i] < lo[i] || o[i] > hi[i]) return null;
                continue;
            }
            double t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
            double near = Math.min(t1, t2), far = Math.max(t1, t2);
            if (near > enter) {
                enter = near;
                axis = i;
            }
            exit = Math.min(exit, far);
            if (enter > exit) return null;
        }
        if (axis < 0) return null;
        Direction face = switch (axis) {
            case 0 -> d[0] > 0 ? Direction.WEST : Direction.EAST;
            case 1 -> d[1] > 0 ? Direction.DOWN : Direction.UP;
            default -> d[2] > 0 ? Direction.NORTH : Direction.SOUTH;
        };
        Vec3 hit = new Vec3(o[0] + d[0] * enter, o[1] + d[1] * enter, o[2] + d[2] * enter);
        return new BlockHitResult(hit, face, BlockPos.containing(hit), false);
    }

    @Override
    public boolean equals(Object o) {
        // Bounds are compared with ==, so 0.0 and -0.0 match and NaN bounds never match another
        // box; vanilla's AABB compares each bound with Double.compare.
        return this == o || o instanceof AABB b && minX == b.minX && minY == b.minY && minZ == b.minZ
                && maxX == b.maxX && maxY == b.maxY && maxZ == b.maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
