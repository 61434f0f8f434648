// Stand-in for com.mojang.serialization.codecs.RecordCodecBuilder (DataFixerUpper): plain record codecs of up to 4 fields.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends MapCodec<O>> builder) {
        return mapCodec(builder).codec();
    }

    private void encodeField(O value, JsonObject output) {
        codec.encode(getter.apply(value), output);
    }

    /**
     * A failing field throws and stops decoding here, where DataFixerUpper returns an error
     * DataResult.
     */
    @SafeVarargs
    private static <O> MapCodec<O> build(Function<Object[], O> constructor, RecordCodecBuilder<O, ?>... fields) {
        List<RecordCodecBuilder<O, ?>> list = List.of(fields);
        return new MapCodec<>() {
            @Override
            public O decode(JsonObject input) {
                Object[] values = new Object[list.size()];
                for (int i = 0; i < values.length; i++) values[i] = list.get(i).codec.decode(input);
                return constructor.apply(values);
            }

            @Override
            public void encode(O value, JsonObject output) {
                for (RecordCodecBuilder<O, ?> field : list) field.encodeField(value, output);
            }
        };
    }

    public static final class Instance<O> {
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> f1) {
            return new P1<>(f1);
        }

        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            return new P2<>(f1, f2);
        }

        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                RecordCodecBuilder<O, T3> f3) {
            return new P3<>(f1, f2, f3);
        }

        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) {
            return new P4<>(f1, f2, f3, f4);
        }
    }

    /**
     * In DataFixerUpper, Function3 and Function4 live in com.mojang.datafixers.util, not nested
     * here.
     */
    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    public interface Function4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }

    /**
     * DataFixerUpper's P1 to P4 are nested in com.mojang.datafixers.Products rather than in
     * RecordCodecBuilder.
     */
    @SuppressWarnings("unchecked")
    public record P1<O, T1>(RecordCodecBuilder<O, T1> f1) {
        public MapCodec<O> apply(Instance<O> instance, Function<T1, O> function) {
            return build(v -> function.apply((T1) v[0]), f1);
        }
    }

    @SuppressWarnings("unchecked")
    public record P2<O, T1, T2>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
        public MapCodec<O> apply(Instance<O> instance, BiFunction<T1, T2, O> function) {
            return build(v -> function.apply((T1) v[0], (T2) v[1]), f1, f2);
        }
    }

    @SuppressWarnings("unchecked")
    public record P3<O, T1, T2, T3>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3) {
        public MapCodec<O> apply(Instance<O> instance, Function3<T1, T2, T3, O> function) {
            return build(v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2]), f1, f2, f3);
        }
    }

    @SuppressWarnings("unchecked")
    public record P4<O, T1, T2, T3, T4>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3,
            RecordCodecBuilder<O, T4> f4) {
        public MapCodec<O> apply(Instance<O> instance, Function4<T1, T2, T3, T4, O> function) {
            return build(v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]), f1, f2, f3, f4);
        }
    }
}
