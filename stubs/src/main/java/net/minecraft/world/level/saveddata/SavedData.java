// Stand-in for net.minecraft.world.level.saveddata.SavedData (Minecraft 1.21.1): data a level keeps in its storage.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    // The file form: {"data": ...}; clears the dirty flag.
    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag file = new CompoundTag();
        // Only the "data" entry goes into the file tag here; vanilla also adds the current data
        // version to it.
        file.put("data", save(new CompoundTag(), registries));
        setDirty(false);
        return file;
    }

    public record Factory<T extends SavedData>(Supplier<T> constructor,
                                               BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {
    }
}
