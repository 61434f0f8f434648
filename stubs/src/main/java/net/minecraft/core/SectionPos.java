// Stand-in for net.minecraft.core.SectionPos (Minecraft 1.21.1): 16-block section coordinates.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    public SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static int blockToSectionCoord(int coord) {
        return coord >> 4;
    }
}
