// Stand-in for net.neoforged.neoforge.event.level.ChunkEvent (NeoForge 21.1): plain, only what the mod uses.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.Event;

public abstract class ChunkEvent extends Event {
    private final LevelChunk chunk;
    private final LevelAccessor level;

    protected ChunkEvent(LevelChunk chunk, LevelAccessor level) {
        this.chunk = chunk;
        this.level = level;
    }

    public LevelChunk getChunk() {
        return chunk;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    /**
     * Unlike NeoForge's Load, this one cannot tell whether the chunk is new.
     */
    public static class Load extends ChunkEvent {
        public Load(LevelChunk chunk, LevelAccessor level) {
            super(chunk, level);
        }
    }
}
