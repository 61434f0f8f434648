/*
 * Hooks into model baking on the mod event bus. It registers two standalone bridge models, then
 * after baking replaces the model of every chromatic dust state with a FaceAwareDustModel and the
 * model of every climbing vanilla wire state with a ThinAutomaticWireModel. All face-aware
 * wrappers share two immutable maps: canonical vertical-wire or Redstone Sand states to their
 * originally baked models, and bridge quads pre-rotated for every support, direction and material.
 * The bridge models must be registered before baking, or wrapDustModels throws. canonicalState is
 * also called at render time, so the keys it produces must match the ones stored here.
 */
package com.drarezo.stickyredstone.client;

import com.drarezo.stickyredstone.EditionProfile;
import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.HydrophobicWaterlogging;
import com.drarezo.stickyredstone.registry.ModBlocks;
import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RedstoneSide;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.QuadTransformers;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;
import org.joml.Vector3i;

final class DustModelHandler {
    /**
     * Bridge model rotated by bakeBridges for faces that are not waterproof (sand = false).
     */
    private static final ModelResourceLocation DUST_BRIDGE = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("sticky_redstone", "block/automatic_dust_bridge")
    );
    /**
     * Bridge model rotated by bakeBridges for waterproof faces (sand = true).
     */
    private static final ModelResourceLocation SAND_BRIDGE = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("sticky_redstone", "block/automatic_sand_bridge")
    );

    private DustModelHandler() {
    }

    /**
     * RegisterAdditional fires before baking and ModifyBakingResult after, so the bridge models
     * are baked by the time wrapDustModels reads them.
     */
    static void register(IEventBus modBus) {
        modBus.addListener(DustModelHandler::registerAdditionalModels);
        modBus.addListener(DustModelHandler::wrapDustModels);
    }

    private static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        event.register(DUST_BRIDGE);
        event.register(SAND_BRIDGE);
    }

    /**
     * Reads the baked originals first, then overwrites entries in the same model map, so the order
     * of the loops below matters.
     */
    private static void wrapDustModels(ModelEvent.ModifyBakingResult event) {
        BakedModel dustBridge = event.getModels().get(DUST_BRIDGE);
        BakedModel sandBridge = event.getModels().get(SAND_BRIDGE);
        // Every wrapper needs bridge quads, and bakeBridges would otherwise fail on a null source
        // model.
        if (dustBridge == null || sandBridge == null) {
            throw new IllegalStateException("Chromatic Redstone Expanded bridge models were not baked");
        }
        // The wrapped blocks are every entry of DUSTS and SAND_DUSTS plus the vertical wire; each
        // supplier is resolved here.
        Stream<Supplier<? extends ChromaticDustBlock>> active = Stream.concat(ModBlocks.DUSTS.stream(), ModBlocks.SAND_DUSTS.stream());
        active = Stream.concat(active, Stream.of(ModBlocks.VERTICAL_REDSTONE_WIRE));
        List<ChromaticDustBlock> blocks = active.<ChromaticDustBlock>map(Supplier::get).toList();
        // Only these blocks provide real models; every other dust borrows theirs through
        // canonicalState.
        List<ChromaticDustBlock> modelSources = new ArrayList<>();
        modelSources.add(ModBlocks.VERTICAL_REDSTONE_WIRE.get());
        // Redstone Sand supplies its own models only with the waterproof integration active.
        if (EditionProfile.hasWaterproofIntegration()) {
            modelSources.add(ModBlocks.REDSTONE_SAND.get());
        }
        // Filled before any put below, so it holds the unwrapped baked models; states whose
        // location has no baked model are left out.
        Map<BlockState, BakedModel> originals = new HashMap<>();
        for (ChromaticDustBlock block : modelSources) {
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                // The BlockState, not ModelResourceLocation, is the rendering key.
                BakedModel model = event.getModels().get(BlockModelShaper.stateToModelLocation(state));
                if (model != null) {
                    originals.put(state, model);
                }
            }
        }
        // Immutable snapshot taken before the loop below replaces the vertical wire's own entries,
        // so wrappers always get unwrapped models and never wrap each other.
        Map<BlockState, BakedModel> stateModels = Map.copyOf(originals);
        // Bridge quads are rotated once per bake and shared by every wrapped model.
        Map<FaceAwareDustModel.BridgeKey, List<BakedQuad>> bridges = bakeBridges(dustBridge, sandBridge);
        for (ChromaticDustBlock block : blocks) {
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                ModelResourceLocation location = BlockModelShaper.stateToModelLocation(state);
                // The block's waterproof flag picks the Redstone Sand or vertical wire states. If
                // the waterproof integration is off, sand states are missing from the map, so
                // model is null and that location keeps its default model.
                BakedModel model = stateModels.get(canonicalState(state, block.waterproof()));
                if (model != null) {
                    event.getModels().put(location, new FaceAwareDustModel(model, stateModels, bridges));
                }
            }
        }
        // Only vanilla wire states with at least one side set to UP are wrapped; flat states keep
        // their vanilla models.
        for (BlockState state : Blocks.REDSTONE_WIRE.getStateDefinition().getPossibleStates()) {
            boolean climbs = Direction.Plane.HORIZONTAL.stream()
                    .anyMatch(direction -> state.getValue(RedStoneWireBlock.PROPERTY_BY_DIRECTION.get(direction)) == RedstoneSide.UP);
            if (!climbs) {
                continue;
            }
            ModelResourceLocation location = BlockModelShaper.stateToModelLocation(state);
            BakedModel model = event.getModels().get(location);
            // Climbing vanilla wire gets narrowed rises.
            if (model != null) {
                event.getModels().put(location, new ThinAutomaticWireModel(model));
            }
        }
    }

    /**
     * Maps a dust state onto the vertical wire's (or Redstone Sand's) state with the same
     * connections, supports and waterlogging.
     */
    static BlockState canonicalState(BlockState state, boolean sand) {
        // Copies exactly these seven properties; any other property of the source state is dropped
        // and takes the target's default. As a result, dusts that differ only in other properties
        // share one model state. getValue throws IllegalArgumentException if the source state
        // lacks one of them.
        ChromaticDustBlock target = sand ? ModBlocks.REDSTONE_SAND.get() : ModBlocks.VERTICAL_REDSTONE_WIRE.get();
        return target.defaultBlockState()
                .setValue(ChromaticDustBlock.NORTH, state.getValue(ChromaticDustBlock.NORTH))
                .setValue(ChromaticDustBlock.EAST, state.getValue(ChromaticDustBlock.EAST))
                .setValue(ChromaticDustBlock.SOUTH, state.getValue(ChromaticDustBlock.SOUTH))
                .setValue(ChromaticDustBlock.WEST, state.getValue(ChromaticDustBlock.WEST))
                .setValue(ChromaticDustBlock.SUPPORTS, state.getValue(ChromaticDustBlock.SUPPORTS))
                .setValue(ChromaticDustBlock.WATERLOGGED, state.getValue(ChromaticDustBlock.WATERLOGGED))
                .setValue(HydrophobicWaterlogging.WATER_SOURCE,
                        state.getValue(HydrophobicWaterlogging.WATER_SOURCE));
    }

    /**
     * Rotates the bridge model onto every support/direction pair up front, once for dust and
     * once for sand.
     */
    private static Map<FaceAwareDustModel.BridgeKey, List<BakedQuad>> bakeBridges(
            BakedModel dustBridge,
            BakedModel sandBridge
    ) {
        Map<FaceAwareDustModel.BridgeKey, List<BakedQuad>> result = new HashMap<>();
        for (boolean sand : new boolean[]{false, true}) {
            // Passing a null state and null side yields only the quads with no cull face.
            BakedModel source = sand ? sandBridge : dustBridge;
            // The source quads are read once per material.
            List<BakedQuad> sourceQuads = source.getQuads(
                    null,
                    null,
                    RandomSource.create(0L),
                    ModelData.EMPTY,
                    null
            );
            // Six supports times four perpendicular directions gives 24 keys per material, 48 in
            // all. Same-axis pairs are skipped because their cross product is zero and the matrix
            // would collapse.
            for (Direction support : Direction.values()) {
                for (Direction direction : Direction.values()) {
                    if (direction.getAxis() == support.getAxis()) {
                        continue;
                    }
                    Transformation transform = bridgeTransform(support, direction);
                    // Each pair gets fresh quads: the face direction and tint index differ per
                    // pair.
                    List<BakedQuad> transformed = new ArrayList<>(sourceQuads.size());
                    for (BakedQuad quad : sourceQuads) {
                        // North-facing source quads face the step direction; the rest face away from it.
                        Direction face = quad.getDirection() == Direction.NORTH ? direction : direction.getOpposite();
                        // The tint index is the support's ordinal, so each face is tinted separately.
                        BakedQuad copy = new BakedQuad(
                                quad.getVertices().clone(),
                                support.ordinal(),
                                face,
                                quad.getSprite(),
                                quad.isShade(),
                                quad.hasAmbientOcclusion()
                        );
                        // processInPlace rewrites the copy's vertex array, which is why the
                        // vertices were cloned; sharing the source array would rotate the source
                        // model's quads again on every pass.
                        QuadTransformers.applying(transform).processInPlace(copy);
                        transformed.add(copy);
                    }
                    // Immutable lists, since one map is handed to every wrapper.
                    result.put(new FaceAwareDustModel.BridgeKey(support, direction, sand), List.copyOf(transformed));
                }
            }
        }
        return Map.copyOf(result);
    }

    /**
     * Builds the affine map carrying the bridge model onto a support/direction pair. Its
     * columns are where the source's three axes land, and the block center stays fixed.
     */
    private static Transformation bridgeTransform(Direction support, Direction direction) {
        // Example with support DOWN (0,-1,0) and direction NORTH (0,0,-1): the cross product is
        // (1,0,0), -support is (0,1,0) and -direction is (0,0,1). The translation is 0.5 - 0.5 * 1
        // = 0 on each axis, so the matrix is the identity and the source model is authored for a
        // floor face stepping north.
        Vec3i supportVector = support.getNormal();
        Vec3i directionVector = direction.getNormal();
        Vector3i supportNormal = new Vector3i(supportVector.getX(), supportVector.getY(), supportVector.getZ());
        Vector3i directionNormal = new Vector3i(directionVector.getX(), directionVector.getY(), directionVector.getZ());
        Vector3i cross = new Vector3i(
                supportNormal.y * directionNormal.z - supportNormal.z * directionNormal.y,
                supportNormal.z * directionNormal.x - supportNormal.x * directionNormal.z,
                supportNormal.x * directionNormal.y - supportNormal.y * directionNormal.x
        );
        float c0x = cross.x;
        float c0y = cross.y;
        float c0z = cross.z;
        float c1x = -supportNormal.x;
        float c1y = -supportNormal.y;
        float c1z = -supportNormal.z;
        float c2x = -directionNormal.x;
        float c2y = -directionNormal.y;
        float c2z = -directionNormal.z;
        // JOML's mCR setters take column then row, so each line below fills one column. Because
        // the determinant of [s×d, -s, -d] is (s×d)·(s×d) = 1, the result is a proper rotation.
        Matrix4f matrix = new Matrix4f().zero();
        matrix.m00(c0x).m01(c0y).m02(c0z); // +X maps to the cross product
        matrix.m10(c1x).m11(c1y).m12(c1z); // +Y maps to the inward support
        matrix.m20(c2x).m21(c2y).m22(c2z); // +Z maps to the opposite direction
        // M applied to the center (0.5,0.5,0.5) gives 0.5 * (c0+c1+c2) + t, so t = 0.5 - 0.5 *
        // (c0+c1+c2) returns it to 0.5.
        matrix.m30(0.5F - 0.5F * (c0x + c1x + c2x)); // keeps the block center fixed
        matrix.m31(0.5F - 0.5F * (c0y + c1y + c2y));
        matrix.m32(0.5F - 0.5F * (c0z + c1z + c2z));
        matrix.m33(1.0F);
        return new Transformation(matrix);
    }
}
