/*
 * Runs both decryption paths of EncryptSensitiveData. With a KSN, a track encrypted as a card
 * reader would encrypt it goes to DukptService over SOAP, keyed by the IPEK written into a
 * properties file. Without a KSN, the class's own card and track encryption is reversed locally.
 */
package com.sf.cipher;

import static org.junit.Assert.assertArrayEquals;

import com.sf.utils.SHAUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.DukptService;

public class EncryptSensitiveDataTest {

    private static final String BDK = "0123456789ABCDEFFEDCBA9876543210";
    private static final String KSN = "FFFF9876543210E00003";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void trackEncryptedByTheReaderIsDecryptedByTheDukptService() throws Exception {
        // the service is given the reader's initial key (IPEK), derived from the base key
        byte[] ipek = new SHAUtils(BDK, KSN).calculateIpek(SHAUtils.toByteArray(KSN), SHAUtils.toByteArray(BDK));
        File config = folder.newFile("dukpt.properties");
        try (Writer w = new FileWriter(config)) {
            // client.id holds the service endpoint and client.idle holds the IPEK in hex. The port
            // must be the one passed to DukptService.start.
            w.write("client.id=http://127.0.0.1:18083/Service1.asmx\nclient.idle=" + SHAUtils.toHexString(ipek) + "\n");
        }
        // the reader's side: the track in its 4-bit form, TDES-CBC under the KSN's data key
        String track = "B4111111111111111D2512101000000000F0000000000000";
        // NoPadding needs whole 8-byte blocks: the 48 hex digits of the track give 24 bytes, which
        // is three blocks.
        String encrypted = SHAUtils.toHexString(readerEncrypt(ipek, SHAUtils.toByteArray(track)));

        DukptService service = DukptService.start(18083);
        try {
            String[] data = new EncryptSensitiveData(config.getPath())
                    .decryptSensitiveData("", encrypted, KSN);
            // The PAN is what lies between B and D; the track is what lies between B and F, with
            // the F and the zero fill dropped.
            assertArrayEquals(new String[] { "4111111111111111", "4111111111111111D2512101000000000" }, data);
        } finally {
            service.stop();
        }
    }

    @Test
    public void withoutKsnTheOwnMethodDecryptsCardAndTrack() {
        EncryptSensitiveData cipher = new EncryptSensitiveData();
        String[] data = cipher.decryptSensitiveData(cipher.encryptCardNumber("5204731600014792"),
                cipher.encryptTrackII("25121010000012345"), null);
        // Without a KSN, the result joins the PAN and the track with "=".
        assertArrayEquals(new String[] { "5204731600014792", "5204731600014792=25121010000012345" }, data);
    }

    private static byte[] readerEncrypt(byte[] ipek, byte[] clear) throws Exception {
        byte[] key = new SHAUtils(BDK, KSN).calculateDataKey(SHAUtils.toByteArray(KSN), ipek);
        // The 16-byte data key becomes a 24-byte triple-DES key by repeating its first 8 bytes at
        // the end, the two-key form K1 K2 K1.
        byte[] key24 = new byte[24];
        System.arraycopy(key, 0, key24, 0, 16);
        System.arraycopy(key, 0, key24, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        // The IV is eight zero bytes, so decryption must use the same zero IV.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"), new IvParameterSpec(new byte[8]));
        return cipher.doFinal(clear);
    }
}
