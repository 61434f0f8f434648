// Stand-in for net.neoforged.neoforge.client.model.IQuadTransformer (NeoForge 21.1).
package net.neoforged.neoforge.client.model;

import net.minecraft.client.renderer.block.model.BakedQuad;

@FunctionalInterface
public interface IQuadTransformer {
    int STRIDE = 8;
    int POSITION = 0;
    int NORMAL = 7;

    void processInPlace(BakedQuad quad);
}
