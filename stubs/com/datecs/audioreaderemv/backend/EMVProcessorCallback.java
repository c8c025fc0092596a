package com.datecs.audioreaderemv.backend;

/**
 * Stand-in for the Datecs EMV SDK's callback: the reader's kernel asks the application through it
 * during EMVProcessor.initEMVProcessing. Requests and answers are BER-TLV bytes.
 */
public interface EMVProcessorCallback {

    byte[] onCardHolderSelectionRequest(byte[] applications);

    byte[] onPanCheckingRequest(byte[] pan);

    byte[] onOnlineProcessingRequest(byte[] transactionData);

    void onConfirmOrReverseOnlineRequest(byte[] result);
}
