// Stand-in for net.neoforged.neoforge.client.model.data.ModelProperty (NeoForge 21.1): a key compared by identity.
package net.neoforged.neoforge.client.model.data;

public class ModelProperty<T> {
}
