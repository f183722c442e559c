/*
 * Stand-in for the maker's ch.infogrips.util.Base64Codec, which cannot be had: standard Base64,
 * handed on to java.util.Base64.
 */
package ch.infogrips.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Codec {

    public static String encode(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
