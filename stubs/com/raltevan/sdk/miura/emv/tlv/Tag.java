package com.raltevan.sdk.miura.emv.tlv;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for the Miura SDK's BER-TLV tag: its bytes, as read from a data object list.
 */
public class Tag {

    private final byte[] bytes;

    private Tag(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Reads one tag: one byte, or more while the first byte's low five bits are all set. */
    public static Tag parse(ByteBuffer buff) {
        int start = buff.position();
        if ((buff.get() & 0x1F) == 0x1F) {
            while ((buff.get() & 0x80) != 0) {
            }
        }
        byte[] bytes = new byte[buff.position() - start];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = buff.get(start + i);
        }
        return new Tag(bytes);
    }

    public boolean equals(Tag other) {
        return other != null && Arrays.equals(bytes, other.bytes);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Tag && equals((Tag) other);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
