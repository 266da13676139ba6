/*
 * Drives the example host under Robolectric. It starts StubServer, launches ExampleActivity (with
 * the order from the "order" system property when set), then builds the PayManagerActivity that
 * the SDK asked to start. It pumps the main looper in 100 ms steps until the host's result view
 * has text. Each round prints and taps a button on any new dialog, and the first time this cashier
 * shows the pay hub it presses back and confirms the exit. Screen text is gathered by walking view
 * trees, with list rows built from their adapters.
 */
package com.fentenix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.mpay.ifmgr.PayManagerActivity;
import com.fentenix.stubserver.StubServer;
import com.fentenix.ui.PayHubView;
import com.fentenix.ui.PayPageHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the example host app under Robolectric against the stand-in server and prints what the
 * SDK's screens show and the result: -Dorder=... replaces the order. On the pay hub the host
 * presses back and confirms the exit; any other dialog on the way is printed and closed with its
 * cancel/OK button.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	/**
	 * Kept as a field so find can resolve view ids against the host's resources and package.
	 */
	private ExampleActivity host;
	/**
	 * The dialog already handled, compared by identity, so the same dialog is never printed or
	 * tapped twice.
	 */
	private Dialog lastDialog;

	@Test
	public void run() throws Exception {
		StubServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class);
		if (System.getProperty("order") != null) {
			intent.putExtra("order", System.getProperty("order"));
		}
		host = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
		// Robolectric only records the SDK's startActivity, so the test builds the cashier itself;
		// when nothing was started, the latest toast is printed as the SDK's reason.
		Intent cashierIntent = shadowOf(host).getNextStartedActivity();
		if (cashierIntent == null) {
			System.out.println("[host] the SDK did not open: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		PayManagerActivity cashier = Robolectric.buildActivity(PayManagerActivity.class, cashierIntent).setup().get();
		boolean left = false;
		// At most 600 rounds of 100 ms, which is 60 s of looper time; the loop stops as soon as
		// resultView has text.
		for (int i = 0; i < 600 && host.resultView.getText().length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// A short real sleep lets work on other threads advance between looper steps.
			Thread.sleep(10);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
				lastDialog = dialog;
				print("dialog", dialog.getWindow().getDecorView());
				click(dialog, "b_negative_button", "b_neutral_button", "b_positive_button");
			}
			PayPageHost page = PayPageHost.getInstance();
			// left makes the back press happen once, and the activity check ties the hub to this
			// cashier, not an earlier one.
			if (!left && page != null && page.activity == cashier && page.currentView() instanceof PayHubView) {
				left = true;
				print("pay hub", page.currentView());
				System.out.println("[host] presses back");
				cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				shadowOf(Looper.getMainLooper()).idle();
				// The exit confirmation is taken as the newest dialog once the back press has been
				// processed.
				lastDialog = ShadowDialog.getLatestDialog();
				print("dialog", lastDialog.getWindow().getDecorView());
				click(lastDialog, "b_positive_button");
			}
		}
		System.out.println("[host] " + host.resultView.getText());
	}

	/**
	 * Ids are given by name and resolved at run time from the host's package resources.
	 */
	private View find(View root, String id) {
		return root.findViewById(host.getResources().getIdentifier(id, "id", host.getPackageName()));
	}

	/**
	 * Tries the ids in the order given and taps only the first one found and shown, so listing the
	 * negative button first prefers cancel over OK.
	 */
	private void click(Dialog dialog, String... buttons) {
		for (String id : buttons) {
			View button = find(dialog.getWindow().getDecorView(), id);
			if (button != null && button.isShown()) {
				System.out.println("[host] taps " + ((TextView) button).getText());
				button.performClick();
				return;
			}
		}
	}

	private void print(String screen, View root) {
		StringBuilder text = new StringBuilder();
		collect(root, text);
		System.out.println("[" + screen + "]" + text);
	}

	/**
	 * Appends, depth first, the text of each visible non-empty TextView, and skips hidden subtrees
	 * entirely. A ListView's rows are built from its adapter, so rows off screen are included too,
	 * each starting on a new line with a dash.
	 */
	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				text.append("\n  -");
				collect(list.getAdapter().getView(i, null, list), text);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" ").append(((TextView) view).getText());
		}
	}
}
