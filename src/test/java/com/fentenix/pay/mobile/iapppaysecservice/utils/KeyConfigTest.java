/*
 * Saves KeyConfig's key sequence and four key strings, clears memory and loads them back, once
 * with external storage mounted and once with it removed. After a delete, nothing is left to load.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyConfigTest {

	@Test
	public void savedKeysLoadBackFromEitherStoreAndAnEmptyStoreClearsThem() {
		Context context = RuntimeEnvironment.getApplication();
		KeyConfig config = KeyConfig.getInstance();
		for (String state : new String[] { Environment.MEDIA_MOUNTED, Environment.MEDIA_REMOVED }) {
			ShadowEnvironment.setExternalStorageState(state);
			// Loads first, so each round starts from what is stored under that storage state.
			config.load(context);
			config.setKeySeq(3);
			config.setServerPublicKey("spub");
			config.setServerModulus("smod");
			config.setClientPrivateKey("cpriv");
			config.setClientModulus("cmod");
			config.save(context);
			// Clearing memory before the load proves the values come back from storage, not from
			// the singleton.
			config.clear();

			config.load(context);
			assertEquals(3, config.getKeySeq());
			assertEquals("spub", config.getServerPublicKey());
			assertEquals("smod", config.getServerModulus());
			assertEquals("cpriv", config.getClientPrivateKey());
			assertEquals("cmod", config.getClientModulus());

			config.delete(context);
			config.load(context);
			// After delete, a load resets the sequence to -1 and the keys to null.
			assertEquals(-1, config.getKeySeq());
			assertNull(config.getServerPublicKey());
			assertNull(config.getClientModulus());
		}
	}
}
