package com.sf.upos.reader.idtech.kernel;

import java.util.List;

/**
 * The issuer scripts that TLV.TLV_IS found in an online response: those of template 71 (before
 * the second GENERATE AC), those of template 72 (after it), and whether all were well formed.
 */
public class IssuerScripts {

    private List<IScript> issuers71;

    private List<IScript> issuers72;

    private boolean ok;

    public List<IScript> getIssuers71() {
        return issuers71;
    }

    public void setIssuers71(List<IScript> issuers71) {
        this.issuers71 = issuers71;
    }

    public List<IScript> getIssuers72() {
        return issuers72;
    }

    public void setIssuers72(List<IScript> issuers72) {
        this.issuers72 = issuers72;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }
}
