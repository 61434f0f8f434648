// Stand-in for snownee.jade.api.IWailaPlugin (Jade 15, NeoForge 1.21.1): plain, only what the mod uses.
package snownee.jade.api;

public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {
    }

    default void registerClient(IWailaClientRegistration registration) {
    }
}
