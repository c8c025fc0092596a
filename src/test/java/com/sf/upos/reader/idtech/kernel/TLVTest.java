package com.sf.upos.reader.idtech.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The issuer scripts of an online answer (tags 71 and 72), as retrieveCryptoTwo has TLV parse them
 * before sending their commands to the card.
 */
public class TLVTest {

    @Test
    public void scriptsAreSplitByTemplateWithTheirIdAndCommands() {
        // 71: id 11223344, two commands; 72: no 9F18, one command
        IssuerScripts scripts = TLV.TLV_IS("7112" + "9F180411223344" + "86058424000008" + "8602AABB"
                + "7107" + "8605841E000000");
        assertEquals(2, scripts.getIssuers71().size());
        IScript first = scripts.getIssuers71().get(0);
        assertEquals("11223344", first.getId());
        assertEquals("8424000008", first.getApdus().get(0));
        assertEquals("AABB", first.getApdus().get(1));
        assertEquals("00000000", scripts.getIssuers71().get(1).getId());
        assertTrue(scripts.getIssuers72().isEmpty());

        IssuerScripts after = TLV.TLV_IS("7207" + "8605841E000000");
        assertEquals(1, after.getIssuers72().size());
        assertEquals("841E000000", after.getIssuers72().get(0).getApdus().get(0));
    }

    @Test
    public void malformedScriptsAreMarkedOrDropped() {
        // a command that is not tag 86 is replaced by the template and an XXXXXXXX marker
        IssuerScripts unreadable = TLV.TLV_IS("7106" + "9F1800" + "8F0100");
        assertEquals("71XXXXXXXX", unreadable.getIssuers71().get(0).getApdus().get(0));

        // a length that runs past the end keeps what was parsed before it
        IssuerScripts truncated = TLV.TLV_IS("7107" + "8605841E000000" + "72FF86");
        assertEquals(1, truncated.getIssuers71().size());
        assertTrue(truncated.getIssuers72().isEmpty());

        // too short, or not a script template at all
        assertTrue(TLV.TLV_IS("71").getIssuers71().isEmpty());
        assertTrue(TLV.TLV_IS("9F2701").getIssuers71().isEmpty());
    }
}
