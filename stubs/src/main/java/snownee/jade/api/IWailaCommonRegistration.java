// Stand-in for snownee.jade.api.IWailaCommonRegistration (Jade 15, NeoForge 1.21.1): plain, only what the mod uses.
package snownee.jade.api;

public interface IWailaCommonRegistration {
    void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<?> blockOrBlockEntity);
}
