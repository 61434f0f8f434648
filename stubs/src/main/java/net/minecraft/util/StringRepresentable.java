// Stand-in for net.minecraft.util.StringRepresentable (Minecraft 1.21.1): values with a serialized name, and enum codecs by name.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final Map<String, E> byName = new HashMap<>();

        public EnumCodec(E[] values) {
            for (E value : values) byName.put(value.getSerializedName(), value);
        }

        @Override
        public E decode(JsonElement input) {
            E value = byName.get(input.getAsString());
            // An unknown name throws here; Minecraft's enum codec reports it as a DataResult error
            // instead.
            if (value == null) throw new IllegalArgumentException("Unknown element name: " + input.getAsString());
            return value;
        }

        @Override
        public JsonElement encode(E value) {
            return new JsonPrimitive(value.getSerializedName());
        }
    }
}
