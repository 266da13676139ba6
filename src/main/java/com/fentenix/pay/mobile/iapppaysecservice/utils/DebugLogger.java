/*
 * Logs to Logcat and to an appended text file on external storage. Each file write is gated by a
 * marker-file check. Every call re-runs that check, and every write opens and closes the log file.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DebugLogger {

	/**
	 * Writes to the file only, with tag in the class position.
	 */
	public static void log(String tag, String methodname, String content) {
		if (isExternalLogEnabled()) {
			writeLog(tag, methodname, content);
		}
	}

	/**
	 * The tag reaches only Logcat; the file line gets empty class and method names.
	 */
	public static void log(String tag, String content) {
		if (isExternalLogEnabled()) {
			writeLog("", "", content);
		}
		
		Log.e(tag, content);
	}

	public static void log(String content) {
		if (isExternalLogEnabled()) {
			writeLog("", "", content);
		}

	}

	/**
	 * File logging is on only while the "outdebug" marker exists under .fentenix. The first call
	 * creates the directory and returns false. Without the marker, any old log file is deleted.
	 */
	private static boolean isExternalLogEnabled() {
		
		// Unmounted storage makes this true, but writeLog checks the same state and returns
		// without writing.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		
		try {
			File sdcardFile = Environment.getExternalStorageDirectory();
			
			File fentenixDir = new File(sdcardFile.getAbsolutePath() + File.separator + ".fentenix");
			File logConfigFile = new File(sdcardFile.getAbsolutePath() + File.separator + ".fentenix" + File.separator + "outdebug");
			File logFile = new File(sdcardFile.getAbsolutePath() + File.separator + ".fentenix" + File.separator + "outdebuginfo.log");
			if(!fentenixDir.exists()) {
				fentenixDir.mkdir();
				return false;
			}
			if (logConfigFile.exists()) {
				return true;
			} 
			
			if (logFile.exists()) {
				logFile.delete();
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	private static void writeLog(String classname, String methodname, String content) {
		
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		
		
		BufferedWriter bw = null;
		try {
			File sdcardFile = Environment.getExternalStorageDirectory();
			File fentenixDir = new File(sdcardFile.getAbsolutePath() + File.separator + ".fentenix");
			File logFile = new File(sdcardFile.getAbsolutePath() + File.separator + ".fentenix" + File.separator + "outdebuginfo.log");
			if(!fentenixDir.exists()) {
				fentenixDir.mkdir();
				logFile.createNewFile();
			} else {
				if(!logFile.exists()) {
					logFile.createNewFile();
				}
			}
			
			// A line reads time, four spaces, classname, "---", then methodname and "---" when one
			// is given, then content and CRLF. For example, "<time>    Pay---save()---text".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String currentTime = sdf.format(new Date());
			String logStr = "";
			if (TextUtils.isEmpty(methodname)) {
				logStr = currentTime + "    " + classname + "---" + content + "\r\n";
			} else {
				logStr = currentTime + "    " + classname + "---" + methodname + "---" + content + "\r\n";
			}
			// Opens in append mode with the platform default charset; close flushes the buffer,
			// and write errors are silently dropped.
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, true)));
			bw.write(logStr);
		} catch (Exception e) {
		} finally {
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Keeps at most the first seven characters, so "abcdefghij" becomes "abcdefg".
	 */
	public static String truncateMessage(String msg) {
		if(!TextUtils.isEmpty(msg)) {
			return msg.substring(0, Math.min(7, msg.length()));	
		} else {
			return "msg is null";
		}
	}
}
