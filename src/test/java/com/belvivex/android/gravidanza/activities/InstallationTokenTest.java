/*
 * Checks the installation-token and push-token exchange with the server by driving SplashActivity
 * and ApiDispatcher, then reading back both the server's store and InternalSettingsDao. The first
 * test waits for the splash to save an installation token and finds its server record. It then
 * sends a push token and expects it on that record and locally. The second test sends a push token
 * under an installation token the server does not know, and expects a 404 with nothing saved.
 */
package com.belvivex.android.gravidanza.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.VolleyError;
import com.belvivex.android.gravidanza.ServerTestSupport;
import com.belvivex.android.gravidanza.model.api.ApiDispatcher;
import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;
import com.belvivex.android.gravidanza.model.utils.Utils;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class InstallationTokenTest extends ServerTestSupport {

	@Test
	public void splashGetsAnInstallationTokenAndAPushTokenIsSaved() throws Exception {
		// These are written before the activity is created, so its start finds them already set.
		InternalSettingsDao.setInstalledData();
		InternalSettingsDao.setUpgraded();
		InternalSettingsDao.setUpgraded(22);
		Robolectric.buildActivity(SplashActivity.class).create();
		await(() -> InternalSettingsDao.getInstallationTokenValue() != null);

		Store.Installation installation = server.store.installation(InternalSettingsDao.getInstallationTokenValue());
		assertNotNull(installation);
		assertEquals("gravidanza", installation.app);
		assertEquals(Utils.getDeviceName(), installation.device);

		AtomicReference<String> reply = new AtomicReference<>();
		// Only the success callback records anything; a failure leaves reply null, and await then
		// fails the test.
		new ApiDispatcher().notificationsSaveToken(context(), "push-1", reply::set, e -> { });
		await(() -> reply.get() != null);
		// installation was fetched before the push call, so this holds only because the store
		// updates that same object.
		assertEquals("push-1", installation.pushToken);
		assertEquals("push-1", InternalSettingsDao.getNotificationPushId());
	}

	@Test
	public void aPushTokenTheServerRefusesIsNotStored() throws Exception {
		InternalSettingsDao.setInstallationToken("unknown-installation");
		AtomicReference<VolleyError> error = new AtomicReference<>();
		new ApiDispatcher().notificationsSaveToken(context(), "push-2", r -> { }, error::set);
		await(() -> error.get() != null);
		assertEquals(404, error.get().networkResponse.statusCode);
		assertNull(InternalSettingsDao.getNotificationPushId());
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
