/*
 * Builds a 12-character code by drawing each character at random from charset. Once either
 * character of riskChar is drawn, both are removed from the candidates, so a code holds at most
 * one of them.
 */
package com.fentenix.fastpay.util;

import java.util.Random;

/**
 * 生成12位随机码
 *
 */
public final class CodeGenerator {
    private static String charset = "ABcdEeFfGHhJKkiLMmNnpQqRrSsTtUuVvWwXxYyZ2345678";
    private static String riskChar = "Mm";

    public static String generate() {
        Random rand = new Random();
        final int LENGTH = 12;

        StringBuilder b = new StringBuilder();
        StringBuilder r = new StringBuilder(charset);
        for (int i = 0; i < LENGTH; i++) {
            // nextInt over the current length keeps the index inside the shrinking builder.
            char t = r.charAt(rand.nextInt(r.length()));
            // 选中过一次后，将这些字符从候选集中去掉
            if (riskChar.indexOf(t) != -1) {
                for (int j = 0; j < riskChar.length(); j++) {
                    int k = r.indexOf(String.valueOf(riskChar.charAt(j)));
                    if (k != -1) {
                        r.deleteCharAt(k);
                    }
                }
            }
            b.append(t);
        }
        return b.toString();
    }
}
