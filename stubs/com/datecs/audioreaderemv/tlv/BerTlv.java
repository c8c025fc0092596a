package com.datecs.audioreaderemv.tlv;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.Card;

/**
 * Stand-in for the Datecs EMV SDK's BER-TLV item: a tag, its length bytes and its value.
 */
public class BerTlv {

    private final Tag tag;
    private final byte[] value;

    public static class Tag {

        private final byte[] bytes;

        Tag(byte[] bytes) {
            this.bytes = bytes;
        }

        public String toHexValue() {
            return Card.hex(bytes);
        }

        int intValue() {
            int v = 0;
            for (byte b : bytes) {
                v = (v << 8) | (b & 0xFF);
            }
            return v;
        }
    }

    public BerTlv(int tag, byte[] value) {
        int n = tag > 0xFFFF ? 3 : tag > 0xFF ? 2 : 1;
        byte[] t = new byte[n];
        for (int i = 0; i < n; i++) {
            t[i] = (byte) (tag >> (8 * (n - 1 - i)));
        }
        this.tag = new Tag(t);
        this.value = value;
    }

    private BerTlv(Tag tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public Tag getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }

    public String getValueAsHexString() {
        return Card.hex(value);
    }

    public byte[] getLengthBytes() {
        int len = value.length;
        if (len < 0x80) {
            return new byte[]{(byte) len};
        }
        if (len < 0x100) {
            return new byte[]{(byte) 0x81, (byte) len};
        }
        return new byte[]{(byte) 0x82, (byte) (len >> 8), (byte) len};
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag.bytes, 0, tag.bytes.length);
        byte[] l = getLengthBytes();
        out.write(l, 0, l.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return tag.toHexValue() + ":" + getValueAsHexString();
    }

    /** The TLVs one after another in data, top level only. */
    public static List<BerTlv> createList(byte[] data) {
        List<BerTlv> list = new ArrayList<BerTlv>();
        int i = 0;
        while (i < data.length) {
            int start = i;
            if ((data[i++] & 0x1F) == 0x1F) {
                while ((data[i++] & 0x80) != 0) {
                }
            }
            byte[] t = new byte[i - start];
            System.arraycopy(data, start, t, 0, t.length);
            int len = data[i++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int k = 0; k < n; k++) {
                    len = (len << 8) | (data[i++] & 0xFF);
                }
            }
            byte[] v = new byte[len];
            System.arraycopy(data, i, v, 0, len);
            i += len;
            list.add(new BerTlv(new Tag(t), v));
        }
        return list;
    }

    /** The first TLV of data with the given tag (as the integer of its bytes), or null. */
    public static BerTlv find(byte[] data, int tag) {
        for (BerTlv item : createList(data)) {
            if (item.tag.intValue() == tag) {
                return item;
            }
        }
        return null;
    }

    public static byte[] listToByteArray(List<BerTlv> list) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (BerTlv item : list) {
            byte[] b = item.toByteArray();
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }
}
