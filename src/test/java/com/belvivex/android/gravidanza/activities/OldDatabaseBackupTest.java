/*
 * Checks that SplashActivity uploads the old database to the server as multipart data, and records
 * the backup as done only when the server accepts it. Each test first marks the database as
 * upgraded. It then builds the activity without running its lifecycle, calls the export methods
 * directly and waits on the main looper for the reply.
 */
package com.belvivex.android.gravidanza.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvivex.android.gravidanza.ServerTestSupport;
import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;
import com.belvivex.android.gravidanza.model.api.multipart.HttpMultipartResponseBean;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

/** SplashActivity.checkOldVersion: the old database goes to the server as a multipart upload. */
@RunWith(RobolectricTestRunner.class)
public class OldDatabaseBackupTest extends ServerTestSupport {

	@Before
	public void migrated() {
		InternalSettingsDao.setUpgraded();
		InternalSettingsDao.setUpgraded(22);
	}

	@Test
	public void theOldDatabaseLandsOnTheServerAndIsRecordedAsDone() throws Exception {
		Store.Account account = signedIn("backup@mail.example", null);
		// get() returns the activity without calling onCreate, so only checkOldVersion runs.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();

		splash.checkOldVersion();
		// The upload is awaited first, then the done flag, which can be set later.
		await(() -> !server.store.backups(account.id).isEmpty());
		await(InternalSettingsDao::getOldDatabaseIsBackupped);

		List<Store.Backup> backups = server.store.backups(account.id);
		assertEquals("gravidanza.db_" + account.id, backups.get(0).fileName);
		File copy = new File(splash.getCacheDir(), "gravidanza.db_" + account.id);
		// The uploaded bytes must equal the copy left in the cache directory under the same name.
		assertArrayEquals(Files.readAllBytes(copy.toPath()), backups.get(0).content);
	}

	@Test
	public void anUploadTheServerRefusesIsNotRecordedAsDone() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
		File db = File.createTempFile("old", ".db");
		AtomicReference<HttpMultipartResponseBean> refused = new AtomicReference<>();

		// An empty temp file is sent under a user id the server does not know; the failure
		// callback receives the answer.
		splash.exportOldDatabase("androidb[file]", db, "not-on-the-server", null, refused::set);
		await(() -> refused.get() != null);

		assertTrue(refused.get().getResponse().contains("unknown user"));
		assertFalse(InternalSettingsDao.getOldDatabaseIsBackupped());
	}
}
