/*
 * Robolectric tests of the portal web view activities. One saves a portal URL, checks that the
 * page loads it, starts a film and checks that coming back from the player keeps the page loaded
 * before. The other checks that Back with no history opens the server list and finishes.
 */
package com.talrilia.boxtv.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * commit() writes synchronously, so the URL is stored before the activity built next is set
     * up.
     */
    static void savePortal(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences("default_server_url", Context.MODE_PRIVATE)
                .edit().putString("url", url).commit();
    }

    @Test
    public void portalStartsFilmAndKeepsPageAfterPlayer() {
        savePortal("http://portal.example/");
        ActivityController<WebViewActivityEXO> portal = Robolectric.buildActivity(WebViewActivityEXO.class).setup();
        assertEquals("http://portal.example/", shadowOf(portal.get().webview).getLastLoadedUrl());

        portal.get().playVod("file:///films/a.mp4");
        Intent play = shadowOf(portal.get()).getNextStartedActivity();
        assertEquals(VODPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("file:///films/a.mp4", VODPlayActivity.vod_url);

        // The portal is stopped but not destroyed, so restart() below resumes the same instance,
        // as after a trip to the player.
        portal.pause().stop();
        ActivityController<VODPlayActivity> player = Robolectric.buildActivity(VODPlayActivity.class, play).setup();
        player.get().onBackPressed();
        player.pause().stop().destroy();
        // Changing the saved URL first shows that the resumed portal keeps its page instead of
        // loading the stored URL again.
        savePortal("http://other.example/");
        portal.restart().start().resume();
        assertEquals("http://portal.example/", shadowOf(portal.get().webview).getLastLoadedUrl());
    }

    @Test
    public void backWithNoHistoryOpensServerList() {
        // The flag is static and can carry over from other tests, so it is reset before the
        // assertion below relies on it.
        ServerPortalSettingsActivity.isFromWebView = false;
        WebViewActivity portal = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        portal.onBackPressed();
        assertTrue(ServerPortalSettingsActivity.isFromWebView);
        assertEquals(ServerPortalSettingsActivity.class.getName(), shadowOf(portal).getNextStartedActivity().getComponent().getClassName());
        assertTrue(portal.isFinishing());
    }
}
