package com.belvivex.android.gravidanza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.orm.SugarConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The application's start-up, as the host runs it before each test: GravidanzaApplication.onCreate
 * through Sugar, the kill switch, Crashlytics, Flurry and Google Analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class GravidanzaApplicationTest {

    @Test
    public void startUpCreatesPreferencesAndAnalyticsAndReachesTheDatabase() {
        // Robolectric has already created the application and run its onCreate.
        GravidanzaApplication app = (GravidanzaApplication) RuntimeEnvironment.getApplication();

        assertSame(app, GravidanzaApplication.getInstance());
        // A fresh install has no last synced user: an empty string, not null.
        assertEquals("", app.getConfiguration().getLastSyncUserID());
        // The installation token lookup of onCreate opened the Sugar database.
        assertTrue(app.getDatabasePath(SugarConfig.getDatabaseName(app)).exists());
        // The Google Analytics tracker is made during start-up.
        assertNotNull(app.getDefaultTracker());
    }
}
