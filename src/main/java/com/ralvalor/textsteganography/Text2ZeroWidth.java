/*
 * Encodes text as invisible characters: text2Binary writes each char as space-terminated binary,
 * and binary2ZeroWidth turns each symbol into a zero-width mark plus a U+FEFF separator.
 */
package com.ralvalor.textsteganography;

import java.util.Locale;

public class Text2ZeroWidth {
    public static String text2Binary(String text) {
        char[] param = text.toCharArray();
        StringBuilder stringBuilder = new StringBuilder();
        for (char c : param) {
            String s = Integer.toBinaryString(c);
            // Binary digits are parsed as a decimal so %08d can zero-pad them: 'A' gives 1000001,
            // printed 01000001; chars above 255 keep more than eight digits.
            stringBuilder.append(String.format(Locale.ROOT, "%08d", Long.parseLong(s))).append(" ");
        }
        return stringBuilder.toString();
    }

    public static String binary2ZeroWidth(String binary_data) {
        char[] param = binary_data.toCharArray();
        StringBuilder stringBuilder = new StringBuilder();
        for (char c : param) {
            if (c == '1')
                stringBuilder.append("\u200B");
            else if (c == '0')
                stringBuilder.append("\u200C");
            else
                stringBuilder.append("\u200D");
            stringBuilder.append("\uFEFF");
        }
        return stringBuilder.toString();
    }
}
