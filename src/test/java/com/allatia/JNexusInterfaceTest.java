/*
 * Robolectric tests of the JNexusInterface activity: plug-in loading and the licence dialog at
 * start, the render loop on JNexusSurfaceView's real thread, key input, exit on back, the
 * CallExtension commands and ad commands, device-info logging, the AppRater prompt, bundle-driven
 * dialogs and the EGL config chooser. The native engine is seen only through its log lines under
 * the "NativeEngine" tag. Analytics are checked through FlurryAgent's static events list and
 * session key. Since the render thread really runs, tests that need frames poll the engine log
 * through waitForEngine. Kills are read from ShadowProcess after idling the main looper, because
 * the kill is posted there.
 */
package com.allatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.inputmethod.InputMethodManager;

import com.flurry.android.FlurryAgent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class JNexusInterfaceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<JNexusInterface> controller;

    @Before
    public void setUp() {
        // The events list is static, so it is cleared before each test to keep event counts per
        // test.
        FlurryAgent.events.clear();
    }

    @After
    public void tearDown() {
        // Detaching ends the render thread that the test started, so no thread outlives its test.
        // The null check covers a view that was never created.
        if (controller != null && controller.get().surfaceView != null)
            controller.get().surfaceView.onDetachedFromWindow();
    }

    private JNexusInterface start() {
        // setup drives the activity through create, start, resume and visible; the idle then runs
        // anything they posted.
        controller = Robolectric.buildActivity(JNexusInterface.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    // The window system's part: the surface appears with its size.
    private JNexusInterface startRendering() {
        JNexusInterface nexus = start();
        // Every callback on the fake holder, the view included, gets a created surface and a
        // 1280x720 size. The helper then waits for three swapped frames, so the loop is known to
        // run.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(nexus.surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGB_565, 1280, 720);
        }
        waitForEngine("androidnativeloop() swapped", 3);
        return nexus;
    }

    /**
     * Returns a snapshot, in logged order, of every engine message so far.
     */
    static List<String> engineLog() {
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeEngine"))
            log.add(item.msg);
        return log;
    }

    private static int count(String message) {
        int n = 0;
        for (String line : engineLog())
            if (line.equals(message))
                n++;
        return n;
    }

    /**
     * Polls every 10 ms for up to 10 s. Occurrences are counted over the whole log, so times must
     * include earlier ones; the resume test waits for frames + 3 for this reason.
     */
    static void waitForEngine(String message, int times) {
        for (long end = System.currentTimeMillis() + 10_000; count(message) < times; ) {
            if (System.currentTimeMillis() > end)
                fail("the engine never logged " + message);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean killed() {
        // The idle lets a kill posted to the main looper take place. Clearing afterwards makes
        // each call report only kills since the previous call.
        shadowOf(Looper.getMainLooper()).idle();
        boolean killed = ShadowProcess.wasKilled(Process.myPid());
        ShadowProcess.clearKilledProcesses();
        return killed;
    }

    private static Map<String, String> event(String name) {
        // Returns the parameters of the first event with this name, or null if none was logged.
        for (Map.Entry<String, Map<String, String>> event : FlurryAgent.events)
            if (event.getKey().equals(name))
                return event.getValue();
        return null;
    }

    @Test
    public void startLoadsExtensionsTellsTheEngineAndEveryWayOutOfTheLicenceDialogEndsTheProcess() {
        JNexusInterface nexus = start();
        // Start must open the analytics session with the manifest key and tell the engine screen
        // type 2. The licence check then fails in this environment and shows its dialog.
        assertFalse(nexus.getConfig("flurry.apikey").isEmpty());
        assertEquals(nexus.getConfig("flurry.apikey"), FlurryAgent.sessionApiKey);
        assertTrue(engineLog().contains("androidsetscreentype(2)"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("License verification failed", shadowOf(dialog).getTitle().toString());
        assertFalse(killed());
        // The positive button opens the store page for the app's own package and ends the process.
        // Negative and cancel end it too, so each way out is checked in turn.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(killed());
        assertEquals("market://details?id=com.allatia", shadowOf(app).getNextStartedActivity().getDataString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(killed());
        dialog.cancel();
        assertTrue(killed());

        // Stopping the activity ends the analytics session, and the fake clears its key.
        controller.pause().stop();
        assertNull(FlurryAgent.sessionApiKey);
    }

    @Test
    public void renderLoopRunsTheEngineUntilPausedAndAgainOnResume() throws Exception {
        startRendering();
        List<String> log = engineLog();
        // androidinit runs once at 1280x720, before the first swapped frame.
        assertEquals(1, count("androidinit(1280x720)"));
        assertTrue(log.indexOf("androidinit(1280x720)") < log.indexOf("androidnativeloop() swapped"));

        controller.pause();
        assertTrue(engineLog().contains("setpaused(1)"));
        // After pause, the frame count is taken, and 100 ms later it must be unchanged, so the
        // render thread is really idle and not just slow.
        int frames = count("androidnativeloop() swapped");
        Thread.sleep(100);
        assertEquals(frames, count("androidnativeloop() swapped"));

        // Resume continues the frames without a second androidinit, because the surface and its
        // EGL context were kept while paused.
        controller.resume();
        waitForEngine("androidnativeloop() swapped", frames + 3);
        assertEquals(1, count("androidinit(1280x720)"));
    }

    @Test
    public void keyDownReachesTheEngineNowAndWithItsCharacterOnTheNextFrame() {
        JNexusInterface nexus = startRendering();
        // The key-down is handed to the engine at once on the UI thread. Its character, 97 for
        // keycode 29, arrives on a later frame and is followed by a second androidkeyinput call
        // for the same key.
        assertTrue(nexus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(engineLog().contains("androidkeyinput(29,1)"));
        waitForEngine("androidcharinput(97,29)", 1);
        List<String> log = engineLog();
        assertTrue(log.indexOf("androidkeyinput(29,1)") < log.indexOf("androidkeyinput(29,2)"));

        // Key-up is not consumed, so onKeyUp returns false.
        assertFalse(nexus.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void backEndsTheEngineLoopAndTheExitDetachesTheViewAndEndsTheProcess() throws Exception {
        JNexusInterface nexus = startRendering();
        // Back makes the engine loop end, and the process kill is posted rather than run.
        // wasKilled is false before the looper idles and true after. By then the render thread is
        // no longer alive and the loop end was logged only once.
        nexus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForEngine("androidnativeloop() ends", 1);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(killed());
        for (Thread thread : Thread.getAllStackTraces().keySet())
            assertFalse(thread.getName().equals("JNexusRenderThread") && thread.isAlive());
        assertEquals(1, count("androidnativeloop() ends"));
    }

    @Test
    public void extensionsAnswerFirstThenTheBuiltInCommands() {
        JNexusInterface nexus = start();
        // The first extension to answer wins. "LogEvent" takes a name followed by key,value pairs,
        // here LEVEL_DONE with level 3 and stars 2.
        assertEquals("0", nexus.CallExtension(nexus, "LogEvent", "LEVEL_DONE,level,3,stars,2"));
        assertEquals("3", event("LEVEL_DONE").get("level"));
        assertEquals("2", event("LEVEL_DONE").get("stars"));
        // A key without its value: FlurryManager answers "0" itself and logs nothing.
        assertEquals("0", nexus.CallExtension(nexus, "LogEvent", "BROKEN,level,3,stars"));
        assertNull(event("BROKEN"));

        // Launching the app's own package opens GooglePlayDownloader with ACTION_VIEW instead of
        // the default launcher entry.
        assertEquals("OK", nexus.CallExtension(nexus, "START_ACTIVITY_PACKAGE", "com.allatia"));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(GooglePlayDownloader.class.getName(), launch.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, launch.getAction());

        // Share's text is split on ';'. The second and third parts become subject and text of the
        // send intent wrapped inside the started chooser.
        nexus.CallExtension(nexus, "Share", "Tell a friend;Allatia;Play it");
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Allatia", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play it", share.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("OK", nexus.CallExtension(nexus, "OpenURL", "http://localhost/news"));
        assertEquals("http://localhost/news", shadowOf(app).getNextStartedActivity().getDataString());

        // ComposeMail reads a mailto URI into a chooser around ACTION_SEND_MULTIPLE, with the
        // address, subject and body taken from the query. It answers "0".
        assertEquals("0", nexus.CallExtension(nexus, "ComposeMail", "mailto:team@localhost?subject=Hi&body=Hello"));
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("team@localhost", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
        // Without a query, or without '&' after the subject, each part runs to the end; a missing
        // part is empty.
        nexus.CallExtension(nexus, "ComposeMail", "mailto:team@localhost");
        mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("team@localhost", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("", mail.getStringExtra(Intent.EXTRA_TEXT));
        nexus.CallExtension(nexus, "ComposeMail", "mailto:team@localhost?subject=Hi");
        mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("", mail.getStringExtra(Intent.EXTRA_TEXT));
        // A parameter that is not a mailto URI starts nothing.
        assertEquals("0", nexus.CallExtension(nexus, "ComposeMail", "no address"));
        assertNull(shadowOf(app).getNextStartedActivity());

        assertFalse(killed());
        // NEXUS_END ends the process in the same posted way as back.
        nexus.CallExtension(nexus, "NEXUS_END", "");
        assertTrue(killed());
    }

    @Test
    public void deviceCommandsReachKeyboardSocialServiceVibratorAndPopup() {
        JNexusInterface nexus = start();
        InputMethodManager keyboard = (InputMethodManager) nexus.getSystemService(Application.INPUT_METHOD_SERVICE);
        // The keyboard commands show and hide the soft input, and each answers "OK".
        assertEquals("OK", nexus.CallExtension(nexus, "BeginKeyboardInput", ""));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertEquals("OK", nexus.CallExtension(nexus, "EndKeyboardInput", ""));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // GameCenter answers with the social plug-in's status, "1" here.
        assertEquals("1", nexus.CallExtension(nexus, "GameCenter", ""));

        nexus.CallExtension(nexus, "IPHONE_Vibration", "");
        // The vibration command asks the vibrator for 400 ms.
        assertEquals(400, shadowOf((Vibrator) nexus.getSystemService(Application.VIBRATOR_SERVICE)).getMilliseconds());

        // Popups show in debug mode only; their OK hides the keyboard.
        nexus.CallExtension(nexus, "BeginKeyboardInput", "");
        // debugMode is static, so it is restored in finally to keep the other tests out of debug
        // mode.
        JNexusInterface.debugMode = true;
        try {
            // The popup text splits on ';' into the title word, used in "Nexus warning", and the
            // message.
            nexus.CallExtension(nexus, "ANDROID_POPUP", "warning;Low memory");
        } finally {
            JNexusInterface.debugMode = false;
        }
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nexus warning", shadowOf(popup).getTitle().toString());
        assertEquals("Low memory", shadowOf(popup).getMessage().toString());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void adCommandsGoThroughTheAdManager() {
        JNexusInterface nexus = start();
        // Before a request, IS_AD_READY answers "NO" and SHOW_AD answers "0". REQUEST_AD then
        // answers "1", after which the ad reports ready and can be positioned and shown.
        assertEquals("NO", nexus.CallExtension(nexus, "ADS_IS_AD_READY", "0"));
        assertEquals("0", nexus.CallExtension(nexus, "ADS_SHOW_AD", "0"));
        assertEquals("1", nexus.CallExtension(nexus, "ADS_REQUEST_AD", ""));
        assertEquals("OK", nexus.CallExtension(nexus, "ADS_IS_AD_READY", "0"));
        assertEquals("OK", nexus.CallExtension(nexus, "ADS_SET_AD_POSITION", "0,0.5,1.0"));
        assertEquals("0", nexus.CallExtension(nexus, "ADS_REQUEST_NEW_AD", "0"));
        assertEquals("OK", nexus.CallExtension(nexus, "ADS_SHOW_AD", "0"));
        assertEquals("YES", nexus.CallExtension(nexus, "ADS_USER_DISPLAYING_FULLSCREEN", ""));
        assertEquals("YES", nexus.CallExtension(nexus, "ADS_IS_AD_FULLSCREEN", "0"));
        // A non-numeric ad index such as "first" gets "0" instead of YES or NO.
        assertEquals("0", nexus.CallExtension(nexus, "ADS_IS_AD_FULLSCREEN", "first"));
        assertEquals("NO", nexus.CallExtension(nexus, "ADS_IS_ADVIEW_ANIMATING", "0"));
        // Dismissing ends the fullscreen state, and a second dismiss with nothing shown answers
        // "0".
        assertEquals("OK", nexus.CallExtension(nexus, "ADS_DISMISS_AD", ""));
        assertEquals("NO", nexus.CallExtension(nexus, "ADS_USER_DISPLAYING_FULLSCREEN", ""));
        assertEquals("0", nexus.CallExtension(nexus, "ADS_DISMISS_AD", ""));
    }

    @Test
    public void deviceInfoIsLoggedOnceAtTheFirstSurfaceSize() {
        JNexusInterface nexus = start();
        // Only the first size change logs DEVICE_INFO_ONCE. The resolution puts the larger side
        // first, so 480x800 is logged as "800x480".
        nexus.onSurfaceChanged(null, 480, 800);
        nexus.onSurfaceChanged(null, 1280, 720);
        int logged = 0;
        for (Map.Entry<String, Map<String, String>> event : FlurryAgent.events)
            if (event.getKey().equals("DEVICE_INFO_ONCE"))
                logged++;
        assertEquals(1, logged);
        assertEquals("800x480", event("DEVICE_INFO_ONCE").get("Resolution"));

        // A later activity in the same process does not log it again either, so the events list
        // keeps its single entry.
        start().onSurfaceChanged(null, 800, 480);
        assertEquals(1, FlurryAgent.events.size());
    }

    @Test
    public void ratePromptShowsOnTheSecondLaunchAndRateEndsIt() {
        // The first launch shows only the licence dialog. The second launch also shows the rate
        // prompt, whose Rate button opens the store page, and the third launch shows no prompt.
        start();
        assertEquals("License verification failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Clearing the shown dialogs makes ratePrompt see only the dialogs of the next launch.
        ShadowDialog.reset();
        start();
        AlertDialog rate = ratePrompt();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.allatia", shadowOf(app).getNextStartedActivity().getDataString());

        ShadowDialog.reset();
        start();
        assertNull(ratePrompt());
    }

    private static AlertDialog ratePrompt() {
        // Every shown dialog is cast to AlertDialog, so this relies on the activity showing no
        // other dialog type.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if ("Rate this game".equals(shadowOf((AlertDialog) dialog).getTitle().toString()))
                return (AlertDialog) dialog;
        return null;
    }

    @Test
    public void laterAsksAgainAndNoThanksNeverAgain() {
        JNexusInterface nexus = start();
        ShadowDialog.reset();
        // Zero days and one launch let every call pass the thresholds. "Later" leaves the prompt
        // coming back, while "No thanks" ends it without opening the store.
        AppRater.start(nexus, 0, 1);
        ratePrompt().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
        AppRater.start(nexus, 0, 1);
        ratePrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowDialog.reset();
        AppRater.start(nexus, 0, 1);
        assertNull(ratePrompt());
    }

    @Test
    public void ratePromptWaitsForItsDays() {
        JNexusInterface nexus = start();
        ShadowDialog.reset();
        // Two calls in a row reach the launch count, but the first day has not passed, so no
        // prompt is shown.
        AppRater.start(nexus, 1, 1);
        AppRater.start(nexus, 1, 1);
        assertNull(ratePrompt());
    }

    @Test
    public void dialogsShowWhatTheirBundleCarries() {
        JNexusInterface nexus = start();
        Bundle warning = new Bundle();
        warning.putString("Message", "Save failed");
        // Dialog 1 is a warning titled "NEXUS WARNING" that shows the bundle's "Message".
        nexus.showDialog(1, warning);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("NEXUS WARNING", shadowOf(dialog).getTitle().toString());
        assertEquals("Save failed", shadowOf(dialog).getMessage().toString());

        Bundle question = new Bundle();
        question.putString("Title", "Restart");
        question.putString("Question", "Start the level again?");
        // Dialog 3 takes "Title" and "Question" from its bundle and shows Yes and No buttons.
        nexus.showDialog(3, question);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Restart", shadowOf(dialog).getTitle().toString());
        assertEquals("Start the level again?", shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        question.putString("Question", "Quit to the menu?");
        // Showing dialog 3 again with a changed bundle shows the new question, so the text follows
        // each call's bundle.
        nexus.showDialog(3, question);
        assertEquals("Quit to the menu?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * A fake config that stores the six size attributes under their EGL attribute ids.
     */
    static final class Config extends EGLConfig {
        final Map<Integer, Integer> attribs = new HashMap<>();

        Config(int red, int green, int blue, int alpha, int depth, int stencil) {
            int[] values = { red, green, blue, alpha, depth, stencil };
            int[] ids = { EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE,
                    EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE };
            for (int i = 0; i < ids.length; i++)
                attribs.put(ids[i], values[i]);
        }
    }

    // A display that offers just these configs for any spec.
    private static EGL10 egl(EGLConfig... configs) {
        // eglChooseConfig copies the first config_size configs into the output array when one is
        // given, and always reports the full count. Any other call is treated as
        // eglGetConfigAttrib: it writes the stored value and returns whether the attribute is
        // known.
        return (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("eglChooseConfig")) {
                        if (args[2] != null)
                            System.arraycopy(configs, 0, args[2], 0, (Integer) args[3]);
                        ((int[]) args[4])[0] = configs.length;
                        return true;
                    }
                    Integer value = ((Config) args[1]).attribs.get(args[2]);
                    if (value != null)
                        ((int[]) args[3])[0] = value;
                    return value != null;
                });
    }

    @Test
    public void configChooserTakesTheBestScoredConfigThatMeetsTheMinimums() {
        JNexusSurfaceView view = start().surfaceView;
        ComponentSizeConfigChooser chooser = new ComponentSizeConfigChooser(view, 5, 6, 5, 0, 16, 0);
        Config shallow = new Config(8, 8, 8, 8, 8, 8);
        Config rgb565 = new Config(5, 6, 5, 0, 16, 8);
        Config rgba8888 = new Config(8, 8, 8, 8, 24, 0);
        // shallow fails the 16-bit depth minimum. Of the two configs that pass, rgba8888 is
        // chosen, and rgb565 is chosen when it is the only one left.
        assertSame(rgba8888, chooser.chooseConfig(egl(shallow, rgb565, rgba8888), null));
        assertSame(rgb565, chooser.chooseConfig(egl(shallow, rgb565), null));
        // With a stencil minimum of 8, rgba8888 (stencil 0) drops out and rgb565 wins.
        assertSame(rgb565, new ComponentSizeConfigChooser(view, 5, 6, 5, 0, 16, 8).chooseConfig(egl(rgba8888, rgb565), null));
        // A display whose configs all fail, and one with no configs at all, both make chooseConfig
        // throw IllegalArgumentException.
        for (EGL10 egl : new EGL10[] { egl(shallow), egl() }) {
            try {
                chooser.chooseConfig(egl, null);
                fail("a config was chosen");
            } catch (IllegalArgumentException expected) {
            }
        }

        // With clientVersion 2, the spec grows to 17 ints and ends with the five values shown.
        view.clientVersion = 2;
        int[] spec = new ComponentSizeConfigChooser(view, 5, 6, 5, 0, 16, 0).configSpec;
        assertEquals(17, spec.length);
        assertArrayEquals(new int[] { 12327, 12344, 12352, 4, 12344 }, Arrays.copyOfRange(spec, 12, 17));
    }
}
