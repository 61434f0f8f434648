// Stand-in for com.mojang.serialization.Codec (DataFixerUpper): plain, JSON-only (gson) encode/decode; only what the mod and host use.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * DataFixerUpper codecs work over any DynamicOps format and report errors as DataResult values;
 * this stub only maps to and from gson JsonElement.
 */
public interface Codec<A> {
    Codec<Boolean> BOOL = of(JsonPrimitive::new, JsonElement::getAsBoolean);
    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);
    Codec<String> STRING = of(JsonPrimitive::new, JsonElement::getAsString);

    // Throws IllegalArgumentException (or a gson exception) when the input does not fit.
    A decode(JsonElement input);

    JsonElement encode(A value);

    static <A> Codec<A> of(Function<? super A, ? extends JsonElement> encoder, Function<JsonElement, ? extends A> decoder) {
        return new Codec<>() {
            @Override
            public A decode(JsonElement input) {
                if (input == null || input.isJsonNull()) throw new IllegalArgumentException("Missing value");
                return decoder.apply(input);
            }

            @Override
            public JsonElement encode(A value) {
                return encoder.apply(value);
            }
        };
    }

    static <A> Codec<A> unit(Supplier<A> value) {
        return of(a -> new JsonObject(), json -> value.get());
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max, v -> "Value " + v + " outside of range [" + min + ":" + max + "]");
    }

    /**
     * DataFixerUpper's validate takes one function returning a DataResult; this stub takes a
     * predicate and a message function instead.
     */
    default Codec<A> validate(java.util.function.Predicate<A> check, Function<A, String> error) {
        Codec<A> self = this;
        return of(value -> {
            if (!check.test(value)) throw new IllegalArgumentException(error.apply(value));
            return self.encode(value);
        }, json -> {
            A value = self.decode(json);
            if (!check.test(value)) throw new IllegalArgumentException(error.apply(value));
            return value;
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(value -> self.encode(from.apply(value)), json -> to.apply(self.decode(json)));
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject input) {
                if (!input.has(name)) throw new IllegalArgumentException("No key " + name + " in " + input);
                return self.decode(input.get(name));
            }

            @Override
            public void encode(A value, JsonObject output) {
                output.add(name, self.encode(value));
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public Optional<A> decode(JsonObject input) {
                JsonElement value = input.get(name);
                return value == null || value instanceof JsonNull ? Optional.empty() : Optional.of(self.decode(value));
            }

            @Override
            public void encode(Optional<A> value, JsonObject output) {
                value.ifPresent(v -> output.add(name, self.encode(v)));
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }
}
