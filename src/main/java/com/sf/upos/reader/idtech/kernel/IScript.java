package com.sf.upos.reader.idtech.kernel;

import java.util.ArrayList;
import java.util.List;

/**
 * One issuer script from template 71 or 72: its 9F18 identifier and its commands (tag 86), each an
 * APDU in hex.
 */
public class IScript {

    private String id;

    private final List<String> apdus = new ArrayList<String>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getApdus() {
        return apdus;
    }
}
