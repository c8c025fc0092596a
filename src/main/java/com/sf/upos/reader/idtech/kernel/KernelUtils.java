package com.sf.upos.reader.idtech.kernel;

/**
 * EMV tables of the kernel.
 */
public class KernelUtils {

    /**
     * The EMV tags the kernel knows in a data object list (PDOL, CDOL1, CDOL2, TDOL), as hex text.
     * IDTechKernel.TAGsSearch matches them in this order, so the two-byte tags come first and a
     * one-byte tag never claims part of a longer one.
     */
    public static final String[] emvTagsArray = {
            "9F02", "9F03", "9F04", "9F06", "9F07", "9F08", "9F09", "9F0D", "9F0E", "9F0F",
            "9F10", "9F1A", "9F1B", "9F1E", "9F20", "9F21", "9F26", "9F32", "9F33", "9F34",
            "9F35", "9F36", "9F37", "9F39", "9F3B", "9F3C", "9F40", "9F41", "9F42", "9F43",
            "9F44", "9F4C", "5F20", "5F24", "5F25", "5F28", "5F2A", "5F2D", "5F30", "5F34",
            "5F36", "5F57",
            "42", "57", "5A", "6F", "70", "81", "8A", "8E", "8F", "91", "93", "95", "97", "98",
            "9A", "9B", "9C", "A5"
    };
}
