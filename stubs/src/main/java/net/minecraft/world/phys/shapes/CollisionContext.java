// Stand-in for net.minecraft.world.phys.shapes.CollisionContext (Minecraft 1.21.1): who asks for a shape.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return () -> false;
    }

    boolean isDescending();
}
