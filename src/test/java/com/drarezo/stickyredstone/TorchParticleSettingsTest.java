/*
 * Tests the torch that hangs under a ceiling, the dust particles a powered trace gives off on the
 * client, and the three features settings, each on a fresh TestGame driven by clicks and ticks.
 * Helpers build the common setups: a torch hung under stone at CEILING, and a wall trace against a
 * redstone block at the WALL and DUST positions shared from DustJobsTest. Other helpers read back
 * the torch's lit flag, the dust effects a level recorded, and whether a coordinate lies within
 * part of a block. withSetting edits the config file on disk and reloads it around a body, then
 * restores it, so every other test runs with the settings on. Particle tests clear a level's
 * effects list before ticking, so only that tick's output is counted.
 */
package com.drarezo.stickyredstone;

import static com.drarezo.stickyredstone.DustJobsTest.DUST;
import static com.drarezo.stickyredstone.DustJobsTest.WALL;
import static com.drarezo.stickyredstone.DustJobsTest.supports;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarezo.stickyredstone.config.ChromaticConfig;
import com.drarezo.stickyredstone.registry.ModBlocks;
import com.drarezo.stickyredstone.signal.ChannelMask;
import com.drarezo.stickyredstone.signal.SignalChannel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.state.properties.AttachFace;
import org.joml.Vector3f;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/** J13 upside-down torch, J14 powered-dust particles, J16 settings: one test a job, then the rules they rest on. */
class TorchParticleSettingsTest {
    // A stone ceiling and the space under it where the torch hangs.
    static final BlockPos CEILING = new BlockPos(0, 66, 0);
    /**
     * The space directly under the ceiling. The hanging torch is placed here, and so is the dust
     * that the ceiling tests place.
     */
    static final BlockPos TORCH = CEILING.below();

    /** A survival player hangs a redstone torch under a stone ceiling. */
    static TestGame ceilingTorch() {
        // Clicking the ceiling's DOWN face places the held item in TORCH, the space below it.
        TestGame game = TestGame.create().set(CEILING, Blocks.STONE);
        game.hold(new ItemStack(Items.REDSTONE_TORCH));
        game.rightClick(CEILING, Direction.DOWN);
        // The hand is emptied so that later right-clicks, such as on a lever, act with an empty
        // hand.
        game.hold(ItemStack.EMPTY);
        return game;
    }

    /** A wall trace against a redstone block, so it carries full power. */
    static TestGame poweredWallTrace() {
        // The redstone block gives the trace full power from its wall, so it reads 15 on that
        // side.
        TestGame game = TestGame.create().set(WALL, Blocks.REDSTONE_BLOCK);
        game.hold(new ItemStack(Items.REDSTONE));
        // Clicking the wall's EAST face places the trace at DUST, supported on its WEST side,
        // against the wall.
        game.rightClick(WALL, Direction.EAST);
        return game;
    }

    /** The dust particles the level was given, in order. */
    static List<Level.Effect> dustParticles(Level level) {
        // Only DustParticleOptions effects are kept, in the order the level received them, so any
        // other particles from the tick are not counted.
        return level.effects.stream().filter(effect -> effect.type() instanceof DustParticleOptions).toList();
    }

    static boolean isLit(TestGame game) {
        // Reads LIT from whatever block is at TORCH, so callers need a torch to be there.
        return game.get(TORCH).getValue(RedstoneTorchBlock.LIT);
    }

    static boolean inside(double value, int block, double from, double to) {
        // Both ends are inclusive. With block 5, from 0.2 and to 0.8, values from 5.2 through 5.8
        // pass.
        return value >= block + from && value <= block + to;
    }

    /** Sets one features.* line of config/sticky_redstone-common.toml, has the loader read it again, runs body, then restores it. */
    static void withSetting(String key, boolean value, Runnable body) throws IOException {
        // Makes sure the loader has booted before its configs are reloaded. Calls after the first
        // return at once.
        TestGame.boot();
        Path file = TestGame.RUN_DIR.resolve("config").resolve(ChromaticConfig.FILE_NAME);
        String saved = Files.readString(file);
        // The line must currently read true. If it is missing or already false, the test fails
        // here, with the whole file as the message, before anything is written.
        assertTrue(saved.contains(key + " = true"), saved);
        // For example, "verticalRedstone = true" becomes "verticalRedstone = false".
        Files.writeString(file, saved.replace(key + " = true", key + " = " + value));
        try {
            // After the reload, ChromaticConfig reports the edited value, as the assertion in
            // verticalRedstoneOffLeavesTheWallClickToVanilla shows.
            standin.Loader.reloadConfigs();
            body.run();
        } finally {
            Files.writeString(file, saved);
            standin.Loader.reloadConfigs();
        }
    }

    // ---- One test a job ----

    @Test
    void redstoneTorchHangsLitFromTheCeilingAndDropsARedstoneTorch() {
        TestGame game = TestGame.create().set(CEILING, Blocks.STONE);
        // The player holds three torches. Placing one in survival leaves two.
        ItemStack torches = game.hold(new ItemStack(Items.REDSTONE_TORCH, 3));
        game.rightClick(CEILING, Direction.DOWN);
        assertEquals(ModBlocks.UPSIDE_DOWN_REDSTONE_TORCH.get(), game.get(TORCH).getBlock());
        assertTrue(isLit(game));
        assertEquals(2, torches.getCount());

        game.hold(ItemStack.EMPTY);
        // The torch is broken with an empty hand in survival, and it drops a vanilla redstone
        // torch item.
        game.leftClick(TORCH, Direction.EAST);
        assertEquals(Blocks.AIR, game.get(TORCH).getBlock());
        assertEquals("[1 minecraft:redstone_torch]", game.drops().toString());
    }

    @Test
    void poweredWallTraceGivesOffDustParticlesOnTheClient() {
        TestGame game = poweredWallTrace();
        // WEST is the trace's support side, against the redstone block.
        assertEquals(15, game.power(DUST, Direction.WEST));
        // Clearing here means only the particles from the next tick are counted.
        game.clientLevel.effects.clear();
        game.tick(1);

        List<Level.Effect> particles = dustParticles(game.clientLevel);
        // The trace gives off two dust particles per client tick.
        assertEquals(2, particles.size());
        // The mask's colour for the red bit is split into bytes (bits 16 to 23 for red, 8 to 15
        // for green, 0 to 7 for blue), and each is divided by 255 to match the particle's 0 to 1
        // colour.
        int red = ChannelMask.colorForBits(SignalChannel.RED.bit());
        Vector3f color = new Vector3f(((red >> 16) & 255) / 255f, ((red >> 8) & 255) / 255f, (red & 255) / 255f);
        for (Level.Effect particle : particles) {
            assertEquals(color, ((DustParticleOptions) particle.type()).getColor());
            // On the wall side of the trace's space (the wall is west of it).
            assertEquals(DUST.getX() + 0.08, particle.x(), 1.0E-9);
            // The particles are spread across the middle of the wall face, from 0.2 to 0.8 along y
            // and z.
            assertTrue(inside(particle.y(), DUST.getY(), 0.2, 0.8) && inside(particle.z(), DUST.getZ(), 0.2, 0.8));
        }
        // The server level records none. Only the client's animation tick makes these particles.
        assertEquals(List.of(), dustParticles(game.level));
    }

    @Test
    void verticalRedstoneOffLeavesTheWallClickToVanilla() throws IOException {
        // The stone under DUST gives vanilla's floor wire something to stand on when it handles
        // the click.
        TestGame game = TestGame.create().set(WALL, Blocks.STONE).set(DUST.below(), Blocks.STONE);
        ItemStack redstone = game.hold(new ItemStack(Items.REDSTONE, 5));
        withSetting("verticalRedstone", false, () -> {
            assertFalse(ChromaticConfig.verticalRedstoneEnabled());
            game.rightClick(WALL, Direction.EAST);
        });
        // Vanilla's use placed floor wire in that space instead of a trace on the wall.
        assertEquals(Blocks.REDSTONE_WIRE, game.get(DUST).getBlock());
        // One redstone was used, taking the stack from five to four.
        assertEquals(4, redstone.getCount());
        // Once withSetting has restored the file, the setting reads true again.
        assertTrue(ChromaticConfig.verticalRedstoneEnabled());
    }

    // ---- J13: the upside-down torch ----

    @Nested
    class CeilingTorch {
        @Test
        void goesOutTwoTicksAfterTheBlockAboveIsPoweredAndBackOn() {
            TestGame game = ceilingTorch();
            BlockPos lever = CEILING.above();
            // A floor lever on top of the ceiling block, so that switching it powers the block the
            // torch hangs from.
            game.set(lever, Blocks.LEVER.defaultBlockState().setValue(LeverBlock.FACE, AttachFace.FLOOR));
            game.rightClick(lever, Direction.UP);
            assertTrue(game.get(lever).getValue(LeverBlock.POWERED));
            // The torch does not react at once: it is still lit just after the lever turns on.
            assertTrue(isLit(game));
            // After two ticks it has gone out. The same delay applies when it comes back on below.
            game.tick(2);
            assertFalse(isLit(game));

            game.rightClick(lever, Direction.UP);
            assertFalse(isLit(game));
            game.tick(2);
            assertTrue(isLit(game));
        }

        @Test
        void stronglyPowersTheBlockBelowAndOnlyWeaklyItsSides() {
            TestGame game = ceilingTorch();
            BlockPos below = TORCH.below();
            BlockPos side = TORCH.west();
            // Stone is placed under the torch and beside it to the west, to tell strong power from
            // weak.
            game.set(below, Blocks.STONE).set(side, Blocks.STONE);
            BlockPos besideBelow = below.east();
            BlockPos besideTorch = TORCH.south();
            BlockPos besideSide = side.west();
            // Each wire spot needs stone under it before wire can be placed there.
            for (BlockPos wire : List.of(besideBelow, besideTorch, besideSide)) game.set(wire.below(), Blocks.STONE);
            game.hold(new ItemStack(Items.REDSTONE, 4));
            // CEILING.above() is clicked on CEILING itself, so it needs no extra stone.
            for (BlockPos wire : List.of(besideBelow, besideTorch, besideSide, CEILING.above())) {
                game.rightClick(wire.below(), Direction.UP);
                assertEquals(Blocks.REDSTONE_WIRE, game.get(wire).getBlock());
            }
            // Four ticks give the wires time to update after each placement.
            game.tick(4);
            assertTrue(isLit(game));
            assertEquals(15, game.power(besideBelow, Direction.DOWN), "wire beside the strongly powered block below");
            assertEquals(15, game.power(besideTorch, Direction.DOWN), "wire right beside the torch");
            // The torch powers its side block only weakly, and weak power does not reach wire
            // through a block, so this wire reads 0.
            assertEquals(0, game.power(besideSide, Direction.DOWN), "wire beside the weakly powered block at its side");
            assertEquals(0, game.power(CEILING.above(), Direction.DOWN), "wire on the ceiling it hangs from");
        }

        @Test
        void unlitTorchPowersNothing() {
            TestGame game = ceilingTorch();
            BlockPos below = TORCH.below();
            // The wire goes on this stone, into the space right under the torch, where it reads
            // the torch's own power.
            game.set(below.below(), Blocks.STONE);
            game.hold(new ItemStack(Items.REDSTONE));
            game.rightClick(below.below(), Direction.UP);
            assertEquals(15, game.power(below, Direction.DOWN));

            // Turning the ceiling into a redstone block powers the block the torch hangs from, so
            // two ticks later the torch is out.
            game.set(CEILING, Blocks.REDSTONE_BLOCK).tick(2);
            assertFalse(isLit(game));
            assertEquals(0, game.power(below, Direction.DOWN));
        }
    }

    // ---- J14: particles ----

    @Nested
    class Particles {
        @Test
        void unpoweredTraceGivesNone() {
            TestGame game = TestGame.create().set(WALL, Blocks.STONE);
            game.hold(new ItemStack(Items.REDSTONE));
            game.rightClick(WALL, Direction.EAST);
            // The stone wall gives the trace its one support, on the WEST side, but no power.
            assertEquals(Set.of(Direction.WEST), supports(game, DUST));
            game.tick(3);
            // Nothing was cleared, so this also shows that placing the trace and ticking three
            // times recorded no dust particles.
            assertEquals(List.of(), dustParticles(game.clientLevel));
        }

        @Test
        void ceilingTraceSparklesAtItsCeilingSide() {
            TestGame game = TestGame.create().set(CEILING, Blocks.REDSTONE_BLOCK);
            game.hold(new ItemStack(Items.REDSTONE));
            // A trace placed under a redstone ceiling hangs in TORCH, supported on its UP side.
            game.rightClick(CEILING, Direction.DOWN);
            game.clientLevel.effects.clear();
            game.tick(1);
            List<Level.Effect> particles = dustParticles(game.clientLevel);
            assertEquals(2, particles.size());
            // 0.92 is 0.08 below the ceiling face, the same distance the wall trace's particles
            // keep from their wall.
            for (Level.Effect particle : particles) assertEquals(TORCH.getY() + 0.92, particle.y(), 1.0E-9);
        }

        @Test
        void litCeilingTorchSparklesAtItsTipAndAnUnlitOneDoesNot() {
            TestGame game = ceilingTorch();
            game.clientLevel.effects.clear();
            game.tick(1);
            List<Level.Effect> particles = dustParticles(game.clientLevel);
            // A lit hanging torch gives off one dust particle per tick.
            assertEquals(1, particles.size());
            Level.Effect tip = particles.getFirst();
            // The tip sits low in the block, from 0.22 to 0.34 up, and near the centre, within
            // 0.41 to 0.59 in x and z, because the torch hangs with its tip down.
            assertTrue(inside(tip.y(), TORCH.getY(), 0.22, 0.34) && inside(tip.x(), TORCH.getX(), 0.41, 0.59)
                    && inside(tip.z(), TORCH.getZ(), 0.41, 0.59), tip.toString());
            assertEquals(0.8f, ((DustParticleOptions) tip.type()).getScale());

            // Powering the ceiling puts the torch out, and after that ticking gives no particles.
            game.set(CEILING, Blocks.REDSTONE_BLOCK).tick(2);
            assertFalse(isLit(game));
            game.clientLevel.effects.clear();
            game.tick(1);
            assertEquals(List.of(), dustParticles(game.clientLevel));
        }
    }

    // ---- J16: settings ----

    @Nested
    class Settings {
        @Test
        void ceilingRedstoneOffPlacesNoCeilingDustTorchOrDiode() throws IOException {
            TestGame game = TestGame.create().set(CEILING, Blocks.STONE);
            withSetting("ceilingRedstone", false, () -> {
                // With the setting off, none of these four items may place anything under the
                // ceiling.
                for (ItemStack held : List.of(new ItemStack(Items.REDSTONE), new ItemStack(Items.REDSTONE_TORCH),
                        new ItemStack(Items.REPEATER), new ItemStack(Items.COMPARATOR))) {
                    game.hold(held);
                    game.rightClick(CEILING, Direction.DOWN);
                    assertEquals(Blocks.AIR, game.get(TORCH).getBlock(), held.toString());
                    // The held stack of one is not used up, because nothing was placed.
                    assertEquals(1, held.getCount());
                }
                // With a floor under that space, vanilla's use goes on: a standing torch.
                game.set(TORCH.below(), Blocks.STONE);
                game.hold(new ItemStack(Items.REDSTONE_TORCH));
                game.rightClick(CEILING, Direction.DOWN);
                assertEquals(Blocks.REDSTONE_TORCH, game.get(TORCH).getBlock());
            });
            // With the setting restored, the standing torch is cleared, and the same click places
            // the hanging torch again.
            game.set(TORCH, Blocks.AIR).hold(new ItemStack(Items.REDSTONE_TORCH));
            game.rightClick(CEILING, Direction.DOWN);
            assertEquals(ModBlocks.UPSIDE_DOWN_REDSTONE_TORCH.get(), game.get(TORCH).getBlock());
        }

        @Test
        void verticalRedstoneOffStillAllowsCeilingDust() throws IOException {
            TestGame game = TestGame.create().set(CEILING, Blocks.STONE);
            withSetting("verticalRedstone", false, () -> {
                game.hold(new ItemStack(Items.REDSTONE));
                game.rightClick(CEILING, Direction.DOWN);
            });
            // The trace at TORCH is supported only on its UP side, by the ceiling, so turning off
            // vertical redstone still leaves ceiling dust allowed.
            assertEquals(Set.of(Direction.UP), supports(game, TORCH));
        }

        @Test
        void poweredDustParticlesOffShowsNoneUntilTurnedBackOn() throws IOException {
            TestGame game = poweredWallTrace();
            withSetting("poweredDustParticles", false, () -> {
                game.clientLevel.effects.clear();
                // The effects list was cleared just before, and three ticks with the setting off
                // add no dust.
                game.tick(3);
                assertEquals(List.of(), dustParticles(game.clientLevel));
            });
            // Nothing was added while the setting was off, so one tick after it is restored gives
            // the usual two particles.
            game.tick(1);
            assertEquals(2, dustParticles(game.clientLevel).size());
        }
    }
}
