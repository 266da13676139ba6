/*
 * Each call creates the hidden directory if needed, stamps the line with local time, level and
 * tag, and appends it with CRLF to one file. The method is synchronized, so lines from several
 * threads are written one after another.
 */
package com.fentenix.fastpay.log;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends log lines to .fentenix/fastpay.log on external storage. Write errors are dropped.
 */
public final class FileLogger {

	public static synchronized void write(int level, Object tag, String msg) {
		File dir = new File(Environment.getExternalStorageDirectory(), ".fentenix");
		// A String tag is used as it is; any other object gives its simple class name, so the tag
		// must not be null.
		String name = tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		dir.mkdirs();
		try (FileWriter out = new FileWriter(new File(dir, "fastpay.log"), true)) {
			out.write(time + " " + level + " " + name + ": " + msg + "\r\n");
		} catch (Exception e) {
			// logging must not break the caller
		}
	}
}
