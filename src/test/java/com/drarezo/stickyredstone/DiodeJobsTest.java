/*
 * Drives a TestGame through clicks and ticks to check repeaters and comparators placed on the east
 * face of a stone wall: how they are placed, cycled and broken, the dust traces they keep in their
 * own space, and how their state survives a reload or reaches the client. The constants fix one
 * wall and the space east of it, and wallDiode builds the starting scene that most tests then
 * extend. The traces helper reads a diode's traces by casting its block entity to
 * MountedTraceCarrier, so it only works on a space whose block entity implements that interface.
 */
package com.drarezo.stickyredstone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarezo.stickyredstone.block.entity.MountedComparatorBlockEntity;
import com.drarezo.stickyredstone.block.entity.MountedTraceCarrier;
import com.drarezo.stickyredstone.block.entity.MountedTraceData;
import com.drarezo.stickyredstone.registry.ModBlocks;
import com.drarezo.stickyredstone.signal.DiodeSignals;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.entity.ComparatorBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.properties.ComparatorMode;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** J9 to J12 and J15: repeaters and comparators on walls, the traces they hold, and old comparators upgraded. */
class DiodeJobsTest {
    // A wall block and the space east of it where wall diodes go.
    static final BlockPos WALL = new BlockPos(0, 64, 0);
    /**
     * SPACE is the one cell that holds both the diode and any trace on its floor; tests put a
     * block at SPACE.below() when a trace needs a floor.
     */
    static final BlockPos SPACE = WALL.east();
    // Points on the wall's east face: a click there sends the diode's output up, or north.
    static final Vec3 TOP = new Vec3(1, 0.9, 0.5);
    /**
     * x = 1 puts each click on the east face itself; TOP sits near that face's top edge and
     * NORTH_EDGE near its north edge.
     */
    static final Vec3 NORTH_EDGE = new Vec3(1, 0.5, 0.1);
    // A point on the floor under SPACE that is clear of a wall diode's body.
    static final Vec3 FLOOR_CLEAR = new Vec3(0.75, 1, 0.5);

    /** Puts a stone wall at WALL and the diode item's block on it, clicked at that point; SPACE gets the diode. */
    static TestGame wallDiode(Item item, Vec3 point) {
        // The diode is placed through a click rather than set directly, so the placement code
        // picks the block and its facing from the clicked point.
        TestGame game = TestGame.create().set(WALL, Blocks.STONE);
        game.hold(new ItemStack(item));
        game.rightClick(WALL, Direction.EAST, point);
        // With an empty hand, later right-clicks on the diode act as plain interactions, such as
        // cycling a delay or a mode, instead of placing another item.
        game.hold(ItemStack.EMPTY);
        return game;
    }

    static MountedTraceData traces(TestGame game, BlockPos pos) {
        // If no block entity exists at pos, the cast passes on null and the call then throws a
        // NullPointerException; a block entity of another kind throws a ClassCastException.
        return ((MountedTraceCarrier) game.level.getBlockEntity(pos)).chromaticRedstone$traces();
    }

    @Test
    void wallRepeaterCyclesItsDelayFollowsItsInputAndGivesARepeaterBack() {
        // The second stone block holds wall dust whose trace sits in SPACE.above(), where this
        // repeater's upward output is read.
        TestGame game = TestGame.create().set(WALL, Blocks.STONE).set(WALL.above(), Blocks.STONE);
        // hold returns the stack in the hand, so its count shows what the placement spent.
        ItemStack repeaters = game.hold(new ItemStack(Items.REPEATER, 2));
        game.rightClick(WALL, Direction.EAST, TOP);
        assertEquals(ModBlocks.VERTICAL_REPEATER.get(), game.get(SPACE).getBlock());
        assertEquals(Direction.DOWN, DiodeSignals.inputDirection(game.get(SPACE)));
        // One of the two repeaters was spent on the placement.
        assertEquals(1, repeaters.getCount());
        game.hold(new ItemStack(Items.REDSTONE));
        game.rightClick(WALL.above(), Direction.EAST);
        game.hold(ItemStack.EMPTY);

        // An empty-hand click moves the delay from its starting value of 1 to 2.
        game.rightClick(SPACE, Direction.EAST);
        assertEquals(2, game.get(SPACE).getValue(RepeaterBlock.DELAY));
        // At delay 2 the repeater waits four ticks, two per step: after three ticks the output is
        // still 0, and the fourth tick brings it to 15.
        game.set(SPACE.below(), Blocks.REDSTONE_BLOCK).tick(3);
        assertEquals(0, game.power(SPACE.above(), Direction.WEST));
        game.tick(1);
        assertEquals(15, game.power(SPACE.above(), Direction.WEST));

        // Breaking by hand removes the block and drops the vanilla repeater item.
        game.leftClick(SPACE, Direction.EAST);
        assertEquals(Blocks.AIR, game.get(SPACE).getBlock());
        assertEquals("[1 minecraft:repeater]", game.drops().toString());
    }

    @Test
    void wallComparatorReadsAHoppersFillTogglesItsModeAndGivesAComparatorBack() {
        // The click at NORTH_EDGE turns the comparator's output north, toward the dust on
        // WALL.north(), and its rear south, where the hopper goes.
        TestGame game = wallDiode(Items.COMPARATOR, NORTH_EDGE).set(WALL.north(), Blocks.STONE)
                .set(SPACE.south(), Blocks.HOPPER);
        game.hold(new ItemStack(Items.REDSTONE));
        game.rightClick(WALL.north(), Direction.EAST);
        game.hold(ItemStack.EMPTY);
        assertEquals(ModBlocks.VERTICAL_COMPARATOR.get(), game.get(SPACE).getBlock());
        ComparatorBlockEntity comparator =
                assertInstanceOf(MountedComparatorBlockEntity.class, game.level.getBlockEntity(SPACE));

        // 64 of 320 items: a fifth full.
        ((HopperBlockEntity) game.level.getBlockEntity(SPACE.south())).setItem(0, new ItemStack(Items.REDSTONE, 64));
        // One full stack in one of the hopper's five slots makes it 0.2 full, and the comparator
        // reads floor(0.2 × 14) + 1 = 3 for a container that is not empty.
        game.tick(2);
        assertEquals(3, comparator.getOutputSignal());
        // The same 3 reaches the wall dust north of the comparator.
        assertEquals(3, game.power(SPACE.north(), Direction.WEST));

        // An empty-hand click switches the mode from compare to subtract.
        game.rightClick(SPACE, Direction.EAST);
        assertEquals(ComparatorMode.SUBTRACT, game.get(SPACE).getValue(ComparatorBlock.MODE));
        game.leftClick(SPACE, Direction.EAST);
        assertEquals("[1 minecraft:comparator]", game.drops().toString());
    }

    @Test
    void dustOnAFreeFaceOfADiodeSpaceIsKeptAsATraceThatCarriesPower() {
        TestGame game = wallDiode(Items.REPEATER, TOP);
        // Stone under SPACE and one block either side along z gives a floor both for a trace
        // inside the diode's space and for the wire north of it.
        for (int z = -1; z <= 1; z++) game.set(SPACE.below().offset(0, 0, z), Blocks.STONE);
        game.hold(new ItemStack(Items.REDSTONE, 2));
        // Dust placed on the floor at FLOOR_CLEAR lands in the space the repeater fills, and is
        // kept there as a DOWN trace instead of replacing the repeater.
        game.rightClick(SPACE.below(), Direction.UP, FLOOR_CLEAR);
        game.rightClick(SPACE.below().north(), Direction.UP);
        assertEquals(ModBlocks.VERTICAL_REPEATER.get(), game.get(SPACE).getBlock());
        assertEquals(Set.of(Direction.DOWN), traces(game, SPACE).faces().directions());

        // The redstone block sits south of SPACE, beside the repeater and not at its input below,
        // so the 15 read in SPACE comes through the trace, and the floor wire north of it gets one
        // less: 14.
        game.set(SPACE.south(), Blocks.REDSTONE_BLOCK);
        assertEquals(15, game.power(SPACE, Direction.DOWN));
        assertEquals(14, game.power(SPACE.north(), Direction.DOWN));
    }

    @Test
    void aDiodePlacedOnDustKeepsItAsATrace() {
        TestGame game = TestGame.create().set(WALL, Blocks.STONE).set(SPACE.below(), Blocks.STONE);
        // With the redstone block already beside it, the floor dust in SPACE is powered at 15
        // before any diode arrives.
        game.set(SPACE.south(), Blocks.REDSTONE_BLOCK).hold(new ItemStack(Items.REDSTONE));
        game.rightClick(SPACE.below(), Direction.UP);
        assertEquals(Blocks.REDSTONE_WIRE, game.get(SPACE).getBlock());
        game.hold(new ItemStack(Items.COMPARATOR));
        // Placing the comparator into the occupied space turns the existing dust into a DOWN trace
        // of the comparator, and the trace keeps its 15.
        game.rightClick(WALL, Direction.EAST, TOP);
        assertEquals(ModBlocks.VERTICAL_COMPARATOR.get(), game.get(SPACE).getBlock());
        assertEquals(Set.of(Direction.DOWN), traces(game, SPACE).faces().directions());
        assertEquals(15, game.power(SPACE, Direction.DOWN));
    }

    @Test
    void aimingAtATraceBreaksItAloneAndBreakingTheDiodeLeavesItsTracesAsDust() {
        // Three redstone are held for three traces placed in turn in SPACE; each one is then
        // removed in a different way.
        TestGame game = wallDiode(Items.REPEATER, TOP).set(SPACE.below(), Blocks.STONE);
        game.hold(new ItemStack(Items.REDSTONE, 3));
        game.rightClick(SPACE.below(), Direction.UP, FLOOR_CLEAR);
        // Aiming at the floor's top face at FLOOR_CLEAR hits the trace, so only the trace breaks:
        // the repeater stays and one redstone drops.
        game.leftClick(SPACE, Direction.UP, FLOOR_CLEAR);
        assertEquals(ModBlocks.VERTICAL_REPEATER.get(), game.get(SPACE).getBlock());
        assertTrue(traces(game, SPACE).isEmpty());
        assertEquals("[1 minecraft:redstone]", game.drops().toString());

        // Aimed near the floor's plane on the space's east side, not the face right behind the trace.
        game.tick(10).rightClick(SPACE.below(), Direction.UP, FLOOR_CLEAR);
        // This second break also drops a redstone, which the final drop list counts.
        game.tick(10).leftClick(SPACE, Direction.EAST, new Vec3(1, 0.03, 0.5));
        assertEquals(ModBlocks.VERTICAL_REPEATER.get(), game.get(SPACE).getBlock());
        assertTrue(traces(game, SPACE).isEmpty());

        game.tick(10).rightClick(SPACE.below(), Direction.UP, FLOOR_CLEAR);
        // A plain hit on the east face breaks the repeater itself, and its trace is left behind as
        // vertical wire on the floor face; so this third redstone is not dropped, and the list
        // ends with two redstone and one repeater.
        game.leftClick(SPACE, Direction.EAST);
        assertEquals(Set.of(Direction.DOWN), DustJobsTest.supports(game, SPACE));
        assertEquals("[1 minecraft:redstone, 1 minecraft:redstone, 1 minecraft:repeater]", game.drops().toString());
    }

    @Test
    void aPulsePendingInAWallRepeaterSavedUnderTheOlderKeyStillComesOutAfterAReopen() {
        TestGame game = wallDiode(Items.REPEATER, TOP).set(WALL.above(), Blocks.STONE);
        game.hold(new ItemStack(Items.REDSTONE));
        game.rightClick(WALL.above(), Direction.EAST);
        // Setting the redstone block and then air under SPACE gives the repeater a momentary
        // input, leaving a pulse pending that has not reached the output when the chunks are
        // saved.
        game.set(SPACE.below(), Blocks.REDSTONE_BLOCK).set(SPACE.below(), Blocks.AIR);
        game.server.saveAllChunks();
        // Earlier versions kept a pending signal under "Pending". A real save keeps the repeater's scheduled tick too;
        // the stand-in does not, so it is scheduled again after the reopen.
        CompoundTag saved = game.files.get(Level.OVERWORLD).get("sticky_redstone_diode_signals").getCompound("data");
        // The loop rebuilds the saved "Pending" list so that each entry keeps its "Pos" but
        // carries its signal under the key "Pending" instead of "Signal", checking that the loader
        // reads that layout as well.
        ListTag older = new ListTag();
        for (Tag raw : saved.getList("Pending", Tag.TAG_COMPOUND)) {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Pos", ((CompoundTag) raw).getLong("Pos"));
            entry.putInt("Pending", ((CompoundTag) raw).getInt("Signal"));
            older.add(entry);
        }
        saved.put("Pending", older);
        // The test relies on reload reading the edited tag back from game.files.
        TestGame reopened = game.reload();
        // Two ticks is the repeater's delay at its first setting, so once the scheduled tick runs
        // the restored pending signal drives the output to 15.
        reopened.level.scheduleTick(SPACE, reopened.get(SPACE).getBlock(), 2);
        reopened.tick(2);
        assertEquals(15, reopened.power(SPACE.above(), Direction.WEST));
    }

    @Test
    void theLastTraceOfAWallComparatorStaysGoneAfterAReopen() {
        TestGame game = wallDiode(Items.COMPARATOR, NORTH_EDGE).set(SPACE.below(), Blocks.STONE);
        game.hold(new ItemStack(Items.REDSTONE));
        game.rightClick(SPACE.below(), Direction.UP, FLOOR_CLEAR);
        // The trace is saved and reloaded before it is broken, so the break acts on a block entity
        // rebuilt from saved data.
        TestGame reopened = game.reload();
        reopened.leftClick(SPACE, Direction.UP, FLOOR_CLEAR);
        assertEquals("[1 minecraft:redstone]", reopened.drops().toString());
        // A second reload shows that the removal itself was saved, not just applied in memory.
        assertTrue(traces(reopened.reload(), SPACE).isEmpty());
    }

    @Test
    void theClientsViewOfAWallRepeatersTracesFollowsTheServer() {
        TestGame game = wallDiode(Items.REPEATER, TOP).set(SPACE.below(), Blocks.STONE);
        game.hold(new ItemStack(Items.REDSTONE));
        game.rightClick(SPACE.below(), Direction.UP, FLOOR_CLEAR);
        // The client's block entity is fetched once and kept, so both checks read the same object,
        // and the trace's placement and its removal both reach it.
        MountedTraceCarrier client = (MountedTraceCarrier) game.clientLevel.getBlockEntity(SPACE);
        assertEquals(Set.of(Direction.DOWN), client.chromaticRedstone$traces().faces().directions());
        game.leftClick(SPACE, Direction.UP, FLOOR_CLEAR);
        assertTrue(client.chromaticRedstone$traces().isEmpty());
    }

    @Test
    void aComparatorSavedWithAVanillaBlockEntityGetsAMountedOneWhenItsChunkLoads() {
        TestGame game = wallDiode(Items.COMPARATOR, NORTH_EDGE).set(SPACE.below(), Blocks.STONE);
        game.hold(new ItemStack(Items.REDSTONE));
        game.rightClick(SPACE.below(), Direction.UP, FLOOR_CLEAR);
        // The redstone block south of SPACE feeds the comparator's rear, giving an output of 15
        // before the swap.
        game.set(SPACE.south(), Blocks.REDSTONE_BLOCK).tick(2);
        // Earlier versions of the mod kept a wall comparator's output and traces in vanilla's block entity.
        ComparatorBlockEntity vanilla = new ComparatorBlockEntity(SPACE, game.get(SPACE));
        // The mounted entity's saved tag is loaded into a plain ComparatorBlockEntity, which then
        // replaces it at SPACE; the plain entity reads the output of 15 from that tag.
        vanilla.loadWithComponents(game.level.getBlockEntity(SPACE).saveWithoutMetadata(game.level.registryAccess()),
                game.level.registryAccess());
        game.level.setBlockEntity(vanilla);
        assertEquals(15, vanilla.getOutputSignal());

        // Loading the chunk replaces the plain entity with a MountedComparatorBlockEntity that
        // keeps the output, the DOWN trace and the trace's power.
        TestGame reopened = game.reload();
        ComparatorBlockEntity loaded =
                assertInstanceOf(MountedComparatorBlockEntity.class, reopened.level.getBlockEntity(SPACE));
        assertEquals(15, loaded.getOutputSignal());
        assertEquals(Set.of(Direction.DOWN), traces(reopened, SPACE).faces().directions());
        assertEquals(15, reopened.power(SPACE, Direction.DOWN));
    }
}
