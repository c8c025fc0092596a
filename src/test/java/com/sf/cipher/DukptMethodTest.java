/*
 * Checks DukptMethod's argument checks and how it reads the decryption service's answer. The PAN
 * and the track are taken from between a leading B and a trailing F, and each malformed answer
 * fails with its own message.
 */
package com.sf.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class DukptMethodTest {

    private final DukptMethod dukpt = new DukptMethod();

    @Test
    public void refusesAMissingOrInitialKsnEmptyDataAndAMissingConfiguration() {
        assertThrows(IllegalArgumentException.class, () -> dukpt.decryptSensitiveData("B41D", null));
        // This KSN differs from the accepted one below only in its last digit, 0 instead of 1, and
        // is refused as an initial KSN.
        assertThrows(IllegalArgumentException.class, () -> dukpt.decryptSensitiveData("B41D", "FFFF9876543210E00000"));
        assertThrows(IllegalArgumentException.class, () -> dukpt.decryptSensitiveData("", "FFFF9876543210E00001"));
        assertThrows(IllegalArgumentException.class, () -> dukpt.loadProperties(""));
        // The arguments here are valid, but loadProperties was never called, so the failure is one
        // of state, not of arguments.
        assertThrows(IllegalStateException.class, () -> dukpt.decryptSensitiveData("B41D", "FFFF9876543210E00001"));
    }

    @Test
    public void readsPanAndTrackWithEitherSeparator() {
        // The track runs from after B up to F; the PAN is the part before the D or = separator.
        // Spaces in the answer are dropped.
        assertArrayEquals(new String[] { "4111", "4111D2512" }, dukpt.processResponse("B4111D2512F000"));
        assertArrayEquals(new String[] { "4111", "4111=2512" }, dukpt.processResponse("B 4111=2512 F"));
    }

    @Test
    public void refusesAnEmptyErrorOrMalformedAnswer() {
        assertEquals("No se recibió respuesta al desencriptar", failure(""));
        assertEquals("No fue posible desencriptar el dato", failure("Error: dato de longitud no valida"));
        // An answer that does not begin with B fails like an error answer. A missing separator or
        // a missing F gives the third message.
        assertEquals("No fue posible desencriptar el dato", failure("3B4111D2512F"));
        assertEquals("No se pudo desencriptar la información", failure("B41112512F"));
        assertEquals("No se pudo desencriptar la información", failure("B4111D2512"));
    }

    private String failure(String answer) {
        return assertThrows(RuntimeException.class, () -> dukpt.processResponse(answer)).getMessage();
    }
}
