/*
 * Turns a text into a list of one-character tokens by lower-casing it under the root locale and
 * walking it one code point at a time, keeping only letters and digits.
 */
package org.brivedex.filter;

import com.google.common.collect.ImmutableList;

import java.util.Locale;

/**
 * Keeps the word characters (letters and digits) of a text, lower-cased, one token each, so that
 * spaces, punctuation and case do not count and a misspelt word still shares most tokens.
 */
public final class WordFilter implements Filter {

    @Override
    public ImmutableList<String> apply(String input) {
        ImmutableList.Builder<String> tokens = ImmutableList.builder();
        String lower = input.toLowerCase(Locale.ROOT);
        // The index steps by charCount, so a supplementary character stored as two chars stays one
        // token; for example "Ab 1!" gives a, b and 1, and an empty text gives an empty list.
        for (int i = 0; i < lower.length(); ) {
            int codePoint = lower.codePointAt(i);
            if (Character.isLetterOrDigit(codePoint)) {
                tokens.add(new String(Character.toChars(codePoint)));
            }
            i += Character.charCount(codePoint);
        }
        return tokens.build();
    }
}
