package com.datecs.audioreaderemv.backend;

import com.datecs.audioreader.AudioReader;
import com.datecs.audioreaderemv.tlv.BerTlv;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Card;

/**
 * Stand-in for the EMV kernel inside the Datecs audio reader (a device) and its SDK class. It
 * keeps the parameters loaded into it and runs one chip transaction on the powered card: PAN
 * check, an ARQC computed over the sale (unless the card's data already holds 9F26), the online
 * request with the card's and the terminal's data, then the card's decision on the host's answer
 * (tag C7), given back through onConfirmOrReverseOnlineRequest in tag CB: 0 approved (TC), 1
 * declined (AAC), 129 not completed.
 */
public class EMVProcessor {

    private static final int MAX_PARAMETERS = 1024;
    private static final int APPROVED = 0;
    private static final int DECLINED = 1;
    private static final int NOT_COMPLETED = 129;

    private static byte[] parameters;

    private final AudioReader reader;

    public EMVProcessor(AudioReader reader) {
        this.reader = reader;
    }

    public static class ResetParametersResponse {
        public int result;
        public int state;
        public int maxSize;
    }

    public static class LoadParametersResponse {
        public int result;
        public int state;
        public int dataReceived;
    }

    public static class TransactionResponse {

        private final int result;

        TransactionResponse(int result) {
            this.result = result;
        }

        public int getTransactionResult() {
            return result;
        }

        public String getTransactonResultDescription() {
            return result == APPROVED ? "Transaccion aprobada"
                    : result == DECLINED ? "Transaccion declinada" : "Transaccion no completada";
        }
    }

    public ResetParametersResponse resetParameters() throws IOException {
        reader.getSerialNumber();
        parameters = null;
        ResetParametersResponse resp = new ResetParametersResponse();
        resp.maxSize = MAX_PARAMETERS;
        return resp;
    }

    public LoadParametersResponse loadParameters(byte[] data, int blockSize) throws IOException {
        reader.getSerialNumber();
        LoadParametersResponse resp = new LoadParametersResponse();
        if (data.length > MAX_PARAMETERS) {
            resp.result = 3;
            return resp;
        }
        parameters = data;
        resp.state = 1;
        resp.dataReceived = data.length;
        return resp;
    }

    public TransactionResponse initEMVProcessing(byte[] initData, EMVProcessorCallback callback) throws IOException {
        Card card = reader.poweredCard();
        if (parameters == null) {
            throw new IOException("No EMV parameters loaded");
        }
        Map<String, String> terminal = new LinkedHashMap<String, String>();
        for (BerTlv item : BerTlv.createList(initData)) {
            terminal.put(item.getTag().toHexValue(), item.getValueAsHexString());
        }

        byte[] panCheck = callback.onPanCheckingRequest(Card.bytes(card.tag("5A")));
        BerTlv panResult = BerTlv.find(panCheck, 0xCC);
        if (panResult == null || EMVProcessorHelper.decodeInt(panResult.getValue()) != 0) {
            return finish(callback, DECLINED);
        }

        Map<String, String> data = new LinkedHashMap<String, String>(card.tags());
        long cents = Long.parseLong(terminal.get("81"), 16);
        data.put("9F02", String.format("%012d", cents));
        data.put("9F03", "000000000000");
        data.put("5F2A", "0484");
        data.put("9F1A", "0484");
        data.put("9C", terminal.containsKey("9C") ? terminal.get("9C") : "00");
        data.put("9A", terminal.get("9A"));
        data.put("9F21", terminal.get("9F21"));
        data.put("9F1C", terminal.get("9F1C"));
        data.put("9F41", terminal.get("9F41"));
        putIfAbsent(data, "95", "0000000000");
        putIfAbsent(data, "9F34", "1F0302");
        putIfAbsent(data, "9F36", "0001");
        if (!data.containsKey("9F37")) {
            byte[] un = new byte[4];
            new SecureRandom().nextBytes(un);
            data.put("9F37", Card.hex(un));
        }
        if (!data.containsKey("9F26")) {
            data.put("9F26", cryptogram(data));
            data.put("9F27", "80");
        }

        List<BerTlv> request = new ArrayList<BerTlv>();
        for (Map.Entry<String, String> e : data.entrySet()) {
            request.add(new BerTlv(Integer.parseInt(e.getKey(), 16), Card.bytes(e.getValue())));
        }
        byte[] answer = callback.onOnlineProcessingRequest(BerTlv.listToByteArray(request));
        BerTlv online = BerTlv.find(answer, 0xC7);
        int decision = online == null ? NOT_COMPLETED
                : "0000".equals(online.getValueAsHexString()) ? APPROVED
                : "0001".equals(online.getValueAsHexString()) ? DECLINED : NOT_COMPLETED;
        return finish(callback, decision);
    }

    private static TransactionResponse finish(EMVProcessorCallback callback, int decision) {
        List<BerTlv> result = new ArrayList<BerTlv>();
        result.add(new BerTlv(0xCB, new byte[]{(byte) decision}));
        callback.onConfirmOrReverseOnlineRequest(BerTlv.listToByteArray(result));
        return new TransactionResponse(decision);
    }

    private static void putIfAbsent(Map<String, String> data, String tag, String value) {
        if (!data.containsKey(tag)) {
            data.put(tag, value);
        }
    }

    /** The card's ARQC: the first 8 bytes of SHA-1 over amount, unpredictable number, ATC and PAN. */
    private static String cryptogram(Map<String, String> data) {
        try {
            // A real chip card computes its ARQC itself with a key derived from the issuer's key,
            // not as a SHA-1 digest of these tags; this value only has the ARQC's 8-byte length.
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(Card.bytes(data.get("9F02") + data.get("9F37") + data.get("9F36") + data.get("5A")));
            return Card.hex(md.digest()).substring(0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
