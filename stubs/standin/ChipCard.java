package standin;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the chip of a card (a device): answers the EMV commands (APDUs) a contact reader
 * passes on, from the card's EMV data. SELECT of its AID gives the FCI, GET PROCESSING OPTIONS
 * the AIP and an AFL of one record, READ RECORD that record (every other data object of the
 * card), GET DATA the ATC, and GENERATE AC the cryptogram of the type asked for: an ARQC first,
 * then a TC when the issuer approved (ARC "00") or an AAC otherwise.
 */
public final class ChipCard {

    private static final Set<String> NOT_IN_RECORD = new HashSet<String>(Arrays.asList(
            "84", "4F", "50", "87", "9F38", "5F2D", "9F11", "9F12", "82", "94", "9F26", "9F27", "9F36", "9F10"));

    private final Card card;
    private final SecureRandom random = new SecureRandom();
    private int atc;
    private boolean selected;
    private int generateAcCount;

    public ChipCard(Card card) {
        this.card = card;
        String counter = card.tag("9F36");
        this.atc = counter == null ? 1 : Integer.parseInt(counter, 16);
    }

    public String atr() {
        return "3B6800000073C84013009000";
    }

    /** The R-APDU, in hex, for a C-APDU in hex. */
    public String exchange(String capdu) {
        String c = capdu.toUpperCase();
        String header = c.substring(0, 4);
        String data = c.length() > 10 ? c.substring(10, 10 + 2 * Integer.parseInt(c.substring(8, 10), 16)) : "";
        if (header.equals("00A4")) {
            return select(data);
        }
        if (!selected) {
            return "6985";
        }
        if (header.equals("80A8")) {
            String pdolData = data.startsWith("8381") ? data.substring(6) : data.substring(4);
            if (pdolData.length() != 2 * dolLength(value("9F38", ""))) {
                return "6700";
            }
            Map<String, String> gpo = new LinkedHashMap<String, String>();
            gpo.put("82", value("82", "1800"));
            gpo.put("94", "08010100");
            return Card.tlv("77", Card.join(gpo)) + "9000";
        }
        if (header.equals("00B2")) {
            return c.substring(4, 8).equals("010C") ? Card.tlv("70", record()) + "9000" : "6A83";
        }
        if (header.equals("80CA")) {
            String tag = c.substring(4, 8);
            if (tag.equals("9F36")) {
                return Card.tlv("9F36", String.format("%04X", atc)) + "9000";
            }
            if (tag.equals("9F17")) {
                return Card.tlv("9F17", "03") + "9000";
            }
            return "6A88";
        }
        if (header.equals("0084")) {
            byte[] challenge = new byte[8];
            random.nextBytes(challenge);
            return Card.hex(challenge) + "9000";
        }
        if (header.equals("80AE")) {
            return generateAc(Integer.parseInt(c.substring(4, 6), 16), data);
        }
        if (header.equals("0082") || header.startsWith("84") || header.startsWith("04")) {
            return "9000";
        }
        if (header.equals("0020")) {
            String pin = card.pin();
            return pin == null || data.startsWith("2" + pin.length() + pin) ? "9000" : "63C2";
        }
        return "6D00";
    }

    private String select(String name) {
        String aid = value("4F", value("84", ""));
        if (aid.isEmpty() || !aid.startsWith(name) || name.isEmpty()) {
            return "6A82";
        }
        selected = true;
        generateAcCount = 0;
        Map<String, String> proprietary = new LinkedHashMap<String, String>();
        for (String tag : new String[]{"50", "87", "9F38", "5F2D", "9F11", "9F12"}) {
            if (card.tag(tag) != null) {
                proprietary.put(tag, card.tag(tag));
            }
        }
        String fci = Card.tlv("84", aid) + Card.tlv("A5", Card.join(proprietary));
        return Card.tlv("6F", fci) + "9000";
    }

    private String record() {
        Map<String, String> record = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : card.tags().entrySet()) {
            if (!NOT_IN_RECORD.contains(e.getKey())) {
                record.put(e.getKey(), e.getValue());
            }
        }
        return Card.join(record);
    }

    /**
     * P1 bits 8-7: 00 AAC, 01 TC, 10 ARQC. The first GENERATE AC gives what is asked (an ARQC for
     * an online sale); the second gives a TC only when asked for one and the CDOL2 data carries
     * the issuer's ARC "00" (3030), otherwise an AAC. Data that does not fill the card's CDOL1
     * (first) or CDOL2 (second) exactly is refused with 6700, as is GPO data that does not fill
     * its PDOL (9F38).
     */
    private String generateAc(int p1, String cdolData) {
        generateAcCount++;
        if (cdolData.length() != 2 * dolLength(value(generateAcCount == 1 ? "8C" : "8D", ""))) {
            return "6700";
        }
        int asked = p1 & 0xC0;
        String cid;
        if (generateAcCount == 1) {
            cid = asked == 0x80 ? "80" : asked == 0x40 ? "40" : "00";
        } else {
            cid = asked == 0x40 && cdolData.startsWith("3030") ? "40" : "00";
        }
        atc++;
        Map<String, String> answer = new LinkedHashMap<String, String>();
        answer.put("9F27", cid);
        answer.put("9F36", String.format("%04X", atc));
        answer.put("9F26", cryptogram(cid + cdolData));
        answer.put("9F10", value("9F10", "06010A03A00000"));
        return Card.tlv("77", Card.join(answer)) + "9000";
    }

    /** The number of bytes a data object list asks for: the sum of the length after each tag. */
    private static int dolLength(String dol) {
        int total = 0;
        int i = 0;
        while (i < dol.length()) {
            if ((Integer.parseInt(dol.substring(i, i + 2), 16) & 0x1F) == 0x1F) {
                i += 2;
                while ((Integer.parseInt(dol.substring(i, i + 2), 16) & 0x80) != 0) {
                    i += 2;
                }
            }
            i += 2;
            total += Integer.parseInt(dol.substring(i, i + 2), 16);
            i += 2;
        }
        return total;
    }

    private String cryptogram(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(Card.bytes(data + String.format("%04X", atc) + value("5A", "")));
            return Card.hex(md.digest()).substring(0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String value(String tag, String otherwise) {
        String v = card.tag(tag);
        return v == null ? otherwise : v;
    }
}
