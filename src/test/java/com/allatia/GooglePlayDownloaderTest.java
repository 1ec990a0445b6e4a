/*
 * Robolectric tests of the expansion-file flow around GooglePlayDownloader: verifying files
 * already delivered, starting and binding the download service when files are missing, the pause,
 * cellular and Wi-Fi controls, progress text, the downloader status command and the alarm
 * receiver. AsyncTask work is queued rather than run, so each test decides when verification
 * happens. Results posted to the main looper appear only after it is idled. hostService and
 * deliverMainFile stand in for the system and the store, and other tests reuse them.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayDownloaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // The AsyncTask thread pool, run when a test says so.
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() {
        // Every AsyncTask execution lands in the list and runs only when runBackground is called.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /**
     * Runs the queued tasks in order, including any that a running task queues. It then idles the
     * main looper so that completion callbacks posted there update the views.
     */
    private void runBackground() {
        while (!background.isEmpty())
            background.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The store delivers the main expansion file with the size the manifest declares.
    static File deliverMainFile(Application app) throws Exception {
        // The size comes from the "expansion.main.size" manifest metadata, so the file matches
        // what the activity expects. setLength only extends the file and writes no data of its
        // own.
        int size = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getInt("expansion.main.size");
        // This is the version 1 main file name placed in the app's save directory. mkdirs is
        // needed because that directory may not exist yet in a fresh test environment.
        File file = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 1)));
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    // The system's part: it creates the download service (started or only bound) and binds clients to it.
    static GoogleDownloaderService hostService(Application app, boolean started) {
        // create runs onCreate, and startCommand is added only when the service should count as
        // started. The binder is then registered for this component so that a client's bindService
        // connects to this instance.
        Intent intent = new Intent(app, GoogleDownloaderService.class);
        ServiceController<GoogleDownloaderService> controller =
                Robolectric.buildService(GoogleDownloaderService.class, intent).create();
        if (started)
            controller.startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GoogleDownloaderService.class), controller.get().onBind(intent));
        return controller.get();
    }

    /**
     * Views are found by resource name through the activity's own getResourceId.
     */
    private TextView text(GooglePlayDownloader d, String id) {
        return (TextView) d.findViewById(d.getResourceId(id, "id"));
    }

    private Button button(GooglePlayDownloader d, String id) {
        return (Button) d.findViewById(d.getResourceId(id, "id"));
    }

    // Connected as the client stub's connection does when the service is bound.
    private GooglePlayDownloader connectedDownloader() {
        // The service is hosted without being started, and its messenger is handed straight to
        // onServiceConnected. Idling delivers the first status messages, so the status line reads
        // "Waiting for the download to start".
        GooglePlayDownloader d = Robolectric.buildActivity(GooglePlayDownloader.class).create().get();
        GoogleDownloaderService service = hostService(app, false);
        d.onServiceConnected(new Messenger(service.onBind(new Intent(app, GoogleDownloaderService.class))));
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /**
     * With the file present, verification starts at create and the status shows at once. Only
     * after the background task runs is JNexusInterface started and the downloader finished.
     */
    @Test
    public void deliveredFilesAreVerifiedThenTheGameStarts() throws Exception {
        deliverMainFile(app);
        GooglePlayDownloader d = Robolectric.buildActivity(GooglePlayDownloader.class).create().get();
        assertEquals("Verifying the game data", d.statusText.getText().toString());

        runBackground();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(JNexusInterface.class.getName(), started.getComponent().getClassName());
        assertTrue(d.isFinishing());
    }

    @Test
    public void missingFilesStartTheDownloadWhichTheLicenceRefuses() {
        // Without the file, create starts the download service. start then binds to the hosted
        // service once, and the expected result is the not-licensed failure with the dashboard
        // hidden.
        ActivityController<GooglePlayDownloader> controller = Robolectric.buildActivity(GooglePlayDownloader.class).create();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GoogleDownloaderService.class.getName(), service.getComponent().getClassName());

        hostService(app, true);
        controller.start();
        runBackground();
        GooglePlayDownloader d = controller.get();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals("Download failed: this copy is not licensed", d.statusText.getText().toString());
        assertEquals(View.GONE, d.dashboardView.getVisibility());
    }

    @Test
    public void pauseButtonPausesAndContinuesTheService() {
        GooglePlayDownloader d = connectedDownloader();
        assertEquals("Waiting for the download to start", d.statusText.getText().toString());
        assertEquals("Pause", d.pauseButton.getText().toString());

        // The label flips at once on click, but the status text changes only after the looper is
        // idled, because the service answers through the messenger.
        d.pauseButton.performClick();
        assertEquals("Resume", d.pauseButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download paused", d.statusText.getText().toString());

        // Resuming returns the service to its failure state, so the status goes back to the
        // not-licensed message.
        d.pauseButton.performClick();
        assertEquals("Pause", d.pauseButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download failed: this copy is not licensed", d.statusText.getText().toString());
    }

    @Test
    public void cellularPromptResumesOverCellular() {
        GooglePlayDownloader d = connectedDownloader();
        // The cellular state swaps the dashboard for the approval view. Its resume button hides
        // that view and stores flags 1 in the "downloader" preferences.
        d.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        assertEquals(View.VISIBLE, d.cellularApprovalView.getVisibility());
        assertEquals(View.GONE, d.dashboardView.getVisibility());

        button(d, "downloader_resumeOverCellular").performClick();
        assertEquals(View.GONE, d.cellularApprovalView.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, app.getSharedPreferences("downloader", 0).getInt("flags", 0));
        assertEquals("Download failed: this copy is not licensed", d.statusText.getText().toString());
    }

    @Test
    public void wifiSettingsButtonOpensWifiSettings() {
        GooglePlayDownloader d = Robolectric.buildActivity(GooglePlayDownloader.class).create().get();
        button(d, "downloader_wifiSettingsButton").performClick();
        // The Wi-Fi button starts the system Wi-Fi settings action; no service connection is
        // needed for it.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void downloadProgressIsShown() {
        GooglePlayDownloader d = Robolectric.buildActivity(GooglePlayDownloader.class).create().get();
        // Total 3<<20 bytes reads as 3.00MB and progress 3<<19 as 1.50MB, which gives 50%. 90,000
        // ms remaining is 90 s, shown as 0:01:30.
        d.onDownloadProgress(new DownloadProgressInfo(3 << 20, 3 << 19, 90_000, 512.5f));
        assertEquals("512.5 kbps", text(d, "downloader_progressAverageSpeed").getText().toString());
        assertEquals("0:01:30", text(d, "downloader_progressTimeRemaining").getText().toString());
        assertEquals("50%", text(d, "downloader_progressAsPercentage").getText().toString());
        assertEquals("1.50MB / 3.00MB", text(d, "downloader_progressAsFraction").getText().toString());
        ProgressBar bar = (ProgressBar) d.findViewById(d.getResourceId("downloader_progressBar", "id"));
        // The bar is in units of 256 bytes: 3<<20 shifted right 8 is 3<<12, and 3<<19 gives 3<<11.
        assertEquals(3 << 12, bar.getMax());
        assertEquals(3 << 11, bar.getProgress());
    }

    @Test
    public void failedVerificationShowsTheFailureAndCancelLabel() {
        GooglePlayDownloader d = Robolectric.buildActivity(GooglePlayDownloader.class).create().get();
        // COMPLETED with no file present sends verification down the failed path. The pause button
        // then reads the system's cancel label and the dashboard stays visible.
        d.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        runBackground();
        assertEquals("The game data could not be verified", d.statusText.getText().toString());
        assertEquals(app.getString(android.R.string.cancel), d.pauseButton.getText().toString());
        assertEquals(View.VISIBLE, d.dashboardView.getVisibility());
    }

    @Test
    public void cancelledVerificationEndsOnThePlayScreenWhosePlayButtonStartsTheGame() throws Exception {
        deliverMainFile(app);
        GooglePlayDownloader d = Robolectric.buildActivity(GooglePlayDownloader.class).create().get();
        assertEquals("Cancel verification", d.pauseButton.getText().toString());
        // Cancelling verification does not start the game. The activity instead shows the ready
        // status and a Play button, and that button starts JNexusInterface.
        d.pauseButton.performClick();
        runBackground();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals("The game data is ready", d.statusText.getText().toString());
        assertEquals("Play", d.pauseButton.getText().toString());

        d.pauseButton.performClick();
        assertEquals(JNexusInterface.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedObbPathReachesTheEngine() {
        // Creating the downloader stores the main file's path under "obb_path_main" in
        // "shared_settings". The engine then receives it as setobbpath with first argument 1, and
        // no call with first argument 0 is made.
        Robolectric.buildActivity(GooglePlayDownloader.class).create();
        String path = Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 1));
        assertEquals(path, app.getSharedPreferences("shared_settings", 0).getString("obb_path_main", ""));

        Robolectric.buildActivity(JNexusInterface.class).setup();
        List<String> engine = JNexusInterfaceTest.engineLog();
        assertTrue(engine.contains("setobbpath(1," + path + ")"));
        assertTrue(engine.stream().noneMatch(m -> m.startsWith("setobbpath(0,")));
    }

    @Test
    public void downloaderStatusIsNotReadyUntilTheDownloadCompleted() {
        GooglePlayDownloader d = Robolectric.buildActivity(GooglePlayDownloader.class).create().get();
        // The command name is matched without regard to case, and the answer stays NOTREADY
        // through DOWNLOADING. After COMPLETED, that command and any other one both answer
        // NOTPROCESSED.
        assertEquals("NOTREADY", d.CallExtension(null, "Downloader_Status", ""));
        d.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        assertEquals("NOTREADY", d.CallExtension(null, "downloader_status", ""));
        d.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertEquals("NOTPROCESSED", d.CallExtension(null, "Downloader_Status", ""));
        assertEquals("NOTPROCESSED", d.CallExtension(null, "Other", ""));
    }

    @Test
    public void alarmReceiverRestartsTheDownloadService() {
        // An intent with no extras still leads to a started download service.
        new GoogleBroadcastReceiver().onReceive(app, new Intent());
        assertEquals(GoogleDownloaderService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
