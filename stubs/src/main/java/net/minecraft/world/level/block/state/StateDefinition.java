// Stand-in for net.minecraft.world.level.block.state.StateDefinition (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import net.minecraft.world.level.block.state.properties.Property;

/** Holds every combination of property values of one owner, each as a single canonical state. */
public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final O owner;
    private final Map<String, Property<?>> propertiesByName;
    private final List<S> states;

    protected StateDefinition(O owner, Factory<O, S> factory, Map<String, Property<?>> propertiesByName) {
        this.owner = owner;
        this.propertiesByName = java.util.Collections.unmodifiableMap(new TreeMap<>(propertiesByName));
        List<Property<?>> properties = List.copyOf(this.propertiesByName.values());
        List<List<Comparable<?>>> values = new ArrayList<>();
        int[] strides = new int[properties.size()];
        int count = 1;
        for (int i = properties.size() - 1; i >= 0; i--) {
            values.addFirst(List.copyOf(properties.get(i).getPossibleValues()));
            strides[i] = count;
            count *= values.getFirst().size();
        }
        List<S> list = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            Map<Property<?>, Comparable<?>> combination = new LinkedHashMap<>();
            for (int i = 0; i < properties.size(); i++) {
                List<Comparable<?>> possible = values.get(i);
                combination.put(properties.get(i), possible.get(index / strides[i] % possible.size()));
            }
            list.add(factory.create(owner, combination));
        }
        for (int index = 0; index < count; index++) list.get(index).populateNeighbours(list, properties, values, strides, index);
        this.states = List.copyOf(list);
    }

    public List<S> getPossibleStates() {
        return states;
    }

    public S any() {
        return states.getFirst();
    }

    public Property<?> getProperty(String name) {
        return propertiesByName.get(name);
    }

    @Override
    public String toString() {
        return "StateDefinition{owner=" + owner + ", properties=" + propertiesByName.keySet() + "}";
    }

    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new HashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... properties) {
            for (Property<?> property : properties) {
                // Only duplicate names are rejected here; vanilla's builder also rejects property
                // or value names outside lowercase letters, digits and underscores, and properties
                // with at most one possible value.
                if (this.properties.containsKey(property.getName())) {
                    throw new IllegalArgumentException(owner + " has duplicate property: " + property.getName());
                }
                this.properties.put(property.getName(), property);
            }
            return this;
        }

        public StateDefinition<O, S> create(Function<O, S> defaultState, Factory<O, S> factory) {
            // The default-state function is ignored; vanilla uses it to build the codec that
            // decodes states.
            return new StateDefinition<>(owner, factory, properties);
        }
    }
}
