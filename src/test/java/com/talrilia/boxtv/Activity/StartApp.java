/*
 * Resolves the launcher activity from the package manager rather than naming a class, and builds
 * it through onResume. It then reports the first settled state: the activity's name, any showing
 * alert with its title and message on separate lines and both button labels, and the latest toast.
 */
package com.talrilia.boxtv.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host here, Robolectric, with the stub server up: launches the manifest's
 * launcher activity and prints what its first screen shows. Run by the README's start command.
 */
public class StartApp extends StubServerTest {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // ProgressDialog extends AlertDialog, so the wait passes over a spinner until a real
        // alert, or none, is latest; after 10 s it reports whatever is there.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        System.out.println("Started: " + activity.getLocalClassName());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + dialogText().replace("|", "\n"));
            System.out.println("Buttons: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                    + " / " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
