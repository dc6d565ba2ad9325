/*
 * Sets a language, writes the settings that a start and a login touch, then simulates a process
 * restart and reads both the language and the token back. The restart helper first flushes the
 * SharedPreferences writes that apply queued in QueuedWork. It then clears ContextImpl's static
 * preferences cache by reflection, so the reads that follow come from the files.
 */
package com.ai.photoart.fx.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The chosen language is kept apart from the other settings and read back from disk after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguagePersistenceTest {

    @Test
    public void languageSurvivesOtherSettingsAndARestart() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        AppSettings.LanguagePrefs.setLanguage(context, "fr");

        // what a start and a login write next to it
        AppSettings.clearFirstRun(context);
        AppSettings.setToken(context, "token-1");
        AppSettings.setVipType(context, 2);
        AppSettings.markGuideSeen(context);

        restart();

        assertEquals("fr", AppSettings.LanguagePrefs.getLanguage(context));
        assertEquals("token-1", AppSettings.getStoredString(context));
    }

    /** Writes the pending settings to disk and drops the in-memory copies, as a new process would start. */
    private static void restart() throws Exception {
        // The flush must come first: reads made after the cache is dropped would otherwise find
        // files that the queued writes have not reached yet.
        Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
        Field cache = Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefsCache");
        cache.setAccessible(true);
        cache.set(null, null);
    }
}
