// Stand-in for net.minecraft.core.particles.DustParticleOptions (Minecraft 1.21.1): a coloured dust particle.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/**
 * Has no getType or codec, which vanilla's dust options provide.
 */
public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        this.scale = Math.max(0.01F, Math.min(4.0F, scale));
    }

    public Vector3f getColor() {
        return new Vector3f(color);
    }

    public float getScale() {
        return scale;
    }

    @Override
    public String toString() {
        return "dust " + color.x + " " + color.y + " " + color.z + " " + scale;
    }
}
