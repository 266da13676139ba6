package com.fentenix.interfaces.activity;

import android.app.Activity;

/**
 * Base of the channels' own screens.
 */
public class BaseActivity extends Activity {
}
