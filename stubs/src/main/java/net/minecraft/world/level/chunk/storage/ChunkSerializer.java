// Stand-in for net.minecraft.world.level.chunk.storage.ChunkSerializer (Minecraft 1.21.1): a chunk to and from its saved tag.
package net.minecraft.world.level.chunk.storage;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

// Each section that holds blocks keeps a palette of states (Name and Properties) and a palette index per block;
// block entities are saved with their id and position.
public class ChunkSerializer {
    private ChunkSerializer() {
    }

    public static CompoundTag write(ServerLevel level, LevelChunk chunk) {
        // Only the position, the non-air sections and the block entities are written; vanilla also
        // saves a data version, status, biomes, heightmaps, light and more, so the two tag layouts
        // differ.
        CompoundTag tag = new CompoundTag();
        tag.putInt("xPos", chunk.getPos().x);
        tag.putInt("zPos", chunk.getPos().z);
        ListTag sections = new ListTag();
        LevelChunkSection[] all = chunk.getSections();
        for (int index = 0; index < all.length; index++) {
            if (all[index].hasOnlyAir()) continue;
            List<BlockState> palette = new ArrayList<>();
            // Each block's palette index is a separate int in a plain array; vanilla puts the
            // palette and a bit-packed long array under each section's block_states.
            int[] data = new int[4096];
            for (int i = 0; i < data.length; i++) {
                BlockState state = all[index].getBlockState(i & 15, i >> 8, i >> 4 & 15);
                int id = palette.indexOf(state);
                if (id < 0) {
                    id = palette.size();
                    palette.add(state);
                }
                data[i] = id;
            }
            ListTag states = new ListTag();
            for (BlockState state : palette) states.add(writeBlockState(state));
            CompoundTag section = new CompoundTag();
            section.putInt("Y", index + (level.getMinBuildHeight() >> 4));
            section.put("palette", states);
            section.putIntArray("data", data);
            sections.add(section);
        }
        tag.put("sections", sections);
        ListTag blockEntities = new ListTag();
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            blockEntities.add(blockEntity.saveWithFullMetadata(level.registryAccess()));
        }
        tag.put("block_entities", blockEntities);
        return tag;
    }

    // Fills a chunk the level has just loaded (empty) from its saved tag.
    public static void read(ServerLevel level, LevelChunk chunk, CompoundTag tag) {
        for (Tag entry : tag.getList("sections", Tag.TAG_COMPOUND)) {
            CompoundTag section = (CompoundTag) entry;
            LevelChunkSection target = chunk.getSections()[chunk.getSectionIndex(section.getInt("Y") << 4)];
            ListTag palette = section.getList("palette", Tag.TAG_COMPOUND);
            int[] data = section.getIntArray("data");
            for (int i = 0; i < data.length; i++) {
                target.setBlockState(i & 15, i >> 8, i >> 4 & 15, readBlockState(palette.getCompound(data[i])));
            }
        }
        for (Tag entry : tag.getList("block_entities", Tag.TAG_COMPOUND)) {
            CompoundTag saved = (CompoundTag) entry;
            BlockPos pos = new BlockPos(saved.getInt("x"), saved.getInt("y"), saved.getInt("z"));
            BlockEntity blockEntity = BlockEntity.loadStatic(pos, chunk.getBlockState(pos), saved, level.registryAccess());
            if (blockEntity != null) chunk.setBlockEntity(blockEntity);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        CompoundTag properties = new CompoundTag();
        state.getValues().forEach((property, value) ->
                properties.putString(property.getName(), ((Property) property).getName((Comparable) value)));
        if (!properties.isEmpty()) tag.put("Properties", properties);
        return tag;
    }

    private static BlockState readBlockState(CompoundTag tag) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(tag.getString("Name")));
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties");
        for (String name : properties.getAllKeys()) {
            Property<?> property = block.getStateDefinition().getProperty(name);
            if (property != null) state = withValue(state, property, properties.getString(name));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(parsed -> state.setValue(property, parsed)).orElse(state);
    }
}
