/*
 * Reverses Text2ZeroWidth: ZeroWidth2binary splits on U+FEFF and maps each mark back to 1, 0 or a
 * space, then Binary2text parses each space-separated group as base 2 into one char.
 */
package com.ralvalor.textsteganography;

public class ZeroWidth2Text {
    public static String Binary2text(String param) {
        String[] c = param.split(" ");
        StringBuilder stringBuilder = new StringBuilder();
        for (String aC : c) {
            // Trailing empty groups are dropped by split, but an empty or non-binary group
            // elsewhere makes parseInt throw NumberFormatException.
            int start = Integer.parseInt(aC, 2);
            stringBuilder.append((char) start);
        }
        return stringBuilder.toString();
    }

    public static String ZeroWidth2binary(String param) {
        String[] zeroWidth = param.split("\uFEFF");
        StringBuilder stringBuilder = new StringBuilder();
        for (String c : zeroWidth) {
            switch (c) {
                case "\u200B":
                    stringBuilder.append("1");
                    break;
                case "\u200C":
                    stringBuilder.append("0");
                    break;
                default:
                    stringBuilder.append(" ");
                    break;
            }
        }
        return stringBuilder.toString();
    }
}
