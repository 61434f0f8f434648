// Stand-in for snownee.jade.api.IBlockComponentProvider (Jade 15, NeoForge 1.21.1): plain, only what the mod uses.
package snownee.jade.api;

public interface IBlockComponentProvider extends IComponentProvider<BlockAccessor> {
}
