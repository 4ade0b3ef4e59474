/*
 * Exercises the start screen's whole path against the stub server. This covers the network check,
 * the licence check on the device's MAC address with its subscription offer, and the update
 * download. It also covers the default-server check that picks which portal screen opens, and the
 * server list with add, delete, select and CSV import. Server lists are kept as a JSON array
 * string under server_list in the server_portal preferences. store and stored write and read that
 * string directly, so each test can set and inspect it.
 */
package com.talrilia.boxtv.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talrilia.boxtv.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class ServerPortalSettingsActivityTest extends StubServerTest {

    /** Starts the screen; it stops at the licence stand-in's refusal. */
    ServerPortalSettingsActivity start() throws Exception {
        // setup drives onCreate through onResume; the licence answer arrives later on the main
        // looper, hence the wait.
        ServerPortalSettingsActivity activity = Robolectric.buildActivity(ServerPortalSettingsActivity.class).setup().get();
        waitFor(() -> dialogText().startsWith("Subscription Expired!"));
        return activity;
    }

    /** Goes on behind the licence to the server list, as the portal's Back leaves it. */
    ServerPortalSettingsActivity serverList(String servers) throws Exception {
        store(servers);
        ServerPortalSettingsActivity activity = start();
        // The flag is static: once set, InitiateApp shows the list instead of checking the default
        // server, and it stays set for later activities until cleared.
        ServerPortalSettingsActivity.isFromWebView = true;
        activity.InitiateApp();
        // Lets the list's adapter lay out its rows so row can find them.
        idle();
        return activity;
    }

    static void store(String servers) {
        // commit writes synchronously, so the activity built next reads the list.
        RuntimeEnvironment.getApplication().getSharedPreferences("server_portal", Context.MODE_PRIVATE)
                .edit().putString("server_list", servers).commit();
    }

    static JSONArray stored() throws Exception {
        return new JSONArray(RuntimeEnvironment.getApplication()
                .getSharedPreferences("server_portal", Context.MODE_PRIVATE).getString("server_list", ""));
    }

    static String server(String name, String url, boolean isDefault) {
        return "{\"server_name\":\"" + name + "\",\"server_url\":\"" + url + "\",\"server_default\":" + isDefault + "}";
    }

    static String startedActivity(ServerPortalSettingsActivity activity) throws Exception {
        // Waits up to 10 s for a started activity and returns "" when none comes. Short names are
        // relative to the app package, hence the leading dot as in .Activity.WebViewActivity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? "" : next.getComponent().getShortClassName();
    }

    String portal(String path) {
        // Portal URLs point at the stub server on the proxy port, so the screen's URL check
        // reaches it.
        return "http://127.0.0.1:" + Integer.getInteger("http.proxyPort") + path;
    }

    @Test
    public void noNetworkFinishes() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes isNetworkConnected false, and the screen toasts and
        // finishes.
        shadowOf(cm).setActiveNetworkInfo(null);
        ServerPortalSettingsActivity activity = Robolectric.buildActivity(ServerPortalSettingsActivity.class).setup().get();
        assertEquals("No internet connection Available!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void licenceRefusedOffersSubscription() throws Exception {
        ServerPortalSettingsActivity activity = start();
        // The refusal dialog ends with this device's first MAC address.
        assertTrue(dialogText(), dialogText().endsWith(NetworkUtility.getMacAddresses(activity)[0]));
        // The positive button leads to PaymentActivity and the screen finishes; below, the
        // negative one finishes without starting anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(".Activity.PaymentActivity", startedActivity(activity));
        assertTrue(activity.isFinishing());

        activity = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals("", startedActivity(activity));
    }

    @Test
    public void licenceServerDownAlerts() throws Exception {
        // With the stub down the licence request fails, giving the validation-failed alert instead
        // of the subscription offer.
        stub.stop();
        ServerPortalSettingsActivity activity = Robolectric.buildActivity(ServerPortalSettingsActivity.class).setup().get();
        waitFor(() -> dialogText().endsWith("MAC address Validation failed"));
        assertEquals("|MAC address Validation failed", dialogText());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Before the list exists, the screen does not consume D-pad left or the red programme key.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_PROG_RED, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED)));
    }

    @Test
    public void newerVersionIsDownloadedAndRefusedUnverified() throws Exception {
        // Two releases exist. Version 8 triggers the update offer and holds bytes that are not a
        // signed package, so it is downloaded and then refused with a toast.
        Files.write(releases.newFile("BoxTV-8.apk").toPath(), "not signed".getBytes());
        releases.newFile("BoxTV-7.apk");
        ServerPortalSettingsActivity activity = start();
        // Reporting the permission as granted starts the update check.
        activity.onRequestPermissionsResult(101, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> dialogText().startsWith("Update Available"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Unable to verify update".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Unable to verify update", ShadowToast.getTextOfLatestToast());
        File apk = new File(Environment.getExternalStorageDirectory(), "extremeTV/extremeTV.apk");
        // The downloaded bytes match release 8, so the newest file was the one fetched.
        assertEquals("not signed", new String(Files.readAllBytes(apk.toPath())));
        // After the refusal the screen moves on to the server list.
        assertNotNull(activity.findViewById(R.id.recycleview_server_list));
    }

    @Test
    public void noNewerVersionOrNoPermissionOpensServerList() throws Exception {
        // With only version 7 released there is no update offer, and Get_update goes straight to
        // the list.
        releases.newFile("BoxTV-7.apk");
        ServerPortalSettingsActivity activity = start();
        activity.Get_update();
        waitFor(() -> activity.findViewById(R.id.recycleview_server_list) != null);
        assertNotNull(activity.findViewById(R.id.recycleview_server_list));

        ServerPortalSettingsActivity refused = start();
        // A denied permission skips the check and shows the list at once, without waiting.
        refused.onRequestPermissionsResult(101, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(refused.findViewById(R.id.recycleview_server_list));
    }

    @Test
    public void defaultServerIsCheckedBeforePortalOpens() throws Exception {
        // A default entry at /versionGet.php passes the check: WebViewActivity starts, and the URL
        // is saved under default_server_url/url, where WebViewActivity loads it.
        store("[" + server("A", portal("/versionGet.php"), true) + "]");
        ServerPortalSettingsActivity activity = start();
        // The static flag may have been left set by another test, so it is cleared to get the
        // default-server check.
        ServerPortalSettingsActivity.isFromWebView = false;
        activity.InitiateApp();
        assertEquals(".Activity.WebViewActivity", startedActivity(activity));
        assertEquals(portal("/versionGet.php"), activity.getSharedPreferences("default_server_url", Context.MODE_PRIVATE).getString("url", ""));

        // A default at /none is refused by the check, giving the invalid-user alert.
        store("[" + server("A", portal("/none"), true) + "]");
        activity = start();
        activity.InitiateApp();
        waitFor(() -> dialogText().endsWith("Invaild App user!"));
        assertEquals("|Invaild App user!", dialogText());

        activity = start();
        // With the stub stopped, the unreachable check opens WebViewActivityEXO instead.
        stub.stop();
        activity.InitiateApp();
        assertEquals(".Activity.WebViewActivityEXO", startedActivity(activity));
    }

    @Test
    public void reloadChecksDefaultServer() throws Exception {
        // Reload checks whichever entry is marked default, here B, not the first one.
        ServerPortalSettingsActivity activity = serverList("[" + server("A", "http://a.example", false) + ","
                + server("B", portal("/versionGet.php"), true) + "]");
        activity.findViewById(R.id.btnserverportalreloadportal).performClick();
        assertEquals(".Activity.WebViewActivity", startedActivity(activity));
        assertEquals(portal("/versionGet.php"), activity.getSharedPreferences("default_server_url", Context.MODE_PRIVATE).getString("url", ""));
    }

    static String row(RecyclerView list, int position) {
        // Reads a laid-out row as name:checked, e.g. A:false; the row must be on screen, hence the
        // idle after each change.
        View row = list.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(R.id.tvchildserverlistservername)).getText() + ":"
                + ((CheckBox) row.findViewById(R.id.chbchildserverlist)).isChecked();
    }

    @Test
    public void listShowsStoredServers() throws Exception {
        ServerPortalSettingsActivity activity = serverList("[" + server("A", "http://a.example", false) + ","
                + server("B", "http://b.example", true) + "]");
        RecyclerView list = activity.findViewById(R.id.recycleview_server_list);
        // Each stored entry becomes one row, its checkbox showing server_default.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("A:false", row(list, 0));
        assertEquals("B:true", row(list, 1));
        assertEquals(View.GONE, activity.findViewById(R.id.tvserverportalnoservertext).getVisibility());
        assertEquals("MAC Address: " + NetworkUtility.getMacAddresses(activity)[0],
                ((TextView) activity.findViewById(R.id.tvserverportalsettingsmacaddress)).getText().toString());

        // An empty stored string shows the no-server text and hides the list.
        activity = serverList("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvserverportalnoservertext).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycleview_server_list).getVisibility());
    }

    void enter(ServerPortalSettingsActivity activity, String name, String url) {
        ((EditText) activity.findViewById(R.id.etserverportalservername)).setText(name);
        ((EditText) activity.findViewById(R.id.etserverportalurl)).setText(url);
        activity.findViewById(R.id.btnserverportalsubmit).performClick();
    }

    @Test
    public void addRejectsBadEntriesAndStoresGoodOneAsDefault() throws Exception {
        ServerPortalSettingsActivity activity = serverList("[" + server("A", "http://a.example", true) + "]");
        // A blank name, an empty URL and a URL without a scheme are each refused with their own
        // alert, and nothing is stored.
        enter(activity, " ", "http://b.example");
        assertEquals("|Enter Server Name", dialogText());
        enter(activity, "B", "");
        assertEquals("|Enter Server URL", dialogText());
        enter(activity, "B", "b.example");
        assertEquals("|Enter Valid Server URL", dialogText());
        assertEquals(1, stored().length());

        // A valid entry is appended and becomes the sole default; the old default A is cleared.
        enter(activity, "B", "http://b.example");
        // The printed JSON escapes / as \/, so slashes are restored before comparing.
        assertEquals("[" + server("A", "http://a.example", false) + "," + server("B", "http://b.example", true) + "]",
                stored().toString().replace("\\/", "/"));
        idle();
        assertEquals("B:true", row(activity.findViewById(R.id.recycleview_server_list), 1));

        ((EditText) activity.findViewById(R.id.etserverportalservername)).setText("C");
        ((EditText) activity.findViewById(R.id.etserverportalurl)).setText("https://c.example");
        // The red programme key submits the typed fields like the submit button, adding C as the
        // new default.
        activity.onKeyDown(KeyEvent.KEYCODE_PROG_RED, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED));
        assertEquals("C", stored().getJSONObject(2).getString("server_name"));
        assertTrue(stored().getJSONObject(2).getBoolean("server_default"));
        assertFalse(stored().getJSONObject(1).getBoolean("server_default"));
    }

    @Test
    public void deleteRemovesDefaultAndFirstLeftBecomesDefault() throws Exception {
        ServerPortalSettingsActivity activity = serverList("[" + server("A", "http://a.example", false) + ","
                + server("B", "http://b.example", true) + "," + server("C", "http://c.example", false) + "]");
        // Delete removes the default entry B; the first remaining entry, A, becomes default and
        // the order of the rest is kept.
        activity.findViewById(R.id.btnserverportaldelete).performClick();
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("[" + server("A", "http://a.example", true) + "," + server("C", "http://c.example", false) + "]",
                stored().toString().replace("\\/", "/"));
    }

    @Test
    public void tappedRowBecomesOnlyDefault() throws Exception {
        ServerPortalSettingsActivity activity = serverList("[" + server("A", "http://a.example", true) + ","
                + server("B", "http://b.example", false) + "]");
        RecyclerView list = activity.findViewById(R.id.recycleview_server_list);
        // Tapping row 1 moves the default flag from A to B, both in storage and in the checkboxes.
        list.getLayoutManager().findViewByPosition(1).performClick();
        idle();
        assertFalse(stored().getJSONObject(0).getBoolean("server_default"));
        assertTrue(stored().getJSONObject(1).getBoolean("server_default"));
        assertEquals("A:false", row(list, 0));
        assertEquals("B:true", row(list, 1));
    }

    @Test
    public void importAddsNewUrlsFromEveryCsvFile() throws Exception {
        ServerPortalSettingsActivity activity = serverList("[" + server("A", "http://a.example", true) + "]");
        File root = Environment.getExternalStorageDirectory();
        // Import searches the storage root and its subfolders for .csv files and takes the first
        // field of each line. It keeps only http or https URLs not already stored: a.example is
        // known, the ftp line is dropped and notes.txt is ignored.
        Files.write(new File(root, "list.csv").toPath(),
                "http://a.example,known\nftp://x.example\nhttp://b.example,x\nhttps://c.example\n".getBytes());
        new File(root, "sub").mkdirs();
        Files.write(new File(root, "sub/more.csv").toPath(), "https://d.example\n".getBytes());
        Files.write(new File(root, "sub/notes.txt").toPath(), "http://e.example\n".getBytes());
        activity.findViewById(R.id.flinputdns).performClick();
        // New entries are named Server 1, 2, 3 in the order read here, and the first new one
        // becomes the sole default.
        assertEquals("[" + server("A", "http://a.example", false) + "," + server("Server 1", "http://b.example", true) + ","
                + server("Server 2", "https://c.example", false) + "," + server("Server 3", "https://d.example", false) + "]",
                stored().toString().replace("\\/", "/"));
    }
}
