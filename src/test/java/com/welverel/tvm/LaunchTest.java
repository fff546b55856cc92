/*
 * Robolectric tests of the start-up flow. LoadingActivity asks the backend for the current
 * version, then either offers an update or goes on to MainActivity. DownLoadService fetches the
 * package and posts a notification, then starts the installer or toasts a failure. Results arrive
 * asynchronously, so each step polls with waitFor before asserting.
 */
package com.welverel.tvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import backend.BackendServer;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTest {

    @Test
    public void newVersionOffersUpdateThenOpensMain() throws Exception {
        server.stop();
        // The shared server is swapped for one announcing 2.0.0, which is newer than the 1.0.0 the
        // app reports in the other tests, so the update dialog must appear.
        server = BackendServer.start("2.0.0", "修复问题");
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("发现新版本"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() runs the tasks queued on the main looper, so whatever the click posted has
        // happened before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent download = shadowOf(loading.get()).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://m.server.example/download/tvm.apk", download.getStringExtra("url"));
        // Accepting the update does not keep the user here: the loading screen still finishes and
        // opens MainActivity.
        waitFor(() -> loading.get().isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(loading.get()).getComponent().getClassName());
    }

    @Test
    public void networkFailureOrBadVersionGoesStraightToMain() throws Exception {
        server.stop();
        // Three failures are tried. With null nothing answers, since the server was stopped, so
        // the request cannot connect. "{}" is JSON with no version in it, and "<html>" is not JSON
        // at all. Each must skip the dialog.
        for (String answer : new String[] {null, "{}", "<html>"}) {
            if (answer != null) {
                answerAll(answer, new CountDownLatch(0));
            }
            ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
            waitFor(() -> loading.get().isFinishing());
            assertEquals(null, ShadowDialog.getLatestDialog());
            assertEquals(MainActivity.class.getName(), nextStarted(loading.get()).getComponent().getClassName());
        }
    }

    @Test
    public void downloadShowsProgressThenStartsInstaller() throws Exception {
        // The service is expected to save the package at this path; the finally block deletes it
        // so a later run does not find an old file.
        File apk = new File("/mnt/sdcard/tvm.apk");
        Intent start = new Intent().putExtra("url", "http://m.server.example/download/tvm.apk");
        Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        try {
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The whole body must be written, so the saved file must be 2048 bytes long.
            assertEquals(2048, apk.length());
        } finally {
            apk.delete();
        }
    }

    @Test
    public void failedDownloadSaysSo() throws Exception {
        Intent start = new Intent().putExtra("url", "http://m.server.example/download/missing.apk");
        DownLoadService service = Robolectric.buildService(DownLoadService.class, start).create().get();
        // Calling onStartCommand directly lets the test check its return value: START_NOT_STICKY
        // means Android will not restart the service with this intent if it is killed.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(start, 0, 1));
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
