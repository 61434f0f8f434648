/*
 * Used by DustModelHandler for vanilla wire states that climb a wall. Only one vertex coordinate
 * of each horizontal-facing quad changes; UVs are left alone, so the full texture width is
 * squeezed into the narrower quad.
 */
package com.drarezo.stickyredstone.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * Wraps a climbing vanilla wire model and narrows its horizontal-facing quads to a quarter of
 * their width around the block center. Narrowed quads are cached per source quad instance.
 */
final class ThinAutomaticWireModel extends BakedModelWrapper<BakedModel> {
    /**
     * Example: x = 0 becomes 0.5 + (0 - 0.5) * 0.25 = 0.375, and x = 1 becomes 0.625, leaving a
     * quarter-block strip.
     */
    private static final float WIDTH_SCALE = 0.25F;
    /**
     * Keyed by instance identity and synchronized so concurrent getQuads calls can share the
     * cache; each source quad is narrowed once.
     */
    private final Map<BakedQuad, BakedQuad> transformed = Collections.synchronizedMap(new IdentityHashMap<>());

    ThinAutomaticWireModel(BakedModel originalModel) {
        super(originalModel);
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random, ModelData modelData, @Nullable RenderType renderType) {
        List<BakedQuad> original = originalModel.getQuads(state, side, random, modelData, renderType);
        // Empty lists pass through without allocating.
        if (original.isEmpty()) {
            return original;
        }
        List<BakedQuad> result = new ArrayList<>(original.size());
        for (BakedQuad quad : original) {
            // Only quads facing north, south, east or west are narrowed; up and down quads pass
            // through unchanged.
            if (quad.getDirection().getAxis().isHorizontal()) {
                result.add(transformed.computeIfAbsent(quad, ThinAutomaticWireModel::narrowVerticalQuad));
            } else {
                result.add(quad);
            }
        }
        return result;
    }

    private static BakedQuad narrowVerticalQuad(BakedQuad quad) {
        // Cloned so the wrapped model's quad keeps its geometry.
        int[] vertices = quad.getVertices().clone();
        // Vertex data holds four vertices, so stride is the int count per vertex, with x at offset
        // 0 and z at offset 2.
        int stride = vertices.length / 4;
        // North/south-facing quads span X, so X is narrowed; east/west-facing quads span Z.
        boolean narrowX = quad.getDirection().getAxis() == Direction.Axis.Z;
        int coordinate = narrowX ? 0 : 2;
        for (int vertex = 0; vertex < 4; vertex++) {
            // Scale the width coordinate about the block center.
            int index = vertex * stride + coordinate;
            float value = Float.intBitsToFloat(vertices[index]);
            value = 0.5F + (value - 0.5F) * WIDTH_SCALE;
            vertices[index] = Float.floatToRawIntBits(value);
        }
        return new BakedQuad(vertices, quad.getTintIndex(), quad.getDirection(), quad.getSprite(),
                quad.isShade(), quad.hasAmbientOcclusion());
    }
}
