// Stand-in for net.minecraft.network.VarInt (Minecraft 1.21.1): 7-bit variable-length ints.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public final class VarInt {
    private VarInt() {
    }

    public static ByteBuf write(ByteBuf buffer, int value) {
        while ((value & -128) != 0) {
            buffer.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        return buffer.writeByte(value);
    }

    public static int read(ByteBuf buffer) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buffer.readByte();
            value |= (b & 127) << shift;
            if ((b & 128) == 0) return value;
        }
    }
}
