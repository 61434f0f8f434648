// Stand-in for net.minecraft.client.renderer.texture.TextureAtlasSprite (Minecraft 1.21.1): a named sprite.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/**
 * Only a name here; vanilla sprites also carry atlas coordinates and contents.
 */
public class TextureAtlasSprite {
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }
}
