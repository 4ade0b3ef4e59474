/*
 * Gives each test a fresh stub HTTP server, started before and stopped after the test, that serves
 * release files from a per-test temporary folder. It adds helpers that drive Robolectric's paused
 * main looper and read the latest alert.
 */
package com.talrilia.boxtv.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the stub server on the port that the tests' HTTP proxy setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {
    @Rule
    public TemporaryFolder releases = new TemporaryFolder();
    StubServer stub;

    @Before
    public void startStub() throws Exception {
        stub = new StubServer(Integer.getInteger("http.proxyPort"), releases.getRoot()).start();
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Runs the main looper until done holds, or 10 s have passed. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make the 10 s limit; the loop returns quietly on timeout, so callers
        // assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Joins title and message with a bar, so tests can match either part with startsWith or
        // endsWith; no alert gives "".
        return dialog == null ? "" : shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage();
    }
}
