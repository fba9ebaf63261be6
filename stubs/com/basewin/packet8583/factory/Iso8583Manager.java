// Stand-in for the Basewin terminal SDK (com.basewin.packet8583.factory.Iso8583Manager): only what
// three unused private methods of the app call; it keeps the configuration tag and the fields set.
package com.basewin.packet8583.factory;

import java.util.HashMap;
import java.util.Map;

public class Iso8583Manager {
    private String configTag;
    private final Map<String, String> bits = new HashMap<>();

    public void Load8583XMLconfigByTag(String tag) {
        configTag = tag;
    }

    public void setBit(String field, String value) {
        bits.put(field, value);
    }

    public void setBit(int field, String value) {
        bits.put(String.valueOf(field), value);
    }
}
