/*
 * Checks a string preference wrapper against the app's default SharedPreferences: it reads empty
 * while unset, set writes straight through under its key, and a second wrapper loaded from the
 * preferences object reads the value back.
 */
package com.solravo.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.preference.PreferenceManager;

import cn.liuyanbing.surveyor.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceStringTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetLibraryState();
    }

    @Test
    public void storesInTheDefaultPreferences() {
        SharedPreferenceString server = new SharedPreferenceString("server");
        server.load(app);
        assertEquals("", server.get());

        server.set("127.0.0.1");
        assertEquals("127.0.0.1", PreferenceManager.getDefaultSharedPreferences(app).getString("server", null));
        // A fresh instance proves the value came from storage rather than from the first wrapper's
        // memory.
        SharedPreferenceString again = new SharedPreferenceString("server");
        again.load(PreferenceManager.getDefaultSharedPreferences(app));
        assertEquals("127.0.0.1", again.get());
    }
}
