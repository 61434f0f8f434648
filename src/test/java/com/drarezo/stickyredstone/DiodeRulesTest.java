/*
 * Checks finer diode rules: the timing of a ceiling repeater's delay, the locking of a wall
 * repeater by a repeater at its side, the compare and subtract results of a wall comparator
 * against a side trace, and placements that must fail. The wall constants and wallDiode come from
 * DiodeJobsTest, sideTraceAt14 builds the comparator scene that two tests share, and powered reads
 * a repeater state's POWERED flag.
 */
package com.drarezo.stickyredstone;

import static com.drarezo.stickyredstone.DiodeJobsTest.NORTH_EDGE;
import static com.drarezo.stickyredstone.DiodeJobsTest.SPACE;
import static com.drarezo.stickyredstone.DiodeJobsTest.TOP;
import static com.drarezo.stickyredstone.DiodeJobsTest.WALL;
import static com.drarezo.stickyredstone.DiodeJobsTest.wallDiode;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarezo.stickyredstone.registry.ModBlocks;
import com.drarezo.stickyredstone.signal.DiodeSignals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.entity.ComparatorBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The rules under J9 and J10: delay, locking, compare against subtract, side inputs and refused placements. */
class DiodeRulesTest {
    /**
     * Only states that carry RepeaterBlock.POWERED can be read this way; getValue throws for a
     * block without that property.
     */
    static boolean powered(TestGame game, BlockPos pos) {
        return game.get(pos).getValue(RepeaterBlock.POWERED);
    }

    @Test
    void aCeilingRepeaterWaitsTwoTicksPerDelayStepBothWays() {
        BlockPos ceiling = new BlockPos(0, 66, 0);
        BlockPos space = ceiling.below();
        TestGame game = TestGame.create().set(ceiling, Blocks.STONE);
        game.hold(new ItemStack(Items.REPEATER));
        // A ceiling repeater hangs in the space below the clicked DOWN face.
        game.rightClick(ceiling, Direction.DOWN);
        assertEquals(ModBlocks.VERTICAL_REPEATER.get(), game.get(space).getBlock());
        // A ceiling placement takes its input from the north.
        assertEquals(Direction.NORTH, DiodeSignals.inputDirection(game.get(space)));
        List<Integer> delays = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            game.rightClick(space, Direction.DOWN);
            delays.add(game.get(space).getValue(RepeaterBlock.DELAY));
        }
        // Starting from 1, each click adds one and wraps from 4 back to 1, giving 2, 3, 4, 1, 2,
        // 3.
        assertEquals(List.of(2, 3, 4, 1, 2, 3), delays);

        // The final delay is 3, so a change takes six ticks: after five the output is still off,
        // the sixth turns it on, and turning the input off takes the same six ticks.
        game.set(space.north(), Blocks.REDSTONE_BLOCK).tick(5);
        assertEquals(false, powered(game, space));
        game.tick(1);
        assertEquals(true, powered(game, space));
        game.set(space.north(), Blocks.AIR).tick(5);
        assertEquals(true, powered(game, space));
        game.tick(1);
        assertEquals(false, powered(game, space));
    }

    @Test
    void aPoweredRepeaterAtItsSideLocksAWallRepeater() {
        TestGame game = wallDiode(Items.REPEATER, TOP).set(WALL.north(), Blocks.STONE);
        game.hold(new ItemStack(Items.REPEATER));
        // A click near z = 0.9, the south edge, gives this second repeater its input from the
        // north, so its output points south into the side of the repeater at SPACE.
        game.rightClick(WALL.north(), Direction.EAST, new Vec3(1, 0.5, 0.9));
        assertEquals(Direction.NORTH, DiodeSignals.inputDirection(game.get(SPACE.north())));
        BlockPos lockerInput = SPACE.north().north();
        // Powering the locker from two blocks north locks the wall repeater within two ticks.
        game.set(lockerInput, Blocks.REDSTONE_BLOCK).tick(2);
        assertEquals(true, game.get(SPACE).getValue(RepeaterBlock.LOCKED));

        // While the lock holds, ten ticks of input from below leave the output off.
        game.set(SPACE.below(), Blocks.REDSTONE_BLOCK).tick(10);
        assertEquals(false, powered(game, SPACE));
        // Two ticks after the locker's input is removed the lock lifts, and two more ticks, one
        // delay step, let the held input through.
        game.set(lockerInput, Blocks.AIR).tick(2);
        assertEquals(false, game.get(SPACE).getValue(RepeaterBlock.LOCKED));
        game.tick(2);
        assertEquals(true, powered(game, SPACE));
    }

    /** A wall comparator reading a redstone block behind it, with a wall trace at 14 at its side. */
    @Test
    void compareKeepsTheRearSignalAndSubtractTakesTheSideFromIt() {
        TestGame game = sideTraceAt14();
        game.set(SPACE.south(), Blocks.REDSTONE_BLOCK).tick(2);
        ComparatorBlockEntity comparator = (ComparatorBlockEntity) game.level.getBlockEntity(SPACE);
        // Compare mode passes the rear's 15 because it is not below the side's 14.
        assertEquals(15, comparator.getOutputSignal());
        game.rightClick(SPACE, Direction.EAST);
        // Subtract mode gives 15 - 14 = 1.
        assertEquals(1, comparator.getOutputSignal());
    }

    @Test
    void aSideInputStrongerThanTheRearTurnsTheComparatorOff() {
        // A hopper at the rear with one full stack in five slots reads 3, which is below the
        // side's 14, so compare mode gives 0.
        TestGame game = sideTraceAt14().set(SPACE.south(), Blocks.HOPPER);
        ((HopperBlockEntity) game.level.getBlockEntity(SPACE.south())).setItem(0, new ItemStack(Items.REDSTONE, 64));
        game.tick(2);
        ComparatorBlockEntity comparator = (ComparatorBlockEntity) game.level.getBlockEntity(SPACE);
        assertEquals(0, comparator.getOutputSignal());
        // Removing the redstone block at the top of the chain drops the side to 0, so the rear's 3
        // passes.
        game.set(SPACE.above(3), Blocks.AIR).tick(2);
        assertEquals(3, comparator.getOutputSignal());
    }

    /** A wall comparator with its input south; above it (its side) wall dust fed from a redstone block two up. */
    private static TestGame sideTraceAt14() {
        // Dust on the east faces of WALL.above() and WALL.above(2) puts traces in SPACE.above()
        // and SPACE.above(2); the redstone block at SPACE.above(3) gives the upper trace 15, and
        // the lower one, at the comparator's side, gets 14.
        TestGame game = wallDiode(Items.COMPARATOR, NORTH_EDGE).set(WALL.above(), Blocks.STONE)
                .set(WALL.above(2), Blocks.STONE);
        game.hold(new ItemStack(Items.REDSTONE, 2));
        game.rightClick(WALL.above(), Direction.EAST);
        game.rightClick(WALL.above(2), Direction.EAST);
        game.set(SPACE.above(3), Blocks.REDSTONE_BLOCK);
        assertEquals(14, game.power(SPACE.above(), Direction.WEST));
        return game;
    }

    @Test
    void aDiodeIsRefusedOnAFaceThatIsNotSturdyAndInWater() {
        // Two refusals in one scene: the hopper's east face is not sturdy, and the space east of
        // the stone at WALL.south() is full of water.
        TestGame game = TestGame.create().set(WALL, Blocks.HOPPER).set(WALL.south(), Blocks.STONE)
                .set(SPACE.south(), Blocks.WATER);
        ItemStack repeaters = game.hold(new ItemStack(Items.REPEATER, 2));
        game.rightClick(WALL, Direction.EAST, TOP);
        game.rightClick(WALL.south(), Direction.EAST, TOP);
        assertEquals(Blocks.AIR, game.get(SPACE).getBlock());
        assertEquals(Blocks.WATER, game.get(SPACE.south()).getBlock());
        // Both clicks fail without spending an item, so both repeaters remain.
        assertEquals(2, repeaters.getCount());
    }
}
