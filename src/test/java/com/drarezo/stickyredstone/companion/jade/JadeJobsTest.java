/*
 * Checks what Jade's tooltip shows, read through WailaTickHandler after TestGame aims at a face,
 * for wall traces, vertical repeaters, wall comparators, mixed dusts, floor repeaters and plain
 * stone. wallRepeater and wallTrace set up the wall pieces, and lookAt returns the tooltip lines
 * for comparison. The listed power channels depend on the dust: a violette trace lists red and
 * blue, a prismite trace lists red, yellow and blue, and a repeater lists all three.
 */
package com.drarezo.stickyredstone.companion.jade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarezo.stickyredstone.TestGame;
import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.TraceFaces;
import com.drarezo.stickyredstone.registry.ModBlocks;
import com.drarezo.stickyredstone.signal.DiodeSignals;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import snownee.jade.overlay.WailaTickHandler;

/** J18: with Jade loaded, what its tooltip shows for the trace or diode the player looks at. */
class JadeJobsTest {
    // A wall block and the space east of it where wall traces and diodes go.
    static final BlockPos WALL = new BlockPos(0, 64, 0);
    /**
     * Wall pieces placed by clicking WALL's east face end up at SPACE.
     */
    static final BlockPos SPACE = WALL.east();

    /** Looks at that face of pos, as the game's clicks aim, and reads Jade's tooltip. */
    static List<String> lookAt(TestGame game, BlockPos pos, Direction face) {
        // Aims the client at the face, then reads the tooltip Jade builds for that player.
        game.lookAt(pos, face);
        return WailaTickHandler.tooltip(game.clientPlayer);
    }

    /** A vertical repeater the player puts on the wall; returns the space its input reads. */
    static BlockPos wallRepeater(TestGame game) {
        // Placing a repeater on the wall gives the vertical repeater, and the space returned is
        // where its input reads.
        game.set(WALL, Blocks.STONE).hold(new ItemStack(Items.REPEATER));
        game.rightClick(WALL, Direction.EAST);
        game.hold(ItemStack.EMPTY);
        assertEquals(ModBlocks.VERTICAL_REPEATER.get(), game.get(SPACE).getBlock());
        return SPACE.relative(DiodeSignals.inputDirection(game.get(SPACE)));
    }

    @Test
    void poweredWallTraceShowsItsPower() {
        TestGame game = TestGame.create().set(WALL, Blocks.REDSTONE_BLOCK);
        game.hold(new ItemStack(Items.REDSTONE));
        game.rightClick(WALL, Direction.EAST);
        // A trace on a redstone block shows its power as a single line.
        assertEquals(List.of("Power: 15"), lookAt(game, SPACE, Direction.EAST));
    }

    @Test
    void verticalRepeaterShowsItsOutputPower() {
        TestGame game = TestGame.create();
        // A redstone block at the repeater's input makes it output 15 red after four ticks, at the
        // default delay of 1.
        game.set(wallRepeater(game), Blocks.REDSTONE_BLOCK).tick(4);
        assertEquals(List.of("Delay: 1", "Power (R: 15, Y: 0, B: 0)"), lookAt(game, SPACE, Direction.EAST));
    }

    @Test
    void wallComparatorShowsItsModeByName() {
        TestGame game = TestGame.create().set(WALL, Blocks.STONE);
        game.hold(new ItemStack(Items.COMPARATOR));
        game.rightClick(WALL, Direction.EAST);
        game.hold(ItemStack.EMPTY);
        // An empty-hand click on the comparator switches its mode, and the first tooltip line
        // follows.
        assertEquals("Mode: Comparator", lookAt(game, SPACE, Direction.EAST).getFirst());
        game.rightClick(SPACE, Direction.EAST);
        assertEquals("Mode: Subtractor", lookAt(game, SPACE, Direction.EAST).getFirst());
    }

    /** The rules those jobs rest on. */
    @Test
    void mixedDustListsEachOfItsChannelsInOrder() {
        // Without chromatic_redstone loaded only the red channel carries power.
        TestGame game = TestGame.create().set(WALL, Blocks.STONE).set(WALL.south(), Blocks.STONE);
        // Stone is set as the wall before the dusts, and WALL becomes the redstone block only
        // after both traces are in place.
        game.set(SPACE, wallTrace(ModBlocks.VIOLETTE_DUST.get()));
        game.set(SPACE.south(), wallTrace(ModBlocks.PRISMITE_DUST.get()));
        game.set(WALL, Blocks.REDSTONE_BLOCK);
        assertEquals(List.of("Power (R: 15, B: 0)"), lookAt(game, SPACE, Direction.EAST));
        // Worked power: the violette trace next to the block has 15 on red, and it passes 14 to
        // the prismite trace one block south. Other channels read 0.
        assertEquals(List.of("Power (R: 14, Y: 0, B: 0)"), lookAt(game, SPACE.south(), Direction.EAST));
    }

    @Test
    void floorRepeaterShowsItsVanillaOutputAndStoneShowsNothing() {
        BlockPos floor = new BlockPos(0, 63, 4);
        TestGame game = TestGame.create().set(floor, Blocks.STONE);
        // The vanilla repeater faces north, so the redstone block on its north side is its input.
        game.set(floor.above(), Blocks.REPEATER.defaultBlockState().setValue(RepeaterBlock.FACING, Direction.NORTH));
        game.set(floor.above().north(), Blocks.REDSTONE_BLOCK).tick(4);
        assertEquals(List.of("Delay: 1", "Power (R: 15, Y: 0, B: 0)"), lookAt(game, floor.above(), Direction.UP));
        // Plain stone gives an empty tooltip.
        assertEquals(List.of(), lookAt(game, floor, Direction.DOWN));
    }

    /**
     * Builds a dust resting on the block to its west, as a click on that block's east face would
     * place it.
     */
    private static BlockState wallTrace(Block dust) {
        return dust.defaultBlockState().setValue(ChromaticDustBlock.SUPPORTS, TraceFaces.of(Direction.WEST));
    }
}
