/*
 * Checks redstone traces on walls and ceilings through the player's clicks and the server's ticks:
 * what a placement costs, corners that add faces to one space, power running along wall dust into
 * floor wire, the cross and dot shapes, and breaking one face at a time. The constants fix one
 * wall, the space east of it and the floor below; supports first asserts that a space holds the
 * vertical wire block and then returns its support faces. Other test classes reuse both the
 * constants and supports.
 */
package com.drarezo.stickyredstone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.entity.ChromaticDustBlockEntity;
import com.drarezo.stickyredstone.registry.ModBlocks;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.properties.AttachFace;
import org.junit.jupiter.api.Test;

/** J2 to J8: redstone dust on walls and ceilings, through the player's clicks and the server's ticks. */
class DustJobsTest {
    // A wall block, the space east of it where traces go, and the floor under that space.
    static final BlockPos WALL = new BlockPos(0, 64, 0);
    /**
     * Traces in DUST list a face against WALL as WEST and a face on FLOOR as DOWN.
     */
    static final BlockPos DUST = WALL.east();
    static final BlockPos FLOOR = DUST.below();

    static Set<Direction> supports(TestGame game, BlockPos pos) {
        // The message names the position, so a failure shows which space lacked the vertical wire.
        assertEquals(ModBlocks.VERTICAL_REDSTONE_WIRE.get(), game.get(pos).getBlock(), "trace at " + pos);
        return game.get(pos).getValue(ChromaticDustBlock.SUPPORTS).directions();
    }

    /** A stone wall with a stone floor east of it, and a trace on both: the corner of J4. */
    static TestGame cornerTrace() {
        TestGame game = TestGame.create().set(WALL, Blocks.STONE).set(FLOOR, Blocks.STONE);
        game.hold(new ItemStack(Items.REDSTONE, 2));
        // Both clicks land in DUST and spend one redstone each, giving it WEST and DOWN supports.
        game.rightClick(WALL, Direction.EAST);
        game.rightClick(FLOOR, Direction.UP);
        game.hold(ItemStack.EMPTY);
        return game;
    }

    @Test
    void wallDustSpendsOneRedstone() {
        TestGame game = TestGame.create().set(WALL, Blocks.STONE);
        // hold returns the held stack, so its count drops from 5 to 4 after one placement.
        ItemStack redstone = game.hold(new ItemStack(Items.REDSTONE, 5));
        game.rightClick(WALL, Direction.EAST);
        assertEquals(Set.of(Direction.WEST), supports(game, DUST));
        assertEquals(4, redstone.getCount());
    }

    @Test
    void ceilingDustCostsCreativePlayersNothing() {
        BlockPos ceiling = new BlockPos(0, 66, 0);
        // With creative set before the placement, no redstone is spent and the count stays at 5.
        TestGame game = TestGame.create().set(ceiling, Blocks.STONE).creative();
        ItemStack redstone = game.hold(new ItemStack(Items.REDSTONE, 5));
        game.rightClick(ceiling, Direction.DOWN);
        // Dust hung from the ceiling's bottom face lies in the space below, with an UP support.
        assertEquals(Set.of(Direction.UP), supports(game, ceiling.below()));
        assertEquals(5, redstone.getCount());
    }

    @Test
    void cornersAddFacesToTheSameSpace() {
        TestGame game = TestGame.create().set(WALL, Blocks.STONE).set(FLOOR, Blocks.STONE).set(DUST.above(), Blocks.STONE);
        ItemStack redstone = game.hold(new ItemStack(Items.REDSTONE, 10));
        game.rightClick(FLOOR, Direction.UP);
        // The first click is a plain floor placement, so the space holds vanilla wire until a wall
        // face is added.
        assertEquals(Blocks.REDSTONE_WIRE, game.get(DUST).getBlock());
        game.rightClick(WALL, Direction.EAST);
        assertEquals(Set.of(Direction.DOWN, Direction.WEST), supports(game, DUST));
        game.rightClick(DUST.above(), Direction.DOWN);
        // The ceiling face joins the same space, giving three supports for three redstone.
        assertEquals(Set.of(Direction.DOWN, Direction.WEST, Direction.UP), supports(game, DUST));

        BlockPos wall = WALL.offset(0, 0, 3);
        game.set(wall, Blocks.STONE).set(wall.east().below(), Blocks.STONE);
        game.rightClick(wall, Direction.EAST);
        game.rightClick(wall.east().below(), Direction.UP);
        // Placing the wall face first and the floor face second gives the same pair as the reverse
        // order.
        assertEquals(Set.of(Direction.WEST, Direction.DOWN), supports(game, wall.east()));
        // Five faces were placed, three at DUST and two at the second corner, so 5 of the 10
        // redstone remain.
        assertEquals(5, redstone.getCount());

        ChromaticDustBlockEntity placed = (ChromaticDustBlockEntity) game.level.getBlockEntity(DUST);
        ChromaticDustBlockEntity reopened = (ChromaticDustBlockEntity) game.reload().level.getBlockEntity(DUST);
        // Each face's manualCornerFace answer must match before and after reload, so it has to be
        // saved with the block entity.
        for (Direction support : supports(game, DUST))
            assertEquals(placed.manualCornerFace(support), reopened.manualCornerFace(support), support.toString());
    }

    @Test
    void leverPowersWallDustIntoFloorWireUntilItBreaks() {
        TestGame game = TestGame.create();
        // Stone wall blocks run from z = -1 to 3 at x = 0, with a stone floor three blocks wide at
        // y = 63 east of them, so every trace and floor wire below has support.
        for (int z = -1; z <= 3; z++) {
            game.set(WALL.offset(0, 0, z), Blocks.STONE);
            for (int x = 1; x <= 3; x++) game.set(new BlockPos(x, 63, z), Blocks.STONE);
        }
        // The lever hangs on the wall face north of DUST, facing east, so it powers DUST directly.
        BlockPos lever = DUST.north();
        game.set(lever, Blocks.LEVER.defaultBlockState().setValue(LeverBlock.FACE, AttachFace.WALL)
                .setValue(LeverBlock.FACING, Direction.EAST));
        game.hold(new ItemStack(Items.REDSTONE, 64));
        // Wall dust covers z = 0 to 3; the trace at corner also gets a floor face, and two plain
        // floor wires run east from it.
        for (int z = 0; z <= 3; z++) game.rightClick(WALL.offset(0, 0, z), Direction.EAST);
        BlockPos corner = DUST.offset(0, 0, 3);
        game.rightClick(corner.below(), Direction.UP);
        game.rightClick(corner.below().east(), Direction.UP);
        game.rightClick(corner.below().offset(2, 0, 0), Direction.UP);
        game.hold(ItemStack.EMPTY);

        game.rightClick(lever, Direction.EAST);
        // Power falls by one per step, and the corner's wall face (12) and floor face (11) count
        // as two separate steps.
        assertEquals(List.of(15, 14, 13, 12, 11, 10, 9), line(game, corner));

        // In creative the hit breaks the lever instead of toggling it, and the whole line goes
        // dark.
        game.creative().leftClick(lever, Direction.EAST);
        assertEquals(Blocks.AIR, game.get(lever).getBlock());
        assertEquals(List.of(0, 0, 0, 0, 0, 0, 0), line(game, corner));

        // A redstone block east of the last floor wire feeds the line from the other end, so the
        // same steps read in reverse.
        game.set(corner.offset(3, 0, 0), Blocks.REDSTONE_BLOCK);
        assertEquals(List.of(9, 10, 11, 12, 13, 14, 15), line(game, corner));
    }

    /** Power along the wall dust, then the corner's floor face, then the two floor wires. */
    private static List<Integer> line(TestGame game, BlockPos corner) {
        // Seven readings: wall dust at z = 0, 1 and 2 and the corner's WEST face, then the
        // corner's DOWN face and the floor wires one and two blocks east of it.
        return List.of(game.power(DUST, Direction.WEST), game.power(DUST.south(), Direction.WEST),
                game.power(DUST.offset(0, 0, 2), Direction.WEST), game.power(corner, Direction.WEST),
                game.power(corner, Direction.DOWN), game.power(corner.east(), Direction.DOWN),
                game.power(corner.offset(2, 0, 0), Direction.DOWN));
    }

    @Test
    void emptyHandTurnsCrossIntoDotThatDoesNotReachSideways() {
        BlockPos trapdoor = DUST.north();
        // The redstone block used as the wall gives the trace 15; the trapdoor north of DUST stays
        // open only while the trace reaches toward it.
        TestGame game = TestGame.create().set(WALL, Blocks.REDSTONE_BLOCK).set(trapdoor, Blocks.OAK_TRAPDOOR);
        game.hold(new ItemStack(Items.REDSTONE));
        game.rightClick(WALL, Direction.EAST);
        assertTrue(ChromaticDustBlock.isCross(game.get(DUST)));
        assertEquals(15, game.power(DUST, Direction.WEST));
        assertTrue(game.get(trapdoor).getValue(TrapDoorBlock.OPEN));

        // An empty-hand click turns the cross into a dot, which keeps its 15 but no longer reaches
        // north, so the trapdoor closes; a second click restores the cross and reopens it.
        game.rightClick(DUST, Direction.EAST);
        assertTrue(ChromaticDustBlock.isDot(game.get(DUST)));
        assertEquals(15, game.power(DUST, Direction.WEST));
        assertEquals(false, game.get(trapdoor).getValue(TrapDoorBlock.OPEN));

        game.rightClick(DUST, Direction.EAST);
        assertTrue(ChromaticDustBlock.isCross(game.get(DUST)));
        assertTrue(game.get(trapdoor).getValue(TrapDoorBlock.OPEN));
    }

    @Test
    void leftClickBreaksOneFaceThenTheLastOne() {
        TestGame game = cornerTrace();
        // A hit on the EAST side removes only the wall face, and one redstone drops.
        game.leftClick(DUST, Direction.EAST);
        assertEquals(Set.of(Direction.DOWN), supports(game, DUST));
        assertEquals("[1 minecraft:redstone]", game.drops().toString());

        // After ten ticks, a hit from above removes the floor face, the last one, so the space
        // turns to air.
        game.tick(10).leftClick(DUST, Direction.UP);
        assertEquals(Blocks.AIR, game.get(DUST).getBlock());
        assertEquals("[1 minecraft:redstone, 1 minecraft:redstone]", game.drops().toString());
    }

    @Test
    void removingTheWallPopsThatFaceOff() {
        TestGame game = cornerTrace().creative();
        // A creative hit removes the wall block without dropping the stone.
        game.leftClick(WALL, Direction.NORTH);
        assertEquals(Blocks.AIR, game.get(WALL).getBlock());
        // After two ticks the WEST face has lost its support and pops off, dropping one redstone,
        // while the floor face stays.
        game.tick(2);
        assertEquals(Set.of(Direction.DOWN), supports(game, DUST));
        assertEquals("[1 minecraft:redstone]", game.drops().toString());
    }
}
