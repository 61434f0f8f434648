// Stand-in for net.minecraft.network.codec.ByteBufCodecs (Minecraft 1.21.1): codecs for plain values on a ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;
import net.minecraft.network.VarInt;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((b, v) -> {
        VarInt.write(b, v.length);
        b.writeBytes(v);
    }, b -> {
        byte[] v = new byte[VarInt.read(b)];
        b.readBytes(v);
        return v;
    });
    /**
     * No length limit here; vanilla caps these strings at 32767 characters and fails beyond it.
     */
    StreamCodec<ByteBuf, String> STRING_UTF8 = BYTE_ARRAY.map(v -> new String(v, StandardCharsets.UTF_8),
            s -> s.getBytes(StandardCharsets.UTF_8));

    static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return VAR_INT.map(byId::apply, toId::applyAsInt);
    }
}
