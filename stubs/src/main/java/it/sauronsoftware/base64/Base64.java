/*
 * Stand-in for the sauronsoftware Base64 library, which no package registry serves.
 * Only the members the SDK calls; the work is handed on to java.util.Base64.
 */
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {

    public static String encode(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String text) {
        return new String(java.util.Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
    }
}
