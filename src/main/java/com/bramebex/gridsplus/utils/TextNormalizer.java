/*
 * Turns text into a compact key for comparing a search term with content.
 */
package com.bramebex.gridsplus.utils;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Folds text for search matching: full-width letters and digits to plain ones (NFKC), lower case,
 * no white space. null gives "".
 */
public class TextNormalizer {

    public String normalize(String text) {
        if (text == null) {
            return "";
        }
        // Locale.ROOT keeps lower-casing the same whatever the device language; "ＡＢ c" becomes
        // "abc".
        return Normalizer.normalize(text, Normalizer.Form.NFKC)
                .toLowerCase(Locale.ROOT)
                .replaceAll("\\s+", "");
    }
}
