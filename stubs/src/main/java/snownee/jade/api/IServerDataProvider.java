// Stand-in for snownee.jade.api.IServerDataProvider (Jade 15, NeoForge 1.21.1): plain, only what the mod uses.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

public interface IServerDataProvider<T extends Accessor<?>> extends IJadeProvider {
    void appendServerData(CompoundTag data, T accessor);
}
