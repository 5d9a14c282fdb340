/*
 * Round trip of hidden text under an Arabic default locale. The marked string must differ from the
 * input. Stripping the characters U+200B–U+200F, U+2060–U+2064 and U+FEFF must give back the
 * visible text unchanged, and getWaterMark must read back the hidden id.
 */
package com.ralvalor.textsteganography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextSteganographyUtilsTest {

    /** Also under a locale with its own digits (the mark's numbers must not be formatted in them). */
    @Test
    public void hiddenTextReadsBack() {
        Locale saved = Locale.getDefault();
        // Arabic makes the default locale one whose number formatting can use non-ASCII digits.
        Locale.setDefault(new Locale("ar"));
        try {
            String marked = TextSteganographyUtils.addWaterMark("user-42", "visible text");
            assertNotEquals("visible text", marked);
            assertEquals("visible text", marked.replaceAll("[\\u200b-\\u200f\\u2060-\\u2064\\ufeff]", ""));
            assertEquals("user-42", TextSteganographyUtils.getWaterMark(marked));
        } finally {
            // The default locale is global to the JVM, so it is restored in finally; otherwise
            // later tests could inherit Arabic even after a failed assertion.
            Locale.setDefault(saved);
        }
    }
}
