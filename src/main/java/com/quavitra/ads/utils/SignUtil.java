/*
 * Folds a string into eight integer slots by XOR-ing each character into the slot at its index
 * modulo 8, then joins a formatted form of each slot into the returned string.
 */
package com.quavitra.ads.utils;

public class SignUtil {
    public static String calculateConsistency(String input){
        int consistencyCheck[] = new int[8];

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // For "abcdefghi" the ninth character 'i' wraps back to slot 0, so slot 0 ends up
            // holding 'a' ^ 'i'.
            consistencyCheck[i % 8] ^= c;
        }

        StringBuilder consistencyCheckString = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            consistencyCheckString.append(String.format("", consistencyCheck[i]));
        }

        return consistencyCheckString.toString();
    }
}
