// Stand-in for net.minecraft.world.level.block.state.StateHolder (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private Map<Property<?>, Map<Comparable<?>, S>> neighbours = Map.of();

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = java.util.Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public <T extends Comparable<T>> S cycle(Property<T> property) {
        Iterator<T> iterator = property.getPossibleValues().iterator();
        T current = getValue(property);
        while (iterator.hasNext()) {
            if (iterator.next().equals(current)) {
                return setValue(property, iterator.hasNext() ? iterator.next() : property.getPossibleValues().iterator().next());
            }
        }
        return setValue(property, current);
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        Map<Comparable<?>, S> byValue = neighbours.get(property);
        if (byValue == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        S state = byValue.get(value);
        if (state == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        return state;
    }

    /** States are laid out in mixed radix: changing property i by one value moves strides[i] places in the list. */
    void populateNeighbours(List<S> states, List<Property<?>> properties, List<List<Comparable<?>>> values, int[] strides, int index) {
        Map<Property<?>, Map<Comparable<?>, S>> table = new HashMap<>();
        for (int i = 0; i < properties.size(); i++) {
            List<Comparable<?>> possible = values.get(i);
            // Vanilla finds each neighbour by looking it up in a map of all states; this stub uses
            // index arithmetic, so the list must be in that mixed-radix order: with strides 4 and
            // 1 over 2 and 4 values, index 6 has digit 6 / 4 % 2 = 1, base 2, and maps to states 2
            // and 6.
            int base = index - (index / strides[i] % possible.size()) * strides[i];
            Map<Comparable<?>, S> byValue = new HashMap<>();
            for (int j = 0; j < possible.size(); j++) byValue.put(possible.get(j), states.get(base + j * strides[i]));
            table.put(properties.get(i), byValue);
        }
        neighbours = table;
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String toString() {
        if (values.isEmpty()) return String.valueOf(owner);
        return owner + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + ((Property) e.getKey()).getName((Comparable) e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
