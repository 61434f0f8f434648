/*
 * Renders a dust block as several independent faces. getModelData records, per occupied support
 * face, its canonical model state, its outward step directions and whether it is waterproof.
 * getQuads concatenates each face's canonical model quads and, on the null-side pass, the
 * pre-rotated bridge quads. Both lookup maps come from DustModelHandler and are only read here.
 * Without FACE_DATA attached by getModelData, the wrapped model renders unchanged.
 */
package com.drarezo.stickyredstone.client;

import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.entity.ChromaticDustBlockEntity;
import com.drarezo.stickyredstone.filter.SyncedFilterCache;
import com.drarezo.stickyredstone.registry.ModBlocks;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.Nullable;

final class FaceAwareDustModel extends BakedModelWrapper<BakedModel> implements IDynamicBakedModel {
    /**
     * Key under which getModelData stores the per-face render data that getQuads reads.
     */
    static final ModelProperty<FaceRenderData> FACE_DATA = new ModelProperty<>();

    private final Map<BlockState, BakedModel> stateModels;
    private final Map<BridgeKey, List<BakedQuad>> bridgeQuads;

    FaceAwareDustModel(BakedModel originalModel, Map<BlockState, BakedModel> stateModels, Map<BridgeKey, List<BakedQuad>> bridgeQuads) {
        super(originalModel);
        this.stateModels = stateModels;
        this.bridgeQuads = bridgeQuads;
    }

    /**
     * Looks up the unwrapped model for a state, falling back to the wrapped model (the canonical
     * one chosen at bake time) when the state is not a key in the map.
     */
    BakedModel modelForFaceState(BlockState state) {
        return stateModels.getOrDefault(state, originalModel);
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData modelData) {
        // Non-dust states keep whatever data the wrapped model produces.
        if (!(state.getBlock() instanceof ChromaticDustBlock dust)) {
            return super.getModelData(level, pos, state, modelData);
        }
        EnumMap<Direction, BlockState> faceStates = new EnumMap<>(Direction.class);
        EnumMap<Direction, Set<Direction>> bridges = new EnumMap<>(Direction.class);
        EnumMap<Direction, Boolean> sandFaces = new EnumMap<>(Direction.class);
        // Without a dust block entity, every face uses the block's own waterproof flag and mask.
        ChromaticDustBlockEntity blockEntity = level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity dustEntity
                ? dustEntity
                : null;
        // When a client level exists, the per-face lookups run inside
        // SyncedFilterCache.withRenderDimension with its dimension id; otherwise they run
        // directly.
        ClientLevel clientLevel = Minecraft.getInstance().level;
        // A dust block carries a separate state per face, so each face picks its own
        // canonical model state and bridge set.
        for (Direction support : ChromaticDustBlock.occupiedSupports(state)) {
            // Waterproofing is decided per face, so one block can mix sand and dust faces.
            boolean sand = blockEntity == null ? dust.waterproof() : blockEntity.waterproofFace(support);
            ChromaticDustBlock faceDust = ModBlocks.mountedDustFor(
                    blockEntity == null ? dust.mask() : blockEntity.mask(support),
                    sand
            );
            BlockState rendered = clientLevel == null
                    ? faceDust.renderStateForSupport(level, pos, support)
                    : SyncedFilterCache
                    .withRenderDimension(
                            clientLevel.dimension().location(),
                            () -> faceDust.renderStateForSupport(level, pos, support)
                    );
            // Passing the face's own sand flag makes the key match the entries DustModelHandler
            // stored for that material.
            faceStates.put(support, DustModelHandler.canonicalState(rendered, sand));
            sandFaces.put(support, sand);
            Set<Direction> directions = clientLevel == null
                    ? faceDust.outwardStepDirections(level, pos, support)
                    : SyncedFilterCache
                    .withRenderDimension(
                            clientLevel.dimension().location(),
                            () -> faceDust.outwardStepDirections(level, pos, support)
                    );
            // Faces with no outward steps add no entry, so getQuads adds no bridges for them.
            if (!directions.isEmpty()) {
                bridges.put(support, directions);
            }
        }
        FaceRenderData faceData = new FaceRenderData(
                Map.copyOf(faceStates),
                Map.copyOf(bridges),
                Map.copyOf(sandFaces)
        );
        // Derived from the wrapped data, so properties the wrapped model set are kept alongside
        // FACE_DATA.
        return super.getModelData(level, pos, state, modelData).derive()
                .with(FACE_DATA, faceData)
                .build();
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random, ModelData modelData, @Nullable RenderType renderType) {
        FaceRenderData faceData = modelData.get(FACE_DATA);
        // A null state or missing face data falls back to the wrapped model's own quads.
        if (state == null || faceData == null) {
            return originalModel.getQuads(state, side, random, modelData, renderType);
        }

        List<BakedQuad> result = new ArrayList<>();
        for (Map.Entry<Direction, BlockState> entry : faceData.states().entrySet()) {
            BlockState faceState = entry.getValue();
            // The map holds unwrapped models, so this never calls back into a FaceAwareDustModel.
            // A canonical state with no entry, such as a sand state without the integration,
            // contributes nothing.
            BakedModel faceModel = stateModels.get(faceState);
            if (faceModel != null) {
                result.addAll(faceModel.getQuads(faceState, side, random, ModelData.EMPTY, renderType));
            }
        }
        // Bridge quads have no cull face, so they join only the null-side pass and use the
        // material of their own face.
        if (side == null) {
            for (Map.Entry<Direction, Set<Direction>> entry : faceData.bridges().entrySet()) {
                for (Direction direction : entry.getValue()) {
                    // Example: a waterproof face on UP stepping EAST looks up BridgeKey(UP, EAST,
                    // true); a face missing from sandFaces counts as dust.
                    List<BakedQuad> quads = bridgeQuads.get(
                            new BridgeKey(entry.getKey(), direction, faceData.sandFaces().getOrDefault(entry.getKey(), false))
                    );
                    // Null when no quads were baked for the pair, such as a direction on the
                    // support's own axis.
                    if (quads != null) {
                        result.addAll(quads);
                    }
                }
            }
        }
        return result;
    }

    /**
     * All three maps are keyed by support face.
     */
    private record FaceRenderData(
            Map<Direction, BlockState> states,
            Map<Direction, Set<Direction>> bridges,
            Map<Direction, Boolean> sandFaces
    ) {
    }

    /**
     * Record equality lets keys built at render time match the ones built at bake time.
     */
    record BridgeKey(Direction support, Direction direction, boolean sand) {
    }
}
