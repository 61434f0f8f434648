/*
 * Checks how the mod's blocks look on the client: the baked model quads of traces, the colour
 * handlers that tint each face by its power, the torch's tint and orientation, the render layers,
 * and the block-entity renderer for traces a mounted repeater carries. Every test works on one
 * overworld made after boot and places blocks with setBlock, without clicks, using its own x
 * position to stay clear of the others. Quad vertices are read from packed int data with eight
 * ints per vertex, so index vertex * 8 + axis holds one coordinate as float bits. Recorder
 * captures the positions and colours the renderer emits.
 */
package com.drarezo.stickyredstone.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarezo.stickyredstone.TestGame;
import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.SealedRepeaterBlock;
import com.drarezo.stickyredstone.block.TraceFaces;
import com.drarezo.stickyredstone.block.entity.ChromaticDustBlockEntity;
import com.drarezo.stickyredstone.block.entity.MountedRepeaterBlockEntity;
import com.drarezo.stickyredstone.block.entity.MountedTraceData;
import com.drarezo.stickyredstone.registry.ModBlocks;
import com.drarezo.stickyredstone.signal.ChannelMask;
import com.drarezo.stickyredstone.signal.SignalChannel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RedstoneSide;
import net.neoforged.neoforge.client.model.data.ModelData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J17: models, colours, render layers and the mounted-trace renderer, through the stand-in client. */
class ClientRenderingTest {
    /**
     * A quarter pixel (0.25 / 16 = 0.015625 blocks), the distance a flat trace is drawn off its
     * support.
     */
    private static final float TRACE = 0.25F / 16F;
    private static final float EPSILON = 1.0E-4F;
    /**
     * Shared by all tests. The positions at x 0, 10, 20 and 30 keep each test's blocks apart.
     */
    private static ServerLevel level;

    @BeforeAll
    static void boot() {
        TestGame.boot();
        level = new MinecraftServer().overworld();
    }

    @Test
    void aWallAndFloorTraceDrawsEachFaceWithItsOwnTint() {
        BlockPos pos = new BlockPos(0, 64, 0);
        // The trace lies on the floor and on the north wall, each backed by stone.
        BlockState state = placeTrace(pos, TraceFaces.DOWN_NORTH, pos.below(), pos.north());
        Map<Integer, List<BakedQuad>> byTint = quads(pos, state).stream()
                .collect(Collectors.groupingBy(BakedQuad::getTintIndex));
        assertEquals(Set.of(Direction.DOWN.ordinal(), Direction.NORTH.ordinal()), byTint.keySet());
        for (BakedQuad quad : byTint.get(Direction.DOWN.ordinal())) {
            assertEquals(Direction.UP, quad.getDirection());
            // The floor quads face UP, and every vertex has y (axis 1) at TRACE, a quarter pixel
            // above the stone below.
            assertAll(quad, 1, TRACE);
        }
        for (BakedQuad quad : byTint.get(Direction.NORTH.ordinal())) {
            assertEquals(Direction.SOUTH, quad.getDirection());
            // The wall quads face SOUTH, and every vertex has z (axis 2) at TRACE, just off the
            // stone to the north.
            assertAll(quad, 2, TRACE);
        }
    }

    @Test
    void bridgeQuadsClimbTowardTheirStep() {
        BlockPos pos = new BlockPos(10, 64, 0);
        BlockState state = placeTrace(pos, TraceFaces.DOWN, pos.below(), pos.east());
        // A second floor trace on top of the east stone, one block up, is the step the first trace
        // climbs toward.
        placeTrace(pos.east().above(), TraceFaces.DOWN);
        List<BakedQuad> rises = quads(pos, state).stream().filter(quad -> quad.getDirection().getAxis().isHorizontal())
                .toList();
        assertFalse(rises.isEmpty());
        for (BakedQuad quad : rises) {
            assertEquals(Direction.WEST, quad.getDirection());
            assertEquals(Direction.DOWN.ordinal(), quad.getTintIndex());
            // The rise faces WEST, away from the step, and sits at x = 1 - TRACE, a quarter pixel
            // in front of the east stone. It keeps the floor face's tint.
            assertAll(quad, 0, 1F - TRACE);
        }
    }

    @Test
    void eachFaceIsTintedByItsOwnPower() {
        BlockPos pos = new BlockPos(20, 64, 0);
        BlockState state = placeTrace(pos, TraceFaces.DOWN_NORTH, pos.below(), pos.north());
        ChromaticDustBlockEntity dust = (ChromaticDustBlockEntity) level.getBlockEntity(pos);
        // Powers are set per face on the block entity, and the colour handler picks a face by tint
        // index.
        dust.setPower(Direction.DOWN, SignalChannel.RED, 15);
        dust.setPower(Direction.NORTH, SignalChannel.RED, 4);
        BlockColors colors = Minecraft.getInstance().getBlockColors();
        int down = Direction.DOWN.ordinal();
        int north = Direction.NORTH.ordinal();
        assertEquals(RedStoneWireBlock.getColorForPower(15), colors.getColor(state, level, pos, down));
        assertEquals(RedStoneWireBlock.getColorForPower(4), colors.getColor(state, level, pos, north));
        dust.setPower(Direction.DOWN, SignalChannel.RED, 0);
        // Setting the floor face's power to 0 changes that face's colour to vanilla's colour for
        // power 0.
        assertEquals(RedStoneWireBlock.getColorForPower(0), colors.getColor(state, level, pos, down));
    }

    @Test
    void aLitAndAnUnlitCeilingTorchDiffer() {
        BlockState unlit = ModBlocks.UPSIDE_DOWN_REDSTONE_TORCH.get().defaultBlockState()
                .setValue(RedstoneTorchBlock.LIT, false);
        BlockState lit = unlit.setValue(RedstoneTorchBlock.LIT, true);
        BlockColors colors = Minecraft.getInstance().getBlockColors();
        // Every quad is tinted, so the handler's colour reaches it.
        Map.of(lit, ChannelMask.RED.torchColor(), unlit, ChannelMask.RED.baseColor()).forEach((state, color) -> {
            for (BakedQuad quad : unculled(state)) {
                assertTrue(quad.isTinted());
                assertEquals(color, colors.getColor(state, null, null, quad.getTintIndex()));
            }
        });
        // It hangs from the ceiling: the x=180 turn puts the torch's foot at the top of the block.
        BakedQuad top = unculled(lit).stream()
                .filter(quad -> quad.getDirection() == Direction.UP).findFirst().orElseThrow();
        // The UP quad has y = 1 at all four vertices.
        assertAll(top, 1, 1F);
    }

    @Test
    void theRendererDrawsTheTracesADiodeCarries() {
        BlockPos pos = new BlockPos(30, 64, 0);
        level.setBlock(pos.north(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // A vertical repeater is mounted on the stone to its north, facing south, and its block
        // entity carries the traces.
        level.setBlock(pos, ModBlocks.VERTICAL_REPEATER.get().defaultBlockState()
                .setValue(SealedRepeaterBlock.SUPPORT, Direction.NORTH)
                .setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH), Block.UPDATE_ALL);
        MountedRepeaterBlockEntity repeater = (MountedRepeaterBlockEntity) level.getBlockEntity(pos);
        MountedTraceData traces = repeater.chromaticRedstone$traces();
        // add returns true here, and the trace's DOWN face is then set to full red power.
        assertTrue(traces.add(ModBlocks.VERTICAL_REDSTONE_WIRE.get(), Direction.DOWN, Direction.NORTH));
        traces.setPower(Direction.DOWN, SignalChannel.RED, 15);
        BlockEntityRenderDispatcher dispatcher = Minecraft.getInstance().getBlockEntityRenderDispatcher();
        assertInstanceOf(MountedTraceRenderer.class, dispatcher.getRenderer(repeater));
        Recorder recorder = new Recorder();
        List<RenderType> layers = new ArrayList<>();
        // Every render type the renderer asks for is logged, and every vertex goes to the one
        // recorder.
        dispatcher.render(repeater, 0F, new PoseStack(), type -> {
            layers.add(type);
            return recorder;
        });
        // Exactly one request is made, for the cutout layer.
        assertEquals(List.of(RenderType.cutout()), layers);
        assertFalse(recorder.positions.isEmpty());
        // Vertices come in groups of four, one group per quad.
        assertEquals(0, recorder.positions.size() % 4);
        int color = RedStoneWireBlock.getColorForPower(15);
        // positions and colors are matched by index, which assumes one setColor call per vertex.
        for (int i = 0; i < recorder.positions.size(); i++) {
            // Every vertex lies at y = TRACE, so the floor trace is drawn flat, a quarter pixel
            // above the block's floor.
            assertEquals(TRACE, recorder.positions.get(i)[1], EPSILON);
            int[] rgb = recorder.colors.get(i);
            // Each channel must be within 1 of vanilla's colour for power 15.
            assertEquals(color >> 16 & 0xFF, rgb[0], 1);
            assertEquals(color >> 8 & 0xFF, rgb[1], 1);
            assertEquals(color & 0xFF, rgb[2], 1);
        }
    }

    @Test
    void dustAndTorchesRenderInTheCutoutLayer() {
        for (Block block : List.of(ModBlocks.VERTICAL_REDSTONE_WIRE.get(), ModBlocks.LAZURITE_DUST.get(),
                ModBlocks.UPSIDE_DOWN_REDSTONE_TORCH.get())) {
            // The default state of each of these blocks renders in the cutout layer.
            assertEquals(RenderType.cutout(), ItemBlockRenderTypes.getRenderType(block.defaultBlockState(), false));
        }
    }

    @Test
    void vanillaWireRisesAreDrawnThin() {
        // Vanilla wire climbing north has a rise quad facing SOUTH.
        BlockState climbing = Blocks.REDSTONE_WIRE.defaultBlockState()
                .setValue(RedStoneWireBlock.NORTH, RedstoneSide.UP);
        BakedQuad rise = unculled(climbing).stream()
                .filter(quad -> quad.getDirection() == Direction.SOUTH).findFirst().orElseThrow();
        for (int vertex = 0; vertex < 4; vertex++) {
            float x = Float.intBitsToFloat(rise.getVertices()[vertex * 8]);
            // Every vertex x lies within 0.375 to 0.625, a band four pixels wide at the centre of
            // the block.
            assertTrue(x >= 0.375F - EPSILON && x <= 0.625F + EPSILON, "x = " + x);
        }
    }

    private static BlockState placeTrace(BlockPos pos, TraceFaces faces, BlockPos... stone) {
        // The supports are placed first, so the trace placed with UPDATE_ALL has its stone to sit
        // on.
        for (BlockPos support : stone) level.setBlock(support, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos, ModBlocks.VERTICAL_REDSTONE_WIRE.get().defaultBlockState()
                .setValue(ChromaticDustBlock.SUPPORTS, faces), Block.UPDATE_ALL);
        // Returns the state as the level holds it after placement and its updates.
        return level.getBlockState(pos);
    }

    private static BakedModel model(BlockState state) {
        return Minecraft.getInstance().getBlockRenderer().getBlockModel(state);
    }

    /** Every quad the chunk renderer would draw for the block: its model data first, then each side's list. */
    private static List<BakedQuad> quads(BlockPos pos, BlockState state) {
        BakedModel model = model(state);
        ModelData data = model.getModelData(level, pos, state, ModelData.EMPTY);
        // All quads use seed 0, so random model choices come out the same on every call.
        List<BakedQuad> quads = new ArrayList<>(model.getQuads(state, null, RandomSource.create(0L), data, null));
        for (Direction side : Direction.values()) {
            quads.addAll(model.getQuads(state, side, RandomSource.create(0L), data, null));
        }
        return quads;
    }

    private static List<BakedQuad> unculled(BlockState state) {
        // Only the list that is not culled by side, built with empty model data, so parts that
        // need level data are left out.
        return model(state).getQuads(state, null, RandomSource.create(0L), ModelData.EMPTY, null);
    }

    /**
     * Checks one coordinate (0 = x, 1 = y, 2 = z) across all four vertices of the quad.
     */
    private static void assertAll(BakedQuad quad, int axis, float value) {
        for (int vertex = 0; vertex < 4; vertex++) {
            assertEquals(value, Float.intBitsToFloat(quad.getVertices()[vertex * 8 + axis]), EPSILON);
        }
    }

    /** A vertex consumer that keeps each vertex's position and colour. */
    private static final class Recorder implements VertexConsumer {
        /**
         * One entry is added per addVertex call, in call order.
         */
        final List<float[]> positions = new ArrayList<>();
        final List<int[]> colors = new ArrayList<>();

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            positions.add(new float[]{x, y, z});
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            // Alpha is dropped, because only the colour channels are compared.
            colors.add(new int[]{red, green, blue});
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            // Texture, light, overlay and normal data are ignored. Each of these methods returns
            // this so chained calls go on.
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
