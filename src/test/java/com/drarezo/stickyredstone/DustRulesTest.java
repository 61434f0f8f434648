package com.drarezo.stickyredstone;

import static com.drarezo.stickyredstone.DustJobsTest.DUST;
import static com.drarezo.stickyredstone.DustJobsTest.WALL;
import static com.drarezo.stickyredstone.DustJobsTest.supports;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RedstoneSide;
import org.junit.jupiter.api.Test;

/** The rules under J2 to J8: corners and edges, support, refusals and drops. */
class DustRulesTest {
    /**
     * Around a block: dust on its east face (fed by a redstone block) turns the outer corner onto its north face,
     * and floor wire on top connects over both edges to the dust below them (RedStoneWireBlockMixin's
     * getConnectingSide) and takes its power.
     */
    @Test
    void tracesTurnOuterCornersAndFeedWireOverTheEdge() {
        BlockPos wire = WALL.above();
        TestGame game = TestGame.create().set(WALL, Blocks.STONE).set(DUST.south(), Blocks.REDSTONE_BLOCK);
        game.hold(new ItemStack(Items.REDSTONE, 3));
        game.rightClick(WALL, Direction.EAST);
        game.rightClick(WALL, Direction.NORTH);
        game.rightClick(WALL, Direction.UP);
        // The redstone block south of DUST gives it 15. The trace around the corner on the north
        // face is one step on, at 14.
        assertEquals(15, game.power(DUST, Direction.WEST));
        assertEquals(14, game.power(WALL.north(), Direction.SOUTH));
        BlockState wireState = game.get(wire);
        // 14 is one step below the 15 in DUST, the stronger of the two traces under the wire's
        // edges.
        assertEquals(14, wireState.getValue(RedStoneWireBlock.POWER));
        // An L toward the two traces, where a wire that connects nowhere would be a cross.
        assertEquals(List.of(RedstoneSide.SIDE, RedstoneSide.SIDE, RedstoneSide.NONE, RedstoneSide.NONE),
                List.of(wireState.getValue(RedStoneWireBlock.NORTH), wireState.getValue(RedStoneWireBlock.EAST),
                        wireState.getValue(RedStoneWireBlock.SOUTH), wireState.getValue(RedStoneWireBlock.WEST)));
    }

    @Test
    void placementIsRefusedOnAnOccupiedOrUnsupportedFace() {
        TestGame game = TestGame.create().set(WALL, Blocks.STONE);
        ItemStack redstone = game.hold(new ItemStack(Items.REDSTONE, 5));
        game.rightClick(WALL, Direction.EAST);
        BlockState placed = game.get(DUST);
        // A second click on the trace's own face is refused and leaves the state unchanged.
        assertEquals(InteractionResult.FAIL, game.rightClick(DUST, Direction.EAST));
        assertEquals(placed, game.get(DUST));

        // Floor wire beside a hopper does not gain a face on the hopper's side, which is not sturdy.
        BlockPos hopper = WALL.offset(0, 0, 3);
        game.set(hopper, Blocks.HOPPER).set(hopper.east().below(), Blocks.STONE);
        game.rightClick(hopper.east().below(), Direction.UP);
        assertEquals(InteractionResult.FAIL, game.rightClick(hopper, Direction.EAST));
        assertEquals(Blocks.REDSTONE_WIRE, game.get(hopper.east()).getBlock());
        // Of five redstone, one went to the wall trace and one to the floor wire. The refused
        // click spent none and dropped nothing.
        assertEquals(3, redstone.getCount());
        assertEquals(List.of(), game.drops());
    }

    @Test
    void dustDestroyedOtherThanByAFaceBreakDropsItsLootTable() {
        TestGame game = TestGame.create().set(WALL, Blocks.STONE);
        game.hold(new ItemStack(Items.REDSTONE, 1));
        game.rightClick(WALL, Direction.EAST);
        assertEquals(Set.of(Direction.WEST), supports(game, DUST));
        // destroyBlock with drops enabled goes through the block's loot table, not through a face
        // break.
        game.level.destroyBlock(DUST, true);
        assertEquals(Blocks.AIR, game.get(DUST).getBlock());
        assertEquals("[1 minecraft:redstone]", game.drops().toString());
    }
}
