/*
 * Checks, through TestGame's clicks and ticks, what the chromatic_redstone companion brings:
 * coloured dusts that mix when a second colour is added to the same face, coloured ceiling
 * torches, traces that join floor dust and carry one channel, and component filters on ceiling
 * repeaters. The nested Rules class checks the rules these rest on: a dust sharing a channel with
 * the face is refused, a face of another channel gets no power, and filters are ignored while the
 * companion's config turns them off. blueFedRepeater builds the filtered repeater that the filter
 * tests share, and item and block look names up in the companion's namespace.
 */
package com.drarezo.stickyredstone.companion.chromatic_redstone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarezo.chromaticfocused.config.ChromaticConfig;
import com.drarezo.chromaticfocused.filter.ComponentFilter;
import com.drarezo.chromaticfocused.filter.FilterManager;
import com.drarezo.stickyredstone.TestGame;
import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.TraceFaces;
import com.drarezo.stickyredstone.block.entity.ChromaticDustBlockEntity;
import com.drarezo.stickyredstone.registry.ModBlocks;
import com.drarezo.stickyredstone.signal.ChromaticSignals;
import com.drarezo.stickyredstone.signal.DiodeSignals;
import com.drarezo.stickyredstone.signal.SignalChannel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/** C1: with chromatic_redstone loaded, its dusts, torches and filters through a player's clicks and server ticks. */
class ChromaticJobsTest {
    /**
     * A stone block that serves as the wall, with its east side and the air below it used as
     * placement spots.
     */
    private static final BlockPos WALL = new BlockPos(0, 64, 0);

    @Test
    void colouredDustGoesOnWallsAndCeilingsAndASecondColourMixesOnOneFace() {
        TestGame game = TestGame.create();
        BlockPos ceiling = WALL.above(3);
        game.set(WALL, Blocks.STONE).set(ceiling, Blocks.STONE);
        // Lazurite dust goes on the wall's east face and under the ceiling, using two of three.
        ItemStack lazurite = game.hold(new ItemStack(item("lazurite_dust"), 3));
        game.rightClick(WALL, Direction.EAST);
        game.rightClick(ceiling, Direction.DOWN);
        assertEquals(ModBlocks.LAZURITE_DUST.get(), game.get(WALL.east()).getBlock());
        assertEquals(TraceFaces.of(Direction.WEST), game.get(WALL.east()).getValue(ChromaticDustBlock.SUPPORTS));
        assertEquals(ModBlocks.LAZURITE_DUST.get(), game.get(ceiling.below()).getBlock());
        assertEquals(TraceFaces.of(Direction.UP), game.get(ceiling.below()).getValue(ChromaticDustBlock.SUPPORTS));
        assertEquals(1, lazurite.getCount());

        ItemStack lumite = game.hold(new ItemStack(item("lumite_dust"), 2));
        // Adding lumite to the lazurite wall trace turns it into viridite on the same face, and
        // one lumite is used.
        game.rightClick(WALL.east(), Direction.EAST);
        assertEquals(ModBlocks.VIRIDITE_DUST.get(), game.get(WALL.east()).getBlock());
        assertEquals(TraceFaces.of(Direction.WEST), game.get(WALL.east()).getValue(ChromaticDustBlock.SUPPORTS));
        assertEquals(1, lumite.getCount());

        game.leftClick(ceiling.below(), Direction.DOWN);
        assertTrue(game.get(ceiling.below()).isAir());
        assertEquals(List.of(item("lazurite_dust")), game.drops().stream().map(ItemStack::getItem).toList());
        // Destroyed whole, as water, pistons and explosions do: its loot table drops the companion's item.
        game.level.destroyBlock(WALL.east(), true);
        // drops() lists everything dropped so far in the game, so the earlier lazurite comes first
        // and the viridite follows.
        assertEquals(List.of(item("lazurite_dust"), item("viridite_dust")),
                game.drops().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void itsTorchGoesOnACeilingAsAColouredUpsideDownTorch() {
        TestGame game = TestGame.create();
        game.set(WALL, Blocks.STONE);
        // A torch clicked onto a ceiling becomes the upside-down lumite torch, lit.
        ItemStack torches = game.hold(new ItemStack(item("lumite_torch"), 2));
        game.rightClick(WALL, Direction.DOWN);
        BlockPos torch = WALL.below();
        assertEquals(ModBlocks.UPSIDE_DOWN_LUMITE_TORCH.get(), game.get(torch).getBlock());
        assertTrue(game.get(torch).getValue(RedstoneTorchBlock.LIT));
        assertEquals(1, torches.getCount());
        // It sends 15 on the yellow channel toward the ceiling it hangs from, and 0 on blue and
        // red.
        assertEquals(15, ChromaticSignals.signal(game.level, torch, Direction.UP, SignalChannel.YELLOW));
        assertEquals(0, ChromaticSignals.signal(game.level, torch, Direction.UP, SignalChannel.BLUE));
        assertEquals(0, ChromaticSignals.signal(game.level, torch, Direction.UP, SignalChannel.RED));

        // The torch is broken with an empty hand and drops its own item.
        game.hold(ItemStack.EMPTY);
        game.leftClick(torch, Direction.DOWN);
        assertTrue(game.get(torch).isAir());
        assertEquals(List.of(item("lumite_torch")), game.drops().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void aTraceJoinsItsFloorDustAndCarriesItsChannel() {
        TestGame game = TestGame.create();
        // A lazurite torch at source feeds floor dust east of it, then a trace further east that
        // also rests on stone to its north.
        BlockPos source = WALL.south();
        BlockPos floorDust = source.east();
        BlockPos joined = floorDust.east();
        for (BlockPos pos : List.of(source, floorDust, joined)) game.set(pos.below(), Blocks.STONE);
        game.set(joined.north(), Blocks.STONE);
        game.set(source, block("lazurite_torch"));
        game.hold(new ItemStack(item("lazurite_dust"), 3));
        game.rightClick(floorDust.below(), Direction.UP);
        game.rightClick(joined.below(), Direction.UP);
        // The third click adds a north wall face to the floor dust at joined, which makes it a
        // trace.
        game.rightClick(joined.north(), Direction.SOUTH);
        game.tick(2);

        // The plain floor dust stays the companion's block. The dust that gained a wall face
        // becomes the LAZURITE_DUST trace from ModBlocks.
        assertEquals(block("lazurite_dust"), game.get(floorDust).getBlock());
        assertEquals(ModBlocks.LAZURITE_DUST.get(), game.get(joined).getBlock());
        assertEquals(TraceFaces.of(Direction.DOWN).with(Direction.NORTH),
                game.get(joined).getValue(ChromaticDustBlock.SUPPORTS));
        ChromaticDustBlockEntity trace = (ChromaticDustBlockEntity) game.level.getBlockEntity(joined);
        // Worked power: the torch gives the floor dust 15, the trace's floor face 14, and its
        // north face 13, all on blue. Nothing reaches yellow.
        assertEquals(14, trace.power(Direction.DOWN, SignalChannel.BLUE));
        assertEquals(13, trace.power(Direction.NORTH, SignalChannel.BLUE));
        assertEquals(0, trace.power(Direction.NORTH, SignalChannel.YELLOW));

        // Removing the torch drains both faces within two ticks.
        game.set(source, Blocks.AIR);
        game.tick(2);
        assertEquals(0, trace.power(Direction.DOWN, SignalChannel.BLUE));
        assertEquals(0, trace.power(Direction.NORTH, SignalChannel.BLUE));
    }

    @Test
    void aFilterOnACeilingRepeatersInputRefusesAChannelItDoesNotSelect() {
        TestGame game = TestGame.create();
        BlockPos yellowOnly = WALL.below();
        BlockPos blueOnly = yellowOnly.offset(4, 0, 0);
        // Both repeaters are placed by the same ceiling click, so this input direction is reused
        // for blueOnly below.
        Direction input = blueFedRepeater(game, yellowOnly, SignalChannel.YELLOW);
        blueFedRepeater(game, blueOnly, SignalChannel.BLUE);
        // Six ticks let the torches power up and the repeaters pass their signal on.
        game.tick(6);

        // What each repeater sends on toward the side opposite its input.
        assertEquals(ModBlocks.VERTICAL_REPEATER.get(), game.get(yellowOnly).getBlock());
        // The yellow-only filter blocks the blue input, so nothing comes out. The blue-only
        // repeater passes 15 blue and no yellow.
        assertEquals(0, ChromaticSignals.weakSignal(game.level, yellowOnly, input, SignalChannel.BLUE));
        assertEquals(15, ChromaticSignals.weakSignal(game.level, blueOnly, input, SignalChannel.BLUE));
        assertEquals(0, ChromaticSignals.weakSignal(game.level, blueOnly, input, SignalChannel.YELLOW));
    }

    /** The rules those jobs rest on. */
    @Nested
    class Rules {
        @Test
        void aDustSharingAChannelWithTheFaceIsRefusedThere() {
            TestGame game = TestGame.create();
            game.set(WALL, Blocks.STONE);
            // A lazurite trace already sits on the wall's east face.
            game.hold(new ItemStack(item("lazurite_dust")));
            game.rightClick(WALL, Direction.EAST);
            ItemStack violette = game.hold(new ItemStack(item("violette_dust")));
            // Violette shares the blue channel with that lazurite, so the placement fails, the
            // trace stays lazurite, and the violette is not used.
            assertEquals(InteractionResult.FAIL, game.rightClick(WALL.east(), Direction.EAST));
            assertEquals(ModBlocks.LAZURITE_DUST.get(), game.get(WALL.east()).getBlock());
            assertEquals(1, violette.getCount());
        }

        @Test
        void aFaceOfAnotherChannelOnItsFloorDustTakesNoneOfItsPower() {
            TestGame game = TestGame.create();
            BlockPos dust = WALL.south();
            game.set(dust.below(), Blocks.STONE).set(dust.west().below(), Blocks.STONE).set(WALL, Blocks.STONE);
            // The torch and floor dust are set directly, without clicks, so the dust is the
            // companion's block, fed blue from the west.
            game.set(dust.west(), block("lazurite_torch")).set(dust, block("lazurite_dust"));
            game.hold(new ItemStack(item("lumite_dust")));
            // Lumite on WALL's south face adds a yellow north face to the same dust.
            game.rightClick(WALL, Direction.SOUTH);

            assertEquals(TraceFaces.of(Direction.DOWN).with(Direction.NORTH),
                    game.get(dust).getValue(ChromaticDustBlock.SUPPORTS));
            ChromaticDustBlockEntity trace = (ChromaticDustBlockEntity) game.level.getBlockEntity(dust);
            // The floor face carries the torch's 15 blue, while the lumite face gets nothing on
            // blue or yellow.
            assertEquals(15, trace.power(Direction.DOWN, SignalChannel.BLUE));
            assertEquals(0, trace.power(Direction.NORTH, SignalChannel.BLUE));
            assertEquals(0, trace.power(Direction.NORTH, SignalChannel.YELLOW));
        }

        @Test
        void filtersAreIgnoredWhileTheCompanionTurnsThemOff() {
            // Finds the companion's componentFilters switch by its path, since the test sets it
            // directly.
            ModConfigSpec.BooleanValue filters = (ModConfigSpec.BooleanValue) ChromaticConfig.SPEC.getValues().stream()
                    .filter(value -> value.getPath().contains("componentFilters")).findFirst().orElseThrow();
            // The config value is static and outlives the game, so the finally block turns it back
            // on for the other tests.
            filters.set(false);
            try {
                TestGame game = TestGame.create();
                Direction input = blueFedRepeater(game, WALL.below(), SignalChannel.YELLOW);
                game.tick(6);
                // With filters off, the yellow-only filter has no effect and the full 15 blue
                // passes through.
                assertEquals(15, ChromaticSignals.weakSignal(game.level, WALL.below(), input, SignalChannel.BLUE));
            } finally {
                filters.set(true);
            }
        }
    }

    /** A repeater the player puts on a ceiling, its input filtered to one channel, fed blue by the companion torch. */
    private static Direction blueFedRepeater(TestGame game, BlockPos repeater, SignalChannel selected) {
        // The filter is stored by position before the repeater exists. The selected channel's bit
        // goes in the first byte and the other three bytes are 0.
        FilterManager.set(game.level, repeater, new ComponentFilter(
                (byte) selected.bit(), (byte) 0, (byte) 0, (byte) 0, "sticky_redstone:vertical_repeater", null));
        game.set(repeater.above(), Blocks.STONE);
        game.hold(new ItemStack(Items.REPEATER));
        game.rightClick(repeater.above(), Direction.DOWN);
        // The input side comes from the placed repeater's state, so the feeding torch and its
        // stone floor are placed on whichever side that is.
        Direction input = DiodeSignals.inputDirection(game.get(repeater));
        game.set(repeater.relative(input).below(), Blocks.STONE).set(repeater.relative(input), block("lazurite_torch"));
        return input;
    }

    /**
     * Looks up companion items by path in chromatic_redstone.
     */
    private static Item item(String path) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("chromatic_redstone", path));
    }

    /**
     * Looks up companion blocks by path in chromatic_redstone, for the cases the tests set
     * directly.
     */
    private static Block block(String path) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("chromatic_redstone", path));
    }
}
