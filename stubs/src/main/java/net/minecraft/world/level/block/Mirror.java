// Stand-in for net.minecraft.world.level.block.Mirror (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    public Direction mirror(Direction facing) {
        if (this == FRONT_BACK && facing.getAxis() == Direction.Axis.X) return facing.getOpposite();
        if (this == LEFT_RIGHT && facing.getAxis() == Direction.Axis.Z) return facing.getOpposite();
        return facing;
    }
}
