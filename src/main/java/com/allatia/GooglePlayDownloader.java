/*
 * Checks at launch that the required expansion files are present, downloads missing ones through
 * the expansion downloader service while showing progress, and validates the files before the game
 * activity starts. onCreate reads expected versions and sizes from manifest metadata and stores
 * the OBB paths in shared preferences. It then either validates at once or starts the download
 * service and waits for callbacks. The stub connects in onStart and disconnects in onStop;
 * onServiceConnected links the service back to it, and the state and progress callbacks update the
 * views and revalidate on completion. A wifi lock is held from onCreate to onDestroy.
 */
package com.allatia;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

public class GooglePlayDownloader extends Activity implements IDownloaderClient {
    private ProgressBar progressBar;
    TextView statusText;
    private TextView progressFractionText;
    private TextView progressPercentText;
    private TextView progressSpeedText;
    private TextView timeRemainingText;
    Button pauseButton;
    private Button wifiSettingsButton;

    WifiManager.WifiLock wifiLock;
    
    View dashboardView;
    View cellularApprovalView;
    
    private IStub downloaderStub;
    IDownloaderService downloaderService;
    
    final String logTag = "Downloader";
    
    ExpansionFileInfo[] expansionFiles;
    
    boolean destroyed;
    boolean paused;
    int downloadState;
    
    boolean validating = false;
    
    final String resumeLabel = "Resume";
    final String pauseLabel = "Pause";

    /**
     * Finds layouts and views by name in this app's package instead of compiled ids; getIdentifier
     * gives 0 for an unknown name, and an exception also leaves 0.
     */
    final int getResourceId(String name, String type)
    {
	int id = 0;
	try
	{
	    id = getResources().getIdentifier(name, type, getPackageName());
	}
	catch (Exception e)
	{
	    Log.d(logTag, e.getMessage());
	}
	return id;
    }
    
    /**
     * Starts a FileValidationTask for this activity; onStart calls it on every start, onCreate
     * calls it when all files are present, and the state callback calls it when a download
     * completes.
     */
    private void validateFiles() {
        Log.d(logTag, "Validating files");
        
        new FileValidationTask(this, this).execute(new Object());
    }
    
    /**
     * A version of 0 or less means no file of that kind, so nothing is stored; otherwise the
     * expected save path goes under obb_path_main or obb_path_patch in the private shared_settings
     * preferences, and commit writes it synchronously.
     */
    private void saveObbPath(ExpansionFileInfo inf) {
        if (inf.version > 0) {
            String filename = Helpers.getExpansionAPKFileName(this, inf.isMain, inf.version);
            System.out.println("obb filename: " + filename);
            SharedPreferences sp = getSharedPreferences("shared_settings", MODE_PRIVATE);
            String path = Helpers.generateSaveFileName(this, filename);
            System.out.println("obb path: " + path);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("obb_path_" + (inf.isMain ? "main" : "patch"), path);
            edit.commit();
        }
    }
    
    /**
     * The button shows the opposite action: paused shows Resume, running shows Pause.
     */
    void setPaused(boolean isPause) {
        paused = isPause;
        String label = isPause ? resumeLabel : pauseLabel;
        pauseButton.setText(label);
    }
    
    // A cancelled check ends on the play screen instead of launching the game.
    void setValidationCancelled(boolean cancelled) {
        // Stores the inverse, so cancelling clears validating and not cancelling sets it.
        validating = !cancelled;
    }
    
    /**
     * Inflates the downloader layout, binds each view by name and gives every click listener this
     * activity; the view fields stay null until this runs, so it has to come before any callback
     * touches them.
     */
    private void initViews() {
        setContentView(getResourceId("downloader_main", "layout"));
        
        progressBar = (ProgressBar) findViewById(getResourceId("downloader_progressBar", "id"));
        statusText = (TextView) findViewById(getResourceId("downloader_statusText", "id"));
        progressFractionText = (TextView) findViewById(getResourceId("downloader_progressAsFraction", "id"));
        progressPercentText = (TextView) findViewById(getResourceId("downloader_progressAsPercentage", "id"));
        progressSpeedText = (TextView) findViewById(getResourceId("downloader_progressAverageSpeed", "id"));
        timeRemainingText = (TextView) findViewById(getResourceId("downloader_progressTimeRemaining", "id"));
        
        dashboardView = findViewById(getResourceId("downloader_downloaderDashboard", "id"));
        cellularApprovalView = findViewById(getResourceId("downloader_approveCellular", "id"));

        pauseButton = (Button) findViewById(getResourceId("downloader_pauseButton", "id"));
        wifiSettingsButton = (Button) findViewById(getResourceId("downloader_wifiSettingsButton", "id"));

        pauseButton.setOnClickListener(new PauseButtonListener(this));
        wifiSettingsButton.setOnClickListener(new WifiSettingsListener(this));

        ((Button) findViewById(getResourceId("downloader_resumeOverCellular", "id"))).setOnClickListener(new CellularResumeListener(this));

    }
    
    /**
     * Finishing after the start means Back does not lead back to the downloader.
     */
    void launchTheGame() {
        Log.d(logTag, "LaunchTheGame");
        startActivity(new Intent(this, JNexusInterface.class));
        finish();
    }
    
    /**
     * Only Downloader_Status is answered, case-insensitively: NOTREADY unless the last recorded
     * state is STATE_COMPLETED. Every other command, and a completed download, returns
     * NOTPROCESSED.
     */
    public String CallExtension(Object caller, String command, String parameters) {
        String ret = "NOTPROCESSED";

        if (command.compareToIgnoreCase("Downloader_Status") == 0) {
            if (downloadState != IDownloaderClient.STATE_COMPLETED) {
                ret = "NOTREADY";
            }
        }

        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(logTag, "GooglePlayDownloader onCreate()");

        // The wifi lock taken here stays held until onDestroy releases it.
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        wifiLock = wm.createWifiLock("10tons_downloader");
        wifiLock.acquire();
        
        ApplicationInfo ai = null;
        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Bundle bundle = ai.metaData;
        // Bundle.getInt returns 0 for a missing key, so an absent version entry counts as no file
        // of that kind.
        int mainVersion = bundle.getInt("expansion.main.version");
        int patchVersion = bundle.getInt("expansion.patch.version");
        // Sizes are read as int and then widened, so the manifest values have to fit in an int.
        long mainSize = bundle.getInt("expansion.main.size");
        long patchSize = bundle.getInt("expansion.patch.size");
        
        // Index 0 is always the main file and index 1 the patch file.
        expansionFiles = new ExpansionFileInfo[] { new ExpansionFileInfo(true, mainVersion, mainSize),
                new ExpansionFileInfo(false, patchVersion, patchSize)};
        
        saveObbPath(expansionFiles[0]);
        saveObbPath(expansionFiles[1]);
        
        // The stub routes service callbacks to this activity; onStart connects it and onStop
        // disconnects it.
        downloaderStub = DownloaderClientMarshaller.CreateStub(this, GoogleDownloaderService.class);

        initViews();
        
        // A file passes if it exists with the expected size, or if its version is 0 or less
        // because none is required; the first missing required file sets false and stops the loop.
        // For example, main version 5 present and patch version 0 both pass, so validation starts.
        boolean allDelivered = true;
        for (ExpansionFileInfo f : expansionFiles) {
            String filename = Helpers.getExpansionAPKFileName(this, f.isMain, f.version);
            if(Helpers.doesFileExist(this, filename, f.size, false) || f.version <= 0) {
                allDelivered = true; // files without a version are not required
            } else {
                Log.d(logTag, filename + " not delivered.");
                allDelivered = false;
                break;
            }
        }

        // With everything present, downloading is skipped and validation starts directly.
        if (allDelivered)
        {
            Log.d(logTag, "Expansion files are delivered OK.");
            validating = true;
            validateFiles();
        }
        else
        {
            validating = false;
            try {
                PendingIntent pi;

                // The notification intent reopens this activity with the launching intent's action
                // and categories; CLEAR_TOP removes any activities stacked above an existing
                // instance.
                Intent intent = getIntent();
                Intent notifierIntent = new Intent(this, getClass());
                notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                     | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notifierIntent.setAction(intent.getAction());
                if (intent.getCategories() != null) {
                    for (String category : intent.getCategories()) {
                        notifierIntent.addCategory(category);
                    }
                }

                pi = PendingIntent.getActivity(this, 0, notifierIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
                // NO_DOWNLOAD_REQUIRED means the service found nothing to fetch; any other result
                // means it was started and will report through the stub.
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pi, GoogleDownloaderService.class);
                Log.d(logTag, "Google Downloader startResult: " + startResult);

                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    // The views already bound by the earlier initViews call are inflated and bound
                    // again here.
                    initViews();
                }
            } catch (PackageManager.NameNotFoundException e) {
                // This is thrown if the app's own package can't be resolved; it is only logged.
                Log.d(logTag, "Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        wifiLock.release();
        Log.d(logTag, "GooglePlayDownloader onDestroy()");
        this.destroyed = true;
        super.onDestroy();
    }
    
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Speed is shown with one decimal place followed by "kbps".
        progressSpeedText.setText(String.format("%.1f", progress.mCurrentSpeed) + " kbps");
        timeRemainingText.setText(Helpers.getTimeRemaining(progress.mTimeRemaining));

        // Byte counts are shifted right by 8 (divided by 256) to fit ProgressBar's int range; a
        // total of 2147483648 bytes becomes 8388608.
        progressBar.setMax((int)(progress.mOverallTotal >> 8));
        progressBar.setProgress((int)(progress.mOverallProgress >> 8));
        // The percentage uses the unshifted longs, so 50000000 of 200000000 shows 25%; a total of
        // 0 makes the division throw ArithmeticException.
        progressPercentText.setText(Long.toString(progress.mOverallProgress
                * 100 / progress.mOverallTotal) + "%");
        progressFractionText.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress, progress.mOverallTotal));
    }
    
    @Override
    public void onDownloadStateChanged(int newState) {
	Log.d(logTag, "onDownloadStateChanged(" + newState + ")");
	
        // The status text changes only when the state changes, but the layout logic below runs on
        // every callback.
        if (downloadState != newState) {
            downloadState = newState;

            int stringState = Helpers.getDownloaderStringResourceIDFromState(newState);
            statusText.setText(stringState);
        }

        // The defaults show the dashboard and hide the cellular prompt, and each case sets paused
        // and indeterminate itself.
        boolean showDashboard = true;
        boolean showCellularPrompt = false;

        boolean paused;
        boolean indeterminate;

        switch (newState) {
            // Idle, connecting and URL-fetching states have no byte progress yet, so the bar is
            // indeterminate.
            case IDownloaderClient.STATE_IDLE:
                indeterminate = true;
                paused = false;
                break;
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                indeterminate = true;
                paused = false;
                break;

            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                indeterminate = false;
                break;

            // Failure states hide the dashboard and set the button to Resume.
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;

            // The service needs the user's approval to use mobile data, so the dashboard is hidden
            // and the prompt whose button initViews bound is shown.
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                showDashboard = false;
                paused = true;
                indeterminate = false;
                showCellularPrompt = true;
                break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;

            // Once the download is done, the progress area is removed and the files are validated
            // again, with validating cleared before the check starts.
            case IDownloaderClient.STATE_COMPLETED:
                showDashboard = false;
                paused = false;
                indeterminate = false;
		validating = false;
    		findViewById(getResourceId("downloader_DashboardProgress", "id")).setVisibility(View.GONE);
                validateFiles();
                break;

            // Unrecognised states show an indeterminate bar with a Resume button.
            default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
        }

        // Visibility is set only when it differs from the current value.
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (dashboardView.getVisibility() != newDashboardVisibility) {
            dashboardView.setVisibility(newDashboardVisibility);
        }

        int cellularVisibility = showCellularPrompt ? View.VISIBLE : View.GONE;
        if (cellularApprovalView.getVisibility() != cellularVisibility) {
            cellularApprovalView.setVisibility(cellularVisibility);
        }

        progressBar.setIndeterminate(indeterminate);
        // The local paused hides the field of the same name, and setPaused copies it into the
        // field and the button label.
        setPaused(paused);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onServiceConnected(Messenger m) {
        Log.d(logTag, "onServiceConnected(" + m + ")");
        // A proxy is built from the service's messenger, and the stub's messenger is handed back
        // so that state and progress callbacks reach this activity.
        downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
        downloaderService.onClientUpdated(downloaderStub.getMessenger());
    }
    
    @Override
    public void onStart() {
	Log.d(logTag, "GooglePlayDownloader onStart()");
        // The stub is connected on every start and disconnected in onStop.
        if (null != downloaderStub) {
            downloaderStub.connect(this);
        }
        super.onStart();
	// Validation runs on every start, after super.onStart.
	validateFiles();
    }

    @Override
    public void onStop() {
        if (null != downloaderStub) {
	    Log.d(logTag, "GooglePlayDownloader onStop()");
            downloaderStub.disconnect(this);
        }
        super.onStop();
    }
}
