// Stand-in for net.minecraft.client.renderer.RenderType (Minecraft 1.21.1): the block layers as named objects.
package net.minecraft.client.renderer;

/**
 * Only two layers exist here; vanilla also has translucent, cutoutMipped and others.
 */
public class RenderType {
    private static final RenderType SOLID = new RenderType("solid");
    private static final RenderType CUTOUT = new RenderType("cutout");

    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    @Override
    public String toString() {
        return name;
    }
}
