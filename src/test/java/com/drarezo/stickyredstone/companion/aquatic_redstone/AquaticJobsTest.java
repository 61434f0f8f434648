/*
 * Checks, through TestGame's simulated clicks and ticks, what the aquatic_redstone companion adds:
 * redstone sand traces on walls and ceilings, and a sealed upside-down torch that can stand in
 * water. Sand traces take in flowing water at the level the water would have there, while plain
 * redstone washes away. That level is kept in HydrophobicFlowSavedData on the server and mirrored
 * into the client's HydrophobicFlowCache. floodedTraces builds the flooded layout that three of
 * the tests share. Every test otherwise creates its own game, so no world state carries over
 * between them.
 */
package com.drarezo.stickyredstone.companion.aquatic_redstone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarezo.stickyredstone.TestGame;
import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.HydrophobicFlowCache;
import com.drarezo.stickyredstone.block.HydrophobicFlowSavedData;
import com.drarezo.stickyredstone.block.HydrophobicWaterlogging;
import com.drarezo.stickyredstone.block.TraceFaces;
import com.drarezo.stickyredstone.block.entity.ChromaticDustBlockEntity;
import com.drarezo.stickyredstone.registry.ModBlocks;
import com.drarezo.stickyredstone.signal.SignalChannel;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

/** C2: with aquatic_redstone loaded, its redstone sand and sealed torches through a player's clicks and server ticks. */
class AquaticJobsTest {
    /**
     * WALL and SOURCE are the same position, but no test uses both. WALL serves the dry placement
     * tests and SOURCE the flooded layout.
     */
    private static final BlockPos WALL = new BlockPos(0, 64, 0);
    // A water source on a stone floor; a sand trace and a plain trace two blocks from it, each on a wall to the south.
    private static final BlockPos SOURCE = new BlockPos(0, 64, 0);
    private static final BlockPos SAND = SOURCE.offset(2, 0, 0);
    private static final BlockPos PLAIN = SOURCE.offset(-2, 0, 0);
    /**
     * HydrophobicFlowCache is looked up by dimension id and position, so the client-side checks
     * pass this id.
     */
    private static final ResourceLocation OVERWORLD = Level.OVERWORLD.location();

    /**
     * Looks items up in the companion's namespace, since the companion registers its own items
     * there.
     */
    static Item item(String path) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("aquatic_redstone", path));
    }

    /**
     * Lays a 17 by 17 stone floor at y 63 and puts a sand trace and a plain redstone trace two
     * blocks either side of SOURCE. Only after both traces are placed does water go in, so the
     * water reaches them by flowing rather than having traces placed into it. Sixty ticks then let
     * the flow settle.
     */
    static TestGame floodedTraces() {
        TestGame game = TestGame.create();
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) game.set(new BlockPos(x, 63, z), Blocks.STONE);
        }
        // Each wall sits one block south of its trace's spot, so clicking the wall's north face
        // puts the trace exactly at SAND or PLAIN.
        game.set(SAND.south(), Blocks.STONE).set(PLAIN.south(), Blocks.STONE);
        game.hold(new ItemStack(item("redstone_sand")));
        game.rightClick(SAND.south(), Direction.NORTH);
        game.hold(new ItemStack(Items.REDSTONE));
        game.rightClick(PLAIN.south(), Direction.NORTH);
        // The source starts at level 8 and loses one per block, so SAND, two blocks away, settles
        // at 6.
        game.set(SOURCE, Blocks.WATER).tick(60);
        return game;
    }

    @Test
    void loadingAddsRedSandTheSealedCeilingTorchAndTheFlowPayload() {
        // Boots the game without building a world, and then gathers the paths of every block
        // registered under sticky_redstone.
        TestGame.boot();
        Set<String> blocks = BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getNamespace().equals("sticky_redstone"))
                .map(ResourceLocation::getPath).collect(Collectors.toSet());
        assertTrue(blocks.containsAll(Set.of("redstone_sand", "upside_down_sealed_redstone_torch")), blocks.toString());
        // With only this companion present, the lazurite variants of the same two blocks must stay
        // unregistered.
        assertFalse(blocks.contains("lazurite_sand") || blocks.contains("upside_down_sealed_lazurite_torch"));
        // The payload that carries flow levels to clients must be registered under this id for the
        // sync tests to work.
        assertNotNull(NetworkRegistry.getRegistration(
                ResourceLocation.fromNamespaceAndPath("sticky_redstone", "hydrophobic_flow_sync")));
    }

    @Test
    void sandGoesOnWallsAndCeilings() {
        TestGame game = TestGame.create();
        // The ceiling is three blocks up, which leaves air below it for the ceiling trace.
        BlockPos ceiling = WALL.above(3);
        game.set(WALL, Blocks.STONE).set(ceiling, Blocks.STONE);
        ItemStack sand = game.hold(new ItemStack(item("redstone_sand"), 3));
        game.rightClick(WALL, Direction.EAST);
        game.rightClick(ceiling, Direction.DOWN);
        assertEquals(ModBlocks.REDSTONE_SAND.get(), game.get(WALL.east()).getBlock());
        // SUPPORTS names the face the trace rests against. A click on WALL's east face puts the
        // trace east of it, resting to the WEST, while the ceiling trace rests UP.
        assertEquals(TraceFaces.of(Direction.WEST), game.get(WALL.east()).getValue(ChromaticDustBlock.SUPPORTS));
        assertEquals(ModBlocks.REDSTONE_SAND.get(), game.get(ceiling.below()).getBlock());
        assertEquals(TraceFaces.of(Direction.UP), game.get(ceiling.below()).getValue(ChromaticDustBlock.SUPPORTS));
        // Each of the two placements uses one sand from the stack of three.
        assertEquals(1, sand.getCount());

        game.leftClick(ceiling.below(), Direction.DOWN);
        assertTrue(game.get(ceiling.below()).isAir());
        // Breaking a ceiling trace gives back exactly one redstone sand.
        assertEquals(List.of(item("redstone_sand")), game.drops().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void flowingWaterFillsASandTraceAtItsLevelAndWashesAPlainTraceAway() {
        TestGame game = floodedTraces();
        BlockState sand = game.get(SAND);
        assertEquals(ModBlocks.REDSTONE_SAND.get(), sand.getBlock());
        // The flowing water marks the trace as waterlogged but not as a source, and the next check
        // shows it keeps the flow's level.
        assertTrue(sand.getValue(HydrophobicWaterlogging.WATERLOGGED));
        assertFalse(sand.getValue(HydrophobicWaterlogging.WATER_SOURCE));
        // Worked levels: the source is 8, one block out is 7, SAND two blocks out is 6, and the
        // block east of it is 5. So the trace holds 6 and passes the flow on as open water would.
        assertEquals(6, game.level.getFluidState(SAND).getAmount());
        assertEquals(5, game.level.getFluidState(SAND.east()).getAmount());
        // Reading through HydrophobicWaterlogging against the client level gives the same 6, which
        // shows the level reached the client.
        assertEquals(6, HydrophobicWaterlogging.fluidState(game.clientLevel, SAND, sand).getAmount());
        // After reload() the saved data still maps SAND to 6, so the level survives a save and
        // load.
        assertEquals(6, HydrophobicFlowSavedData.get(game.reload().level).get(SAND));

        // The plain trace is replaced by water, and its single redstone is dropped.
        assertEquals(Blocks.WATER, game.get(PLAIN).getBlock());
        assertEquals("[1 minecraft:redstone]", game.drops().toString());

        // Sneaking, so that the click empties the bucket instead of turning the trace into a dot.
        game.hold(new ItemStack(Items.WATER_BUCKET));
        game.sneak(true).rightClick(SAND, Direction.NORTH);
        // The bucket turns the trace's water into a source, both in the block state and in the
        // fluid the level reports.
        assertTrue(game.get(SAND).getValue(HydrophobicWaterlogging.WATER_SOURCE));
        assertTrue(game.level.getFluidState(SAND).isSource());
    }

    @Test
    void sealedTorchGoesOnCeilingsAndIntoWater() {
        TestGame game = TestGame.create();
        BlockPos ceiling = WALL.above(3);
        // The wet ceiling is three blocks east of the dry one, with a water source placed right
        // under it for the torch to go into.
        BlockPos wet = ceiling.offset(3, 0, 0);
        game.set(ceiling, Blocks.STONE).set(wet, Blocks.STONE).set(wet.below(), Blocks.WATER);
        ItemStack torches = game.hold(new ItemStack(item("sealed_redstone_torch"), 3));
        game.rightClick(ceiling, Direction.DOWN);
        game.rightClick(wet, Direction.DOWN);
        BlockState torch = game.get(ceiling.below());
        assertEquals(ModBlocks.UPSIDE_DOWN_SEALED_REDSTONE_TORCH.get(), torch.getBlock());
        assertTrue(torch.getValue(RedstoneTorchBlock.LIT));
        assertEquals(ModBlocks.UPSIDE_DOWN_SEALED_REDSTONE_TORCH.get(), game.get(wet.below()).getBlock());
        // The torch placed into water keeps that water as a source block.
        assertTrue(game.level.getFluidState(wet.below()).isSource());
        assertEquals(1, torches.getCount());

        game.leftClick(ceiling.below(), Direction.DOWN);
        assertEquals(List.of(item("sealed_redstone_torch")), game.drops().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void aWaterBucketWaterlogsASealedCeilingTorchAndAnEmptyBucketTakesTheWaterBack() {
        TestGame game = TestGame.create();
        BlockPos torch = WALL.above(2);
        game.set(torch.above(), Blocks.STONE);
        game.hold(new ItemStack(item("sealed_redstone_torch")));
        game.rightClick(torch.above(), Direction.DOWN);
        game.hold(new ItemStack(Items.WATER_BUCKET));
        // Clicking below the torch with a water bucket waterlogs it as a source and leaves an
        // empty bucket in the hand.
        game.rightClick(torch, Direction.DOWN);
        assertTrue(game.get(torch).getValue(HydrophobicWaterlogging.WATER_SOURCE));
        assertTrue(game.level.getFluidState(torch).isSource());
        assertEquals(Items.BUCKET, game.player.getMainHandItem().getItem());

        // The hand now holds that empty bucket, so the same click takes the water back out and
        // refills it.
        game.rightClick(torch, Direction.DOWN);
        assertEquals(ModBlocks.UPSIDE_DOWN_SEALED_REDSTONE_TORCH.get(), game.get(torch).getBlock());
        assertFalse(game.get(torch).getValue(HydrophobicWaterlogging.WATERLOGGED));
        assertTrue(game.level.getFluidState(torch).isEmpty());
        assertEquals(Items.WATER_BUCKET, game.player.getMainHandItem().getItem());
    }

    // Rules the jobs rest on.

    @Test
    void aPlainTorchStaysOutOfWaterWhereASealedOneGoesIn() {
        // A vanilla torch clicked onto the ceiling above water is refused, and the water stays.
        // The sealed torch in sealedTorchGoesOnCeilingsAndIntoWater is accepted in the same spot.
        TestGame game = TestGame.create();
        BlockPos ceiling = WALL.above(3);
        game.set(ceiling, Blocks.STONE).set(ceiling.below(), Blocks.WATER);
        game.hold(new ItemStack(Items.REDSTONE_TORCH));
        game.rightClick(ceiling, Direction.DOWN);
        assertEquals(Blocks.WATER, game.get(ceiling.below()).getBlock());
    }

    @Test
    void floorSandFeedsATraceAndTurnsOffWithItsSource() {
        TestGame game = TestGame.create();
        // Stone at y 63 from x 0 to 3 gives the floor sand something to rest on, and the redstone
        // block at WALL powers it.
        for (int x = 0; x <= 3; x++) game.set(new BlockPos(x, 63, 0), Blocks.STONE);
        BlockPos corner = WALL.offset(3, 0, 0);
        game.set(WALL, Blocks.REDSTONE_BLOCK).set(corner.south(), Blocks.STONE);
        game.hold(new ItemStack(item("redstone_sand"), 4));
        for (int x = 1; x <= 3; x++) game.rightClick(new BlockPos(x, 63, 0), Direction.UP);
        // Worked power: the sand at x 1, next to the block, has 15, x 2 has 14, and the corner at
        // x 3 has 13.
        assertEquals(13, game.get(corner).getValue(BlockStateProperties.POWER));

        // Clicking the north face of the stone south of the corner adds a wall face to the same
        // trace instead of making a new block.
        game.rightClick(corner.south(), Direction.NORTH);
        assertEquals(ModBlocks.REDSTONE_SAND.get(), game.get(corner).getBlock());
        assertEquals(TraceFaces.of(Direction.DOWN).with(Direction.SOUTH), game.get(corner).getValue(ChromaticDustBlock.SUPPORTS));
        ChromaticDustBlockEntity trace = (ChromaticDustBlockEntity) game.level.getBlockEntity(corner);
        // The floor face keeps the 13 it had before the wall face was added.
        assertEquals(13, trace.power(Direction.DOWN, SignalChannel.RED));

        game.set(WALL, Blocks.AIR);
        // Removing the source drops the first sand and the joined trace to 0 at once, with no
        // ticks in between.
        assertEquals(0, game.get(WALL.east()).getValue(BlockStateProperties.POWER));
        assertEquals(0, trace.power(Direction.DOWN, SignalChannel.RED));
    }

    @Test
    void drainedWaterLeavesTheSandTraceDryOnServerAndClient() {
        TestGame game = floodedTraces();
        // With the source gone, sixty ticks let the flow drain away from the trace.
        game.set(SOURCE, Blocks.AIR).tick(60);
        BlockState sand = game.get(SAND);
        assertEquals(ModBlocks.REDSTONE_SAND.get(), sand.getBlock());
        assertFalse(sand.getValue(HydrophobicWaterlogging.WATERLOGGED));
        assertEquals(0, HydrophobicFlowSavedData.get(game.level).get(SAND));
        // The client cache also falls to 0, so the drained level reached the client.
        assertEquals(0, HydrophobicFlowCache.get(OVERWORLD, SAND));
    }

    @Test
    void aJoiningClientGetsTheFlowOfTheChunksSentToItAndForgetsThemWhenUnwatched() {
        TestGame game = floodedTraces();
        // A stale level is seeded nine blocks above the trace. The joining player's chunk data
        // must clear it, while SAND gets its saved 6.
        HydrophobicFlowCache.put(OVERWORLD, SAND.above(9), (byte) 3);
        ServerPlayer joining = new ServerPlayer(game.level);
        game.server.getPlayerList().placeNewPlayer(joining);
        assertEquals(0, HydrophobicFlowCache.get(OVERWORLD, SAND.above(9)));
        assertEquals(6, HydrophobicFlowCache.get(OVERWORLD, SAND));

        // Removing the player clears the levels it was sent, so SAND reads 0 again.
        game.server.getPlayerList().remove(joining);
        assertEquals(0, HydrophobicFlowCache.get(OVERWORLD, SAND));
    }
}
