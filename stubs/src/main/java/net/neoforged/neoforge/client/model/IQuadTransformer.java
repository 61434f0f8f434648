// Stand-in for net.neoforged.neoforge.client.model.IQuadTransformer (NeoForge 21.1).
package net.neoforged.neoforge.client.model;

import net.minecraft.client.renderer.block.model.BakedQuad;

@FunctionalInterface
public interface IQuadTransformer {
    int STRIDE = 8;
    int POSITION = 0;
    int NORMAL = 7;

    void processInPlace(BakedQuad quad);

    default BakedQuad process(BakedQuad quad) {
        BakedQuad copy = new BakedQuad(quad.getVertices().clone(), quad.getTintIndex(), quad.getDirection(),
                quad.getSprite(), quad.isShade(), quad.hasAmbientOcclusion());
        processInPlace(copy);
        return copy;
    }
}
