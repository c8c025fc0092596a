/*
 * Splits a Data Object List into ordered tag and length pairs: parse lets Tag.parse consume each
 * tag from a shared ByteBuffer, reads one length byte after it, and stores each pair in an
 * immutable DOLElement that compares by value.
 */
package com.raltevan.sdk.miura.emv.decoders;

import com.raltevan.sdk.miura.emv.tlv.Tag;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses Data Object List(s) into tag and length pairs
 *
 */
public class DOLParser {
    /**
     * An empty array gives an empty list, and elements keep the order they have in the data.
     */
    public List<DOLElement> parse(byte[] data) {
        List<DOLElement> dol = new ArrayList<>();
        ByteBuffer buff = ByteBuffer.wrap(data);
        while (buff.hasRemaining()) {
            Tag tag = Tag.parse(buff);
            // The length is one unsigned byte (0 to 255), so the raw byte -1 becomes 255; if the
            // data ends right after a tag, get throws BufferUnderflowException.
            int length = buff.get() & 0xFF;
            DOLElement element = new DOLElement(tag, length);
            dol.add(element);
        }
        return dol;
    }

    public static class DOLElement {
        private final int length;
        private final Tag tag;

        public DOLElement(Tag tag, int length) {
            this.length = length;
            this.tag = tag;
        }

        public Tag getTag() {
            return tag;
        }

        public int getLength() {
            return length;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DOLElement that = (DOLElement) o;

            if (length != that.length) return false;
            // A null tag equals only another null tag, and hashCode uses 0 for it, so the two
            // methods stay consistent.
            if (tag != null ? !tag.equals(that.tag) : that.tag != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = tag != null ? tag.hashCode() : 0;
            result = 31 * result + length;
            return result;
        }

        @Override
        public String toString() {
            return "DOLElement{" +
                    "tag=" + tag +
                    ", length=" + length +
                    '}';
        }
    }
}
