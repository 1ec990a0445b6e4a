/*
 * Drives the launcher path through four printed steps. First the downloader is created with no
 * expansion file, its started service is taken from the queue and hosted, and the activity is
 * resumed. Then a main file is delivered and a second launch's started activity intent is used to
 * build JNexusInterface. Its fake surface callbacks are fired by hand, and the test waits for the
 * engine to report a swapped frame. Last, BACK is sent and the test waits for the engine loop to
 * end. The engine log is printed in two pieces, the second starting where the first stopped.
 */
package com.allatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts the program as a phone would and prints what its screens show. Robolectric is the
 * host; this class does the host's part only. The normal test run leaves it out (README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // AsyncTask work now runs at once on the calling thread, so its results are in place
        // before any view is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, GooglePlayDownloader.class));

        System.out.println("1. Launcher starts GooglePlayDownloader, no expansion file on the device");
        ActivityController<GooglePlayDownloader> first = Robolectric.buildActivity(GooglePlayDownloader.class, launcher).create();
        // Read after create() so that a service started during creation is already queued. Reading
        // it removes it from Robolectric's queue.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        System.out.println("   service started: " + serviceIntent.getComponent().getShortClassName());
        // Hosted before start and resume, so whatever the activity does in those steps finds the
        // service in place.
        GooglePlayDownloaderTest.hostService(app, true);
        GooglePlayDownloader downloader = first.start().resume().visible().get();
        // Runs the main-looper tasks posted so far before the status, button and dashboard are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("   status: " + downloader.statusText.getText());
        System.out.println("   button: " + downloader.pauseButton.getText());
        System.out.println("   dashboard shows: " + (downloader.dashboardView.getVisibility() == View.VISIBLE));
        // The first activity goes through its whole teardown, so the second launch starts from a
        // fresh instance.
        first.pause().stop().destroy();

        System.out.println("2. The store delivers the main expansion file; launcher starts GooglePlayDownloader again");
        File obb = GooglePlayDownloaderTest.deliverMainFile(app);
        System.out.println("   " + obb + " (" + obb.length() + " bytes)");
        // setup() runs create, start, postCreate, resume and visible in one call.
        Robolectric.buildActivity(GooglePlayDownloader.class, launcher).setup();
        // That intent is passed unchanged to build JNexusInterface, so the game receives whatever
        // the downloader put in it.
        Intent game = shadowOf(app).getNextStartedActivity();
        System.out.println("   started: " + game.getComponent().getShortClassName());

        System.out.println("3. JNexusInterface starts; the window system gives it an 800x480 surface");
        JNexusInterface nexus = Robolectric.buildActivity(JNexusInterface.class, game).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric gives a SurfaceView no real window. The callbacks registered on the fake
        // holder are therefore called by hand, created before changed, as the window system would
        // call them.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(nexus.surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            // Fixes the format, RGB_565, and the size, 800 by 480, that the engine sees.
            callback.surfaceChanged(holder, PixelFormat.RGB_565, 800, 480);
        }
        // By now the post made by the Licensing stub has run through ManagedDialogShadow, so the
        // latest alert is the licence dialog.
        JNexusInterfaceTest.waitForEngine("androidnativeloop() swapped", 5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("   dialog: " + shadowOf(dialog).getTitle());
        System.out.println("   " + shadowOf(dialog).getMessage());
        System.out.println("   buttons: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                + " | " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Kept so that step 4 prints only the lines logged after BACK.
        int logged = printEngineLog(0);

        System.out.println("4. The user presses BACK");
        // Only the key-down event is sent; no ACTION_UP follows.
        nexus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        JNexusInterfaceTest.waitForEngine("androidnativeloop() ends", 1);
        // Runs main-looper work left after the engine loop ends, before wasKilled is read.
        shadowOf(Looper.getMainLooper()).idle();
        printEngineLog(logged);
        System.out.println("   process ended: " + ShadowProcess.wasKilled(Process.myPid()));
    }

    // Prints the engine's log from line 'from' on, a run of equal lines as one; returns its length.
    private static int printEngineLog(int from) {
        List<String> log = JNexusInterfaceTest.engineLog();
        for (int i = from; i < log.size(); ) {
            int end = i;
            // end stops at the first line that differs from log.get(i). For example, a, a, a, b
            // read from index 0 prints "a (x3)" and then "b".
            while (end < log.size() && log.get(end).equals(log.get(i)))
                end++;
            System.out.println("   engine: " + log.get(i) + (end - i > 1 ? " (x" + (end - i) + ")" : ""));
            i = end;
        }
        // The whole log's size, not the number of lines printed, so it serves as the next call's
        // starting index.
        return log.size();
    }
}
