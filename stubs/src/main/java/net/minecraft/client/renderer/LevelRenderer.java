// Stand-in for net.minecraft.client.renderer.LevelRenderer (Minecraft 1.21.1): records areas marked for re-render.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

public class LevelRenderer {
    public final List<int[]> dirtyAreas = new ArrayList<>();

    public void setBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        dirtyAreas.add(new int[]{minX, minY, minZ, maxX, maxY, maxZ});
    }
}
