/*
 * Checks the analytics reporters end to end against StatsHandler, which keeps each posted body so
 * take can wait for one containing a given fragment. A terminal report goes out as a hardware
 * message (msgtype 0) and a software list (msgtype 1). The reporter stores flags after a 200,
 * after which a second call sends nothing, and a soft flag dated more than a week back makes the
 * software list incremental. App-info reports reuse one 32-character use sequence across states,
 * events carry the session id as groupID, and the channel id is read from an entry name in the
 * app's own APK.
 */
package com.fentenix.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fentenix.config.SdkConfig;
import com.fentenix.pay.mobile.iapppaysecservice.utils.NetworkUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;
import com.fentenix.plat.MyApplication;
import com.fentenix.stubserver.StatsHandler;
import com.fentenix.stubserver.StubServer;

import it.sauronsoftware.base64.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsReportTest {

	/**
	 * Longest wait handed to StatsHandler.take for reports that must arrive; the checks that
	 * nothing was sent pass shorter waits of 1000 and 500.
	 */
	private static final long WAIT = 5000;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Clearing the recorded bodies keeps a report left from an earlier test from satisfying
		// take.
		StatsHandler.clear();
	}

	/**
	 * Waits for the first report whose body contains part and parses it as JSON; a null means
	 * nothing matched in time and fails the test with the fragment named.
	 */
	private static JSONObject take(String part) throws Exception {
		String body = StatsHandler.take(part, WAIT);
		assertNotNull("no report with " + part, body);
		return new JSONObject(body);
	}

	/** Waits until the reporter's thread has stored the flag that follows a 200. */
	private static void awaitFlag(Activity activity, String key) throws Exception {
		// Polls 250 times at 20 ms, about five seconds, and returns silently on timeout, so a
		// missing flag only shows up as a resent report in the later assertion.
		for (int i = 0; i < 250 && NetworkUtil.readFlag(activity, key) == null; i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void terminalReportIsSentOnceThenNotWithinAWeek() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		TerminalReporter.reportTerminal(activity);

		JSONObject hard = take("\"msgtype\":0");
		assertEquals("robolectric", hard.getString("model"));
		assertTrue(hard.getString("resolution").matches("\\d+\\*\\d+"));
		JSONObject soft = take("\"msgtype\":1");
		assertEquals(0, soft.getInt("datatype"));
		assertTrue(soft.getString("softlist").contains(activity.getPackageName()));

		awaitFlag(activity, "terminal_hard_flag");
		awaitFlag(activity, "terminal_soft_flag");
		// Both flags are stored now, so this call must post nothing; any body containing msgtype
		// within the wait fails the test.
		TerminalReporter.reportTerminal(activity);
		assertNull(StatsHandler.take("\"msgtype\"", 1000));
	}

	@Test
	public void installedAppsAfterAWeekAreSentAsIncrementalList() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// Flags are saved Base64-encoded. The hard and system-soft flags suppress those reports,
		// and the soft flag holds a timestamp eight days old, past the one-week limit.
		NetworkUtil.saveFlag(activity, Base64.encode("terminal_hard_flag"), "terminal_hard_flag");
		NetworkUtil.saveFlag(activity, Base64.encode("terminal_sys_soft_flag"), "terminal_sys_soft_flag");
		String eightDaysAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
		NetworkUtil.saveFlag(activity, Base64.encode(eightDaysAgo), "terminal_soft_flag");

		TerminalReporter.reportTerminal(activity);

		assertEquals(1, take("\"msgtype\":1").getInt("datatype"));
		// The hard flag was already set, so no hardware message may follow.
		assertNull(StatsHandler.take("\"msgtype\":0", 500));
	}

	@Test
	public void appInfoKeepsItsUseSequenceAfterStateOne() throws Exception {
		AppInfoReporter.reportAppInfo(RuntimeEnvironment.getApplication(), "7", "1", "user1");
		JSONObject first = take("\"type\":\"1\"");
		assertEquals(2, first.getInt("msgtype"));
		assertEquals("7", first.getString("waresid"));
		assertEquals("user1", first.getString("appuserid"));
		assertEquals(32, first.getString("appuseseq").length());

		// State 2 for the same wares and user must keep the sequence created for state 1 rather
		// than start a new one.
		AppInfoReporter.reportAppInfo(RuntimeEnvironment.getApplication(), "7", "2", "user1");
		assertEquals(first.getString("appuseseq"), take("\"type\":\"2\"").getString("appuseseq"));
	}

	@Test
	public void eventReachesServerWithSessionAndData() throws Exception {
		// Ending and restarting gives a fresh session, so the id read next is the one the events
		// must carry.
		ReportTracker.endSession();
		ReportTracker.startSession();
		MyApplication.getInstance().mCurPayType = 0;
		String session = ReportTracker.getSessionId();
		ReportTracker.report("12600", Collections.singletonMap("retcode", "0"));
		JSONObject event = take("\"eventId\":\"12600\"");
		assertEquals(session, event.getString("sessionId"));
		assertEquals(session, event.getString("groupID"));
		assertEquals("0", event.getJSONObject("eventData").getString("retcode"));

		ReportTracker.report("22100", null);
		// An event with null data still reaches the server; its groupID is the session id with a
		// suffix appended.
		assertEquals(session + "_1_0_1", take("\"eventId\":\"22100\"").getString("groupID"));
	}

	@Test
	public void channelIdIsReadFromTheAppsOwnApk() throws Exception {
		File apk = File.createTempFile("app", ".apk");
		apk.deleteOnExit();
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(apk));
		// "ch01" with each byte written low nibble first
		jar.putNextEntry(new ZipEntry("META-INF/ia1" + "36" + "86" + "03" + "13"));
		jar.close();
		// sourceDir must point at the temporary APK before SdkConfig.init runs, since init is
		// where the channel is read from that file.
		RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
		SdkConfig.init();

		AppInfoReporter.reportAppInfo(RuntimeEnvironment.getApplication(), "7", "3", "user1");
		assertEquals("ch01", take("\"type\":\"3\"").getString("channelid"));
	}
}
