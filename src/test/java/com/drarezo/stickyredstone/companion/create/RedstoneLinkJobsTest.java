/*
 * Checks, through TestGame's clicks and ticks, that wall traces and floor wire drive Create's
 * redstone links and read them. wallOfLinks builds the shared layout: a transmitter fed by a
 * trace, a receiver tuned to its frequency, and a second receiver tuned to another, each receiver
 * with a trace beside it. The tests then power, retune or break the transmitter and read the red
 * power of the receivers' traces with tracePower. place decides whether to click the wall or the
 * floor from the target's z.
 */
package com.drarezo.stickyredstone.companion.create;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarezo.stickyredstone.TestGame;
import com.drarezo.stickyredstone.block.entity.ChromaticDustBlockEntity;
import com.drarezo.stickyredstone.signal.SignalChannel;
import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.RedstoneLinkBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedStoneWireBlock;
import org.junit.jupiter.api.Test;

/** C3: with Create loaded, wall traces feed and read Create's redstone links, which pass signal by frequency. */
class RedstoneLinkJobsTest {
    // Links and traces sit south of a stone wall (z = 0); the trace at x = 1 feeds the transmitter at x = 2.
    private static final BlockPos SOURCE = new BlockPos(0, 64, 1);
    /**
     * The transmitter is at x 2. Its frequency is tuned to match RECEIVER at x 10, while OTHER at
     * x 20 gets a different one.
     */
    private static final BlockPos TRANSMITTER = new BlockPos(2, 64, 1);
    private static final BlockPos RECEIVER = new BlockPos(10, 64, 1);
    private static final BlockPos OTHER = new BlockPos(20, 64, 1);

    @Test
    void wallTraceDrivesTheReceiverOnItsFrequency() {
        TestGame game = wallOfLinks();
        place(game, new ItemStack(Items.REDSTONE_BLOCK), SOURCE);
        game.tick(4);
        assertTrue(game.get(TRANSMITTER).getValue(RedstoneLinkBlock.POWERED));
        assertTrue(game.get(RECEIVER).getValue(RedstoneLinkBlock.POWERED));
        // The receiver on the stone frequency powers its trace to 15, while OTHER and its trace
        // stay at 0.
        assertEquals(15, tracePower(game, RECEIVER.east()));
        assertFalse(game.get(OTHER).getValue(RedstoneLinkBlock.POWERED));
        assertEquals(0, tracePower(game, OTHER.east()));

        // Breaking the redstone block at SOURCE turns the whole chain off within four ticks.
        game.leftClick(SOURCE, Direction.SOUTH);
        game.tick(4);
        assertFalse(game.get(RECEIVER).getValue(RedstoneLinkBlock.POWERED));
        assertEquals(0, tracePower(game, RECEIVER.east()));
    }

    @Test
    void retuningTheTransmitterMovesItsSignal() {
        TestGame game = wallOfLinks();
        place(game, new ItemStack(Items.REDSTONE_BLOCK), SOURCE);
        game.tick(4);
        // Glass clicked on the transmitter's south face, as wallOfLinks tuned OTHER, moves it to
        // OTHER's frequency.
        game.hold(new ItemStack(Items.GLASS));
        game.rightClick(TRANSMITTER, Direction.SOUTH);
        game.tick(4);
        assertEquals(0, tracePower(game, RECEIVER.east()));
        assertEquals(15, tracePower(game, OTHER.east()));
    }

    @Test
    void breakingTheTransmitterTurnsTheReceiverOff() {
        TestGame game = wallOfLinks();
        place(game, new ItemStack(Items.REDSTONE_BLOCK), SOURCE);
        game.tick(4);
        game.leftClick(TRANSMITTER, Direction.SOUTH);
        game.tick(4);
        // Once the transmitter is gone, the receiver's trace drops to 0.
        assertTrue(game.get(TRANSMITTER).isAir());
        assertEquals(0, tracePower(game, RECEIVER.east()));
    }

    // The gap filled by CreateRedstoneLinkBlockMixin: a transmitter also reads each neighbour as from above,
    // so floor wire running past it (not pointing into it) drives it.
    @Test
    void transmitterReadsWireRunningPastIt() {
        TestGame game = wallOfLinks();
        // The floor link at z 6 sits beside the wire line at x 3. It is tuned to stone from above,
        // the same frequency as RECEIVER.
        BlockPos floorLink = new BlockPos(2, 64, 6);
        game.set(floorLink.below(), Blocks.STONE);
        for (int z = 4; z <= 7; z++) game.set(new BlockPos(3, 63, z), Blocks.STONE);
        place(game, new ItemStack(Create.REDSTONE_LINK_ITEM.get()), floorLink);
        tune(game, floorLink, Direction.UP, Items.STONE);
        for (int z = 5; z <= 7; z++) place(game, new ItemStack(Items.REDSTONE), new BlockPos(3, 64, z));
        // Worked power: the redstone block at z 4 gives the wire 15 at z 5 and 14 at z 6, next to
        // the link.
        place(game, new ItemStack(Items.REDSTONE_BLOCK), new BlockPos(3, 64, 4));
        game.tick(4);
        assertEquals(14, game.get(new BlockPos(3, 64, 6)).getValue(RedStoneWireBlock.POWER));
        assertTrue(game.get(floorLink).getValue(RedstoneLinkBlock.POWERED));
        // The receiver's trace shows the same 14 the transmitter read.
        assertEquals(14, tracePower(game, RECEIVER.east()));
    }

    /** A wall with a trace feeding a transmitter, a receiver on its frequency and one on another, each with a trace. */
    private static TestGame wallOfLinks() {
        TestGame game = TestGame.create().creative();
        // The stone wall runs along z 0 from x 0 to 21, covering every link and trace from x 1 to
        // 21.
        for (int x = 0; x <= 21; x++) game.set(new BlockPos(x, 64, 0), Blocks.STONE);
        for (BlockPos link : new BlockPos[] {TRANSMITTER, RECEIVER, OTHER}) {
            place(game, new ItemStack(Create.REDSTONE_LINK_ITEM.get()), link);
        }
        tune(game, TRANSMITTER, Direction.SOUTH, Items.STONE);
        tune(game, RECEIVER, Direction.SOUTH, Items.STONE);
        tune(game, OTHER, Direction.SOUTH, Items.GLASS);
        // Clicking a link with an empty hand switches it to a receiver. Only RECEIVER and OTHER
        // are clicked, so the transmitter keeps sending.
        game.hold(ItemStack.EMPTY);
        game.rightClick(RECEIVER, Direction.SOUTH);
        game.rightClick(OTHER, Direction.SOUTH);
        // The trace at x 1 feeds the transmitter, and the receivers' traces sit east of them.
        for (BlockPos trace : new BlockPos[] {TRANSMITTER.west(), RECEIVER.east(), OTHER.east()}) {
            place(game, new ItemStack(Items.REDSTONE), trace);
        }
        game.tick(2);
        assertTrue(game.get(RECEIVER).getValue(RedstoneLinkBlock.RECEIVER));
        return game;
    }

    /** Right-clicks the block that pos rests on (the wall north of it, or the floor below a floor position). */
    private static void place(TestGame game, ItemStack stack, BlockPos pos) {
        game.hold(stack);
        // Every wall position in these tests is at z 1, just south of the wall. Any other z is
        // treated as a floor spot and placed from below.
        boolean onWall = pos.getZ() == 1;
        game.rightClick(onWall ? pos.north() : pos.below(), onWall ? Direction.SOUTH : Direction.UP);
    }

    private static void tune(TestGame game, BlockPos link, Direction face, Item item) {
        game.hold(new ItemStack(item));
        game.rightClick(link, face);
    }

    private static int tracePower(TestGame game, BlockPos pos) {
        // Returns 0 when the position holds no trace block entity, so a missing trace reads as
        // unpowered.
        return game.level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity dust ? dust.power(SignalChannel.RED) : 0;
    }
}
