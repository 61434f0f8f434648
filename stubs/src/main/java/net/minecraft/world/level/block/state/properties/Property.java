// Stand-in for net.minecraft.world.level.block.state.properties.Property (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final Class<T> clazz;
    private final String name;
    private int hash;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    public abstract Collection<T> getPossibleValues();

    public abstract String getName(T value);

    public abstract Optional<T> getValue(String name);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", clazz=" + clazz + ", values=" + getPossibleValues() + "}";
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Property<?> property && clazz.equals(property.clazz)
                && name.equals(property.name) && getPossibleValues().equals(property.getPossibleValues());
    }

    @Override
    public int hashCode() {
        if (hash == 0) hash = 31 * (31 * clazz.hashCode() + name.hashCode()) + getPossibleValues().hashCode();
        return hash;
    }
}
