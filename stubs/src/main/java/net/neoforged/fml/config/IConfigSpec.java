// Stand-in for net.neoforged.fml.config.IConfigSpec (NeoForge 21.1): plain, only what the mod uses.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
