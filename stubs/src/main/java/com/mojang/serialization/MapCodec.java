// Stand-in for com.mojang.serialization.MapCodec (DataFixerUpper): plain, reads and writes fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract A decode(JsonObject input);

    public abstract void encode(A value, JsonObject output);

    public final <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public S decode(JsonObject input) {
                return to.apply(self.decode(input));
            }

            @Override
            public void encode(S value, JsonObject output) {
                self.encode(from.apply(value), output);
            }
        };
    }

    public Codec<A> codec() {
        return Codec.of(value -> {
            JsonObject output = new JsonObject();
            encode(value, output);
            return output;
        }, (JsonElement json) -> decode(json.getAsJsonObject()));
    }
}
