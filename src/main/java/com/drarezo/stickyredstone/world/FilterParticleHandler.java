/*
 * Every ten server ticks, draws colored dust particles on blocks that carry component filters, but
 * only in loaded chunks within 48 blocks of a player. serverTick gathers those chunks through
 * nearbyChunks and passes each stored filter to process. process drops a filter whose block has
 * changed; otherwise it hands each endpoint's channel mask to particle, which turns the mask into
 * a color and a spawn point. The one piece of shared state is the level's FilterSavedData, which
 * process can shrink during the walk.
 */
package com.drarezo.stickyredstone.world;

import com.drarezo.stickyredstone.config.ChromaticConfig;
import com.drarezo.stickyredstone.filter.ComponentFilter;
import com.drarezo.stickyredstone.filter.FilterEndpoint;
import com.drarezo.stickyredstone.filter.FilterManager;
import com.drarezo.stickyredstone.filter.FilterSavedData;
import com.drarezo.stickyredstone.network.FilterNetwork;
import com.drarezo.stickyredstone.signal.ChannelMask;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

public final class FilterParticleHandler {
    /**
     * Horizontal reach in blocks around each player; nearbyChunks turns it into a square of chunk
     * columns.
     */
    private static final int PARTICLE_RADIUS = 48;

    private FilterParticleHandler() {
    }

    public static void serverTick(ServerTickEvent.Post event) {
        if (!ChromaticConfig.componentFiltersEnabled() || !ChromaticConfig.persistentFilterParticlesEnabled()) {
            return;
        }
        // Runs one pass in every ten ticks, which is twice a second at the normal 20 ticks per
        // second.
        if (event.getServer().getTickCount() % 10 != 0) {
            return;
        }
        for (ServerLevel level : event.getServer().getAllLevels()) {
            // A level with no players would give nearbyChunks an empty set anyway, so skipping it
            // avoids the saved-data lookup.
            if (level.players().isEmpty()) {
                continue;
            }
            FilterSavedData data = FilterSavedData.get(level);
            for (long packedChunk : nearbyChunks(level)) {
                int chunkX = ChunkPos.getX(packedChunk);
                int chunkZ = ChunkPos.getZ(packedChunk);
                // Filters in unloaded chunks are neither drawn nor removed by the block check in
                // process.
                if (!level.hasChunk(chunkX, chunkZ)) {
                    continue;
                }
                data.forEachInChunk(new ChunkPos(packedChunk), (packedPos, filter) -> process(level, data, packedPos, filter));
            }
        }
    }

    /**
     * Player chunk squares are merged into one set, so chunks shared by nearby players are visited
     * once. Example: a player at x = 10 spans blocks -38..58, which gives chunk columns -3..3, so
     * seven columns.
     */
    private static Set<Long> nearbyChunks(ServerLevel level) {
        Set<Long> chunks = new HashSet<>();
        level.players().forEach(player -> {
            int minX = SectionPos.blockToSectionCoord(Mth.floor(player.getX() - PARTICLE_RADIUS));
            int maxX = SectionPos.blockToSectionCoord(Mth.floor(player.getX() + PARTICLE_RADIUS));
            int minZ = SectionPos.blockToSectionCoord(Mth.floor(player.getZ() - PARTICLE_RADIUS));
            int maxZ = SectionPos.blockToSectionCoord(Mth.floor(player.getZ() + PARTICLE_RADIUS));
            for (int chunkX = minX; chunkX <= maxX; chunkX++) {
                for (int chunkZ = minZ; chunkZ <= maxZ; chunkZ++) {
                    chunks.add(ChunkPos.asLong(chunkX, chunkZ));
                }
            }
        });
        return chunks;
    }

    private static void process(ServerLevel level, FilterSavedData data, long packedPos, ComponentFilter filter) {
        BlockPos pos = BlockPos.of(packedPos);
        BlockState state = level.getBlockState(pos);
        String currentBlock = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        // While a piston or sticky piston is extending or retracting, its block is briefly a
        // moving piston, so its filter must survive.
        boolean movingPiston = state.is(Blocks.MOVING_PISTON)
                && (filter.blockId().equals("minecraft:piston") || filter.blockId().equals("minecraft:sticky_piston"));
        if (!currentBlock.equals(filter.blockId()) && !movingPiston) {
            // The network is told only when an entry was actually removed, but the block owner is
            // cleared either way.
            if (data.remove(pos)) {
                FilterNetwork.removed(level, pos);
            }
            data.removeBlockOwner(pos);
            return;
        }
        // Masks are stored as bytes; unsigned conversion keeps a high bit from turning into a
        // negative value before the range check in particle.
        if (state.getBlock() instanceof RepeaterBlock) {
            particle(level, pos, state, FilterEndpoint.INPUT, Byte.toUnsignedInt(filter.inputMask()));
            particle(level, pos, state, FilterEndpoint.OUTPUT, Byte.toUnsignedInt(filter.outputMask()));
        } else if (state.getBlock() instanceof ComparatorBlock) {
            particle(level, pos, state, FilterEndpoint.INPUT, Byte.toUnsignedInt(filter.inputMask()));
            particle(level, pos, state, FilterEndpoint.LEFT, Byte.toUnsignedInt(filter.leftMask()));
            particle(level, pos, state, FilterEndpoint.RIGHT, Byte.toUnsignedInt(filter.rightMask()));
            particle(level, pos, state, FilterEndpoint.OUTPUT, Byte.toUnsignedInt(filter.outputMask()));
        } else {
            // Other blocks get one particle set, taken from the output mask if FilterManager
            // counts the state as a source and from the input mask otherwise.
            FilterEndpoint endpoint = FilterManager.isSource(state) ? FilterEndpoint.OUTPUT : FilterEndpoint.INPUT;
            particle(level, pos, state, endpoint, filter.mask(endpoint));
        }
    }

    private static void particle(ServerLevel level, BlockPos pos, BlockState state, FilterEndpoint endpoint, int bits) {
        // Only the three low channel bits are shown; a zero mask, meaning no channels, or any
        // higher bit produces nothing.
        if (bits < 1 || bits > 7) {
            return;
        }
        // Splits packed RGB into 0..1 floats, so 0xFF8000 becomes (1.0, about 0.502, 0.0), drawn
        // at dust scale 0.8.
        int color = ChannelMask.byBits(bits).displayColor(bits);
        DustParticleOptions options = new DustParticleOptions(new Vector3f(
                ((color >> 16) & 255) / 255.0F,
                ((color >> 8) & 255) / 255.0F,
                (color & 255) / 255.0F
        ), 0.8F);
        // Blocks without endpoint geometry get four particles spread over a wide area just above
        // the top face.
        if (!(state.getBlock() instanceof RepeaterBlock) && !(state.getBlock() instanceof ComparatorBlock)) {
            level.sendParticles(options, pos.getX() + 0.5, pos.getY() + 1.08, pos.getZ() + 0.5, 4, 0.24, 0.035, 0.24, 0.0);
            return;
        }
        // Repeater and comparator endpoints get two tightly clustered particles at that endpoint's
        // local offset inside the block.
        FilterInteractionHandler.LocalPoint point = FilterInteractionHandler.endpointPoint(endpoint, state);
        level.sendParticles(options, pos.getX() + point.x(), pos.getY() + point.y(), pos.getZ() + point.z(), 2, 0.045, 0.035, 0.045, 0.0);
    }
}
