/*
 * Reads a channel string from an APK, which it opens as a jar. readChannel hands the file to
 * readChannelFromJar, which scans entry names for the prefix META-INF/ia1 and passes the rest of a
 * matching name to hexToString to turn it into text. The result is an empty string when no entry
 * matches.
 */
package com.fentenix.channel;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * APK FILE CHANNEL READER
 *
 */
public final class ChannelReader {

    /**
     * 将hex字符串转换为对应的字符串（每两个hex字符中，前一个为低四位）
     * @param s 待转换的hex字符串
     * @return 返回转换后的字符串
     */
    private static String hexToString(String s) {
        // Two hex characters make one byte, and the first of the pair is the low nibble: for "14"
        // the byte is 1 + (4 << 4) = 0x41. With an odd length, bs[i + 1] runs past the end and
        // ArrayIndexOutOfBoundsException is thrown.
        byte[] baKeyword = new byte[s.length() / 2];
        byte[] bs = s.getBytes();
        for (int i = 0; i < bs.length; i += 2) {
            if (bs[i] >= '0' && bs[i] <= '9')
                bs[i] -= '0';
            else if (bs[i] >= 'a' && bs[i] <= 'f')
                bs[i] = (byte) (bs[i] - 'a' + 10);

            if (bs[i + 1] >= '0' && bs[i + 1] <= '9')
                bs[i + 1] -= '0';
            else if (bs[i + 1] >= 'a' && bs[i + 1] <= 'f')
                bs[i + 1] = (byte) (bs[i + 1] - 'a' + 10);

            baKeyword[i / 2] = (byte) (bs[i] + ((bs[i + 1] << 4)));
        }
        return new String(baKeyword);
    }

    private static String readChannelFromJar(File infoJar) throws Exception {
        String channelData = "";
        JarFile jarFile = null;
        try {
            if (infoJar.exists() == false || infoJar.canRead() == false) {
                throw new Exception("Cannot read file or not exists");
            }
            jarFile = new JarFile(infoJar);
            Enumeration<JarEntry> jarEntrys = jarFile.entries();
            String name;
            // 遍历所有条目，以最后一个匹配的条目为准
            while (jarEntrys.hasMoreElements()) {
                name = jarEntrys.nextElement().getName();
                if (name.startsWith("META-INF/ia1")) {
                    // The prefix is 12 characters long, so substring(12) keeps only the hex part
                    // that follows it.
                    channelData = hexToString(name.substring(12));
                }
            }
        } catch (IOException e) {
            // A failure to open or list the jar reaches the caller wrapped in a plain Exception,
            // and a failed close is ignored.
            throw new Exception(e);
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                }
            }
        }
        return channelData;
    }

    /**
     * Read channel 
     * @param file apk 文件
     * @return 渠道信息
     * @throws Exception 
     */
    public static String readChannel(File file) throws Exception {
    	return readChannelFromJar(file);
    }

}
