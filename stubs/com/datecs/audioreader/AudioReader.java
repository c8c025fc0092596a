package com.datecs.audioreader;

import java.io.IOException;

import standin.Card;
import standin.Counter;

/**
 * Stand-in for the Datecs audio-jack card reader (a device, not to be had here) and its SDK class.
 * The reader answers while a run or test has switched Counter.DATECS on, and reads the card
 * presented on the Counter: waitForCard tells a swiped card (type 0) from an inserted chip card
 * (type 1). It has no battery gauge, so getBattery is refused with status 2, and it holds no track
 * encryption key, so it gives no swiped card data.
 */
public class AudioReader {

    private static final String SERIAL_NUMBER = "DT-00000001";

    private boolean powered;
    private boolean cardPowered;

    public static class Identification {
        public String name;
        public String version;
    }

    public static class Battery {
        public int voltage;
        public int level;
    }

    public static class CardInfo {
        public int cardType;
    }

    public static class CardStatusResponse {
        public int result;
        public byte[] atr;
        boolean available;
        boolean cardPowered;

        public boolean isCardAvailable() {
            return available;
        }

        public boolean isCardPowered() {
            return cardPowered;
        }

        public boolean isUnknownProtocol() {
            return false;
        }

        public int getProtocol() {
            return 0;
        }
    }

    public static class CardResetResponse extends CardStatusResponse {
    }

    public void powerOn() throws IOException {
        if (!Counter.isOn(Counter.DATECS)) {
            throw new IOException("Reader not connected");
        }
        powered = true;
    }

    public void powerOff() throws IOException {
        checkPowered();
        powered = false;
        cardPowered = false;
    }

    public void close() {
        powered = false;
    }

    public void cancel() throws IOException {
        checkPowered();
        cardPowered = false;
    }

    public Identification getIdent() throws IOException {
        checkPowered();
        Identification ident = new Identification();
        ident.name = "Audio reader (stand-in)";
        ident.version = "1.0";
        return ident;
    }

    public String getSerialNumber() throws IOException {
        checkPowered();
        return SERIAL_NUMBER;
    }

    public Battery getBattery() throws IOException {
        checkPowered();
        throw new AudioReaderException(2, "No battery gauge");
    }

    public void setMagneticCardMode(int mode, int track1, int track2, int track3) throws IOException {
        checkPowered();
    }

    public void setMagneticCardMaskMode(boolean mask, int first, int last) throws IOException {
        checkPowered();
    }

    public CardInfo waitForCard(int timeout) throws IOException {
        checkPowered();
        Card card = Counter.card();
        if (card == null) {
            throw new IOException("No card");
        }
        CardInfo info = new CardInfo();
        info.cardType = card.isChip() ? 1 : 0;
        return info;
    }

    public CardResetResponse waitForCardAndEMVReset(int timeout) throws IOException {
        checkPowered();
        Card card = Counter.card();
        CardResetResponse resp = new CardResetResponse();
        resp.available = card != null && card.isChip();
        resp.cardPowered = resp.available;
        resp.result = resp.available ? 0 : 1;
        resp.atr = resp.available ? Card.bytes("3B6800000073C84013009000") : new byte[0];
        cardPowered = resp.cardPowered;
        return resp;
    }

    public CardStatusResponse performCardPowerOff() throws IOException {
        checkPowered();
        CardStatusResponse resp = new CardStatusResponse();
        resp.available = Counter.card() != null;
        cardPowered = false;
        return resp;
    }

    public byte[] getCardData() throws IOException {
        checkPowered();
        throw new AudioReaderException(1, "No track encryption key in this reader");
    }

    /** The card the reader holds powered, for EMVProcessor. */
    public Card poweredCard() throws IOException {
        checkPowered();
        Card card = Counter.card();
        if (!cardPowered || card == null || !card.isChip()) {
            throw new IOException("Card removed");
        }
        return card;
    }

    /** CRC-CCITT (polynomial 0x1021, start 0xFFFF) of length bytes from offset. */
    public static int crcccit(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    private void checkPowered() throws IOException {
        if (!powered) {
            throw new IOException("Reader not powered");
        }
    }
}
