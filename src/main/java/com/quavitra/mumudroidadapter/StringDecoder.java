package com.quavitra.mumudroidadapter;

/**
 * Gives its text back as a StringBuilder for the callers to append to; the text is plain, nothing
 * is decoded.
 */
public class StringDecoder {
    public static StringBuilder decode(String text) {
        return new StringBuilder(text);
    }
}
