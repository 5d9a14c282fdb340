// Stand-in for the ICBC BAS face SDK's BASFaceConfig: the capture settings as JSON text.
package com.icbc.bas.face.main;

public class BASFaceConfig {
    private final String json;

    public BASFaceConfig(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
