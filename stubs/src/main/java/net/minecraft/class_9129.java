// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.Arrays;

/** A packet buffer: bytes written at the end and read from the front. */
public class class_9129 {
    private byte[] bytes = new byte[64];
    private int writeIndex;
    private int readIndex;

    public class_9129() {
    }

    /** Writes an int in 7-bit groups, low group first. */
    public class_9129 method_10804(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        writeByte(v);
        return this;
    }

    /** Writes the length, then the bytes. */
    public class_9129 method_10813(byte[] data) {
        method_10804(data.length);
        for (byte b : data) writeByte(b);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public byte[] method_10795() {
        int n = method_10816();
        if (n < 0 || n > readableBytes()) throw new IllegalStateException("Byte array of " + n + " bytes, " + readableBytes() + " left");
        byte[] out = Arrays.copyOfRange(bytes, readIndex, readIndex + n);
        readIndex += n;
        return out;
    }

    /** Bytes written and not yet read. */
    public int readableBytes() {
        return writeIndex - readIndex;
    }

    private void writeByte(int b) {
        if (writeIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writeIndex++] = (byte) b;
    }

    private byte readByte() {
        if (readIndex >= writeIndex) throw new IndexOutOfBoundsException("No bytes left to read");
        return bytes[readIndex++];
    }
}
