package com.meldavik.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class CustomUtil {

    /**
     * Returns the licence line "key value" for the given key, or null when the stream has none.
     */
    public static String getLicenseTimeString(InputStream lic, String key) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(lic, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith(key + " ")) {
                    return line;
                }
            }
            return null;
        } finally {
            reader.close();
        }
    }
}
