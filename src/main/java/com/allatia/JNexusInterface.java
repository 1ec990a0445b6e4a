/*
 * Runs a native game engine inside an Android activity. It loads the native library, builds a
 * full-screen layout around a GL surface view, and passes lifecycle state, screen size and type,
 * file paths, the asset manager and key input into native code. The renderer callbacks drive the
 * native loop once per frame: native code is initialized on the first frame, and rendering stops
 * for good when the loop returns false. CallExtension is the command entry point. It offers each
 * command to the loaded extension handlers in list order, then falls back to built-in commands for
 * intents, dialogs, the soft keyboard, vibration and an optional ad manager. Settings come from an
 * encoded manifest metadata string, which onCreate parses into a key-value table.
 */
package com.allatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class JNexusInterface extends Activity implements RendererCallbacks {
    static {
        // Runs when the class is initialized, so the library is loaded before any native method
        // below can be called.
        System.loadLibrary("native-activity");
    }
    
    public boolean	inputEnabled = false;
    
	/**
	 * Last keyguard state reported to native code. It starts false, so a device already locked at
	 * the first frame is reported once as having no user present.
	 */
	private boolean keyguardLocked = false;
	/**
	 * Cleared once the native loop returns false; after that onDrawFrame returns at once on every
	 * call.
	 */
	private boolean running = true;
	/**
	 * Set after androidinit runs on the first drawn frame. Until then, surface size changes are
	 * only stored, not forwarded.
	 */
	private boolean nativeInitialized = false;
	
	/**
	 * Defaults used by androidinit if no onSurfaceChanged has stored a real size before the first
	 * frame.
	 */
	private int surfaceWidth = 800;
	private int surfaceHeight = 480;

	/**
	 * Static, and set by onPause and onResume; SwapBuffers reads it to skip presenting frames
	 * while paused.
	 */
	public static boolean paused = false;

	/**
	 * Frame-rate bookkeeping: framesThisSecond counts frames since lastFpsTime and is zeroed once
	 * at least 1000 ms have passed.
	 */
	private long currentTime;
	private long framesThisSecond;
	private long lastFpsTime;

	private Hashtable config;
	/**
	 * Key-down events waiting for their second-stage delivery to native code on the render thread;
	 * created as a synchronized list in onCreate.
	 */
	private List pendingKeyEvents;
	/**
	 * Handshake flag between the UI thread and the render thread. It is volatile so a key-down on
	 * the UI thread is seen by the next frame.
	 */
	private volatile boolean keyEventPending;
	/**
	 * Tracked keyboard state, used to decide whether a show or hide request needs to reach the
	 * input method manager.
	 */
	private boolean softInputVisible = false;
	
	/**
	 * Codes passed to androidsetscreentype. onCreate maps the configuration's size class to one of
	 * these, and unmatched sizes keep 0.
	 */
	final int screenTypeUnknown = 0;
	final int screenTypeSmall = 1;
	final int screenTypeNormal = 2;
	final int screenTypeLarge = 3;
	final int screenTypeXLarge = 4;
	
	private native static void androidinit(JNexusInterface activity, int screenwidth, int screenheight);
	private native static void androidsetscreentype(int screentype);
	private native static int androidkeyinput(int key, int state);
	private native static int androidcharinput(int character, int scancode);
	private native static boolean androidnativeloop(JNexusInterface activity);
	private native static void androidsetpath(String path);
	private native static void setpaused(boolean paused);
	private native static void setstopped(boolean stopped);
	private native static void userpresent(boolean present);
	private native static void androidsurfacechanged(int screenwidth, int screenheight);
	private native static void setassetmanager(AssetManager amgr);
	private native static void setobbpath(boolean obbmainpath, String obbPath);

	public static boolean debugMode = false;
	AdManager adManager;
	SocialManager socialManager;
	
	public ViewGroup rootLayout;
	JNexusSurfaceView surfaceView;
	AssetManager assetManager;
	
	List extensionClassNames;
	List extensions;

	public JNexusInterface() {
		
	}
	
	/**
	 * Reads the "com.allatia.config" manifest metadata string and fills config with its key-value
	 * pairs. Any failure, such as absent metadata, leaves config null; getConfig then returns ""
	 * for every key.
	 */
	private void loadConfig() {
		try
		{ 
		   String appName = getComponentName().getPackageName();
		   String conf =(String) getPackageManager().getApplicationInfo(appName, PackageManager.GET_META_DATA).metaData.get("com.allatia.config");

		   // Rot13 first
		   StringBuilder rot13 = new StringBuilder();
		   // Rotates ASCII letters by 13 places and copies every other character unchanged;
		   // applying the same loop twice gives back the input.
		   for ( int i = 0; i < conf.length(); i++ ) {
			  char c = conf.charAt( i );
			  if ( c >= 'a' && c <= 'm' ) c += 13;
			  else if ( c >= 'n' && c <= 'z' ) c -= 13;
			  else if ( c >= 'A' && c <= 'M' ) c += 13;
			  else if ( c >= 'N' && c <= 'Z' ) c -= 13;
			  rot13.append( c );
		   }
		   // The rotated text must be valid Base64. Its decoded bytes are read as text made of
		   // "key=value" entries separated by ';'.
		   byte[] plainText = Base64.decode(rot13.toString(), Base64.DEFAULT);
		   String[] lines = new String(plainText).split(";");
		   
		   //initialise hashtable
		   config = new Hashtable();
		   
		   //split into keyvalue pairs
		   for (String line : lines){
			   try{
				    // Line breaks are removed so that entries written on separate lines still give
				    // clean keys and values.
				    line = line.replace("\n", "").replace("\r", "");
				    String[] pair = line.split("=");
				    // An entry with no '=' throws on pair[1] and is skipped. With "a=b=c", only
				    // "b" is stored under "a". A repeated key keeps the last value.
				    config.put(pair[0], pair[1]);
			   }catch(Exception e){}
		   }
		   
		}catch(Exception e){
			
			// Reached when the metadata is missing or cannot be decoded. config stays null from
			// here on.
			logMessage("Config) = ''");
		}
	}

	
	/**
	 * Sends one device-info event through CallExtension per installation; a private preference
	 * flag stops any later call from sending it again.
	 */
	private void logDeviceInfoOnce(int screenwidth, int screenheight){
		SharedPreferences settings = getSharedPreferences("tentonslogging", MODE_PRIVATE);
		Boolean logged = settings.getBoolean("logsystempropertiesonce", false);
		if (!logged){
			// The parameter is a comma list, for example
			// "DEVICE_INFO_ONCE,Resolution,800x480,Model,<model>,API_LEVEL,<level>". Callers pass
			// the longer side first.
			CallExtension(this, "LogEvent", "DEVICE_INFO_ONCE," + 
					"Resolution" + "," + String.valueOf(screenwidth) + "x" + String.valueOf(screenheight) + "," +
	    			"" + "Model" + "," + Build.MODEL + "," +								//Phone Model
	    			"" + "API_LEVEL" + "," + Build.VERSION.SDK_INT + "");				//API Level
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("logsystempropertiesonce", true);
			// The flag is written whether or not any extension handled the event, so the event is
			// attempted only once.
			editor.commit();
		}
	}
	
	// Creates a new instance of the named class, or returns null on failure
	public static Object instantiate(String className){
		try{
			return Class.forName(className).newInstance();
		}catch(ClassNotFoundException e){
		}catch(Exception e){
		}
		return null;
	}
	
	/**
	 * Tries two social manager class names in order and keeps the first that can be instantiated.
	 * Once socialManager is set, later calls do nothing.
	 */
	private void initSocialManager(){
		// The config values are only read here, not passed on.
		if (socialManager == null){
			socialManager = (SocialManager)instantiate("com.allatia.OpenfeintManager");
			if (socialManager != null){
				getConfig("openfeint.productkey");
				getConfig("openfeint.secretkey");
				getConfig("openfeint.gamename");
				readConfigInt("openfeint.appid");
			}
		}
		if (socialManager == null){
			socialManager = (SocialManager)instantiate("com.allatia.OppoManager");
			if (socialManager != null){
				getConfig("oppo.productkey");
				getConfig("oppo.secretkey");
				getConfig("oppo.gamename");
				readConfigInt("oppo.appid");
			}
		}
	}
	
	/**
	 * Shows or hides the soft keyboard, but only when the requested state differs from the tracked
	 * state, so repeated requests do not toggle it back.
	 */
	void setSoftInputVisible(boolean value) {
        InputMethodManager mgr = null;
        if (getSystemService(INPUT_METHOD_SERVICE) != null) {
                mgr = ( InputMethodManager ) getSystemService( INPUT_METHOD_SERVICE );
        }
        if (mgr != null) {
                try {
                        // Showing uses toggleSoftInput, which depends on softInputVisible matching
                        // reality; hiding needs the surface view's window token.
                        if (value && !softInputVisible) {
                                mgr.toggleSoftInput(0, 0);
                        } else if (!value && softInputVisible){
                                mgr.hideSoftInputFromWindow(surfaceView.getWindowToken(), 0);
                        }
                } catch (Exception e){
                    logMessage("JAVA COMMENT! Exception " + e);
                }
        }
        // Updated even when no input method manager exists or the call threw, so the flag records
        // the request, not a confirmed result.
        softInputVisible = value;
	}
	
	/**
	 * Returns the manifest metadata value for key as text, or "" when the key or the metadata
	 * bundle is missing.
	 */
	private String readMetaData(String key){
		String returnValue = "";
		try
		{ 
		   String appName = getComponentName().getPackageName();
		   returnValue = getPackageManager().getApplicationInfo(appName, PackageManager.GET_META_DATA).metaData.get(key).toString();
		}catch(Exception e){
		}
		return returnValue;
	}
	
	/**
	 * A missing key gives "" from getConfig, which fails to parse, so this returns 0 and logs.
	 */
	private int readConfigInt(String KeyName){
		try{
			return Integer.parseInt(getConfig(KeyName));
		}catch(Exception e){
			logMessage("ReadConfig('" + KeyName + "') = ''");
			return 0;
		}
	}
	
	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case; a missing key or any
	 * other text gives false.
	 */
	private boolean readConfigBool(String KeyName){
		try{
			return Boolean.parseBoolean(getConfig(KeyName));
		}catch(Exception e){
			logMessage("ReadConfig('" + KeyName + "') = ''");
			return false;
		}
	}

	/**
	 * Dispatches a named command. Extension handlers are asked first, in load order, and the first
	 * reply other than "NOTPROCESSED" is returned. Built-in commands follow, and unmatched
	 * commands return "0".
	 */
	public String CallExtension(Object caller, String extensionCommand, String parameters) {

		Iterator it = extensions.iterator();
		while (it.hasNext()) {
			ExtensionHandler ext = (ExtensionHandler)it.next();
			String result = ext.CallExtension(caller, extensionCommand, parameters);
			// An extension that wants the command to reach later handlers or the built-in commands
			// must reply exactly "NOTPROCESSED".
			if ("NOTPROCESSED".compareTo(result) != 0)
				return result;
		}

		// Special case for elements that need to be called from the main java thread
		if (extensionCommand.compareTo("START_ACTIVITY_PACKAGE") == 0){
			
			// Launches another installed app by package name, which is given in parameters.
			try{
				PackageManager manager = this.getPackageManager();
				Intent i = manager.getLaunchIntentForPackage(parameters);
				i.setAction("android.intent.action.VIEW");
				startActivity(i);
		        }catch (Exception e){
		        	logMessage("Error: " + e.getMessage());
		    }
			
			// Returned even when the launch intent could not be found or started; failures show
			// only in the log.
			return "OK";
		}
		if (extensionCommand.compareTo("ANDROID_POPUP") == 0){
			try{
				// The message is the second ';'-separated field, so "x;Hello" shows "Hello". The
				// dialog is posted to the UI thread, and this command goes on to return "0".
				String alert_message = parameters.split(";")[1];
				this.runOnUiThread(new NexusWarningRunnable(this, alert_message));
			}catch(Exception e){
				logMessage("ANDROID_POP: " + e.getMessage());
			}
		} else if (extensionCommand.compareTo("BeginKeyboardInput") == 0 ){	
        	setSoftInputVisible(true);
			
			return "OK";		
		}else if (extensionCommand.compareTo("EndKeyboardInput") == 0 ){
			setSoftInputVisible(false);
			return "OK";		
		}else if (extensionCommand.compareTo("GameCenter") == 0 ){
			logMessage("GameCenter is");
			initSocialManager();
			if (this.socialManager == null) {
				logMessage("Null");
				return "0";
			}else {
				logMessage("Available");
			}
			// Returns the manager's own status string, or "0" when neither social manager class
			// could be loaded.
			if (socialManager != null) return socialManager.getStatus();
			return "0";
		}else if (extensionCommand.compareTo("IPHONE_Vibration") == 0 ){//IPHONE_Vibration
			// Vibration is skipped in debug mode; otherwise it vibrates for 400 ms. The command
			// then goes on to return "0".
			if (JNexusInterface.debugMode == false){
				try {
					Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					if (v != null){	
						v.vibrate(400);            
					}
				} catch (Exception e){
					
				}
			}
		}
		
		
		// Ad commands are recognized only when an ad manager was loaded in onCreate; without one
		// they fall through to the later checks and return "0".
		if (this.adManager != null) {
			if (extensionCommand.compareTo("ADS_USER_DISPLAYING_FULLSCREEN") == 0)
				if (this.adManager.isDisplayingFullscreen())
					return "YES";
				else
					return "NO";
			else if (extensionCommand.compareTo("ADS_REQUEST_AD") == 0)
					return Integer.toString(this.adManager.requestAd());
			else if (extensionCommand.compareTo("ADS_IS_AD_FULLSCREEN") == 0)
			{
				// The parameter must be an integer, although its value is not used; "abc" returns
				// "0" instead of YES or NO.
				try {
					Integer.parseInt(parameters);
					if (this.adManager.isAdFullscreen())
						return "YES";
					else
						return "NO";
				} catch (Exception e) {
					return "0";
				}
			}
			else if (extensionCommand.compareTo("ADS_IS_ADVIEW_ANIMATING") == 0)
				try {
					Integer.parseInt(parameters);
					if (this.adManager.isAdViewAnimating())
						return "YES";
					else
						return "NO";
				} catch (Exception e) {
					return "0";
				}
			else if (extensionCommand.compareTo("ADS_IS_AD_READY") == 0 ){
				// Unlike its neighbours, this command answers "OK" when ready and "NO" otherwise,
				// including on a non-numeric parameter.
				try{
					@SuppressWarnings("unused")
					int adViewIndex = Integer.parseInt(parameters);
					if (this.adManager.isAdReady())
						return "OK";
					else
						return "NO";
				}catch (Exception e)
				{
					logMessage("Excepion at ADS_IS_AD_READY \nparameters=" + parameters + "\nException=" + e.getMessage());
					return "NO";
				}
			}
			else if (extensionCommand.compareTo("ADS_REQUEST_NEW_AD") == 0 ){
				// There is no catch here, so a non-integer parameter throws a
				// NumberFormatException out of CallExtension; otherwise the reply is "0".
				Integer.parseInt(parameters);
				return "0";
			}
			else if (extensionCommand.compareTo("ADS_SET_AD_POSITION") == 0 ){
				// Accepts "index,value" or "index,x,y". The fields are only parsed, and a parse
				// failure throws to the caller; the reply is "OK" for any field count.
				String[] ad_setting = parameters.split(",");
				if (ad_setting.length == 2)
					Integer.parseInt(ad_setting[0]);
				if (ad_setting.length == 3) {
					Integer.parseInt(ad_setting[0]);
					Float.parseFloat(ad_setting[1]);
					Float.parseFloat(ad_setting[2]);
				}
				
				
				return "OK";
			}
		
			else if (extensionCommand.compareTo("ADS_SHOW_AD") == 0 ) {
				// A non-integer parameter throws to the caller. Otherwise the reply is "OK" when
				// showAd reports success, and "0" when it does not.
				Integer.parseInt(parameters);
				if (this.adManager.showAd())
					return "OK";
				else
					return "0";
			}
			else if (extensionCommand.compareTo("ADS_DISMISS_AD") == 0 )
				if (this.adManager.dismissAd())
					return "OK";
				else
					return "0";
		}

		
		if (extensionCommand.compareTo("Share") == 0 ){
			try{
				// Expects "chooserTitle;subject;text". With fewer than three fields, the exception
				// is swallowed and nothing is shown; the command returns "0" in both cases.
				String[] sharePayload = parameters.split(";");
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, sharePayload[1]);
				sharingIntent.putExtra(Intent.EXTRA_TEXT, sharePayload[2]);
				startActivity(Intent.createChooser(sharingIntent, sharePayload[0]));
			} catch (Exception e) { }			
		}
		else if (extensionCommand.compareTo("OpenURL") == 0 ){
			try{
				Uri uri = Uri.parse(parameters);
				Intent web = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(web);
				// Only success returns "OK". A URI that no activity can open is logged and falls
				// through to "0".
				return "OK";
			} catch (Exception e) {
				logMessage("Error:" + e.getMessage() + " value: " + parameters);
			}	
		}
		else if (extensionCommand.compareTo("ComposeMail") == 0 ){
			// Requires at least one ':'; without one the command returns "0" before any intent is
			// built.
			String[] url = parameters.split(":");
			if (url.length < 2){
				return "0";
			}
			
			String email = "";
			// A part that is missing reads as empty. The address, and a subject with no '&' after
			// it, run to the end of the text.
			int query = parameters.indexOf('?');
			if (url[0].toLowerCase().compareTo("mailto") == 0){
				email = parameters.substring(parameters.indexOf(':') + 1, query < 0 ? parameters.length() : query);
			}
			
			// Example: "mailto:x?subject=Hi&body=Text" gives email "x", subject "Hi" (8 characters
			// after "subject=", up to '&') and message "Text" (everything after "body="). Without
			// the mailto scheme, the address is "".
			int subjectStart = parameters.indexOf("subject=");
			int subjectEnd = parameters.indexOf('&', subjectStart);
			String subject = subjectStart < 0 ? "" : parameters.substring(subjectStart + 8, subjectEnd < 0 ? parameters.length() : subjectEnd);
			int bodyStart = parameters.indexOf("body=");
			String message = bodyStart < 0 ? "" : parameters.substring(bodyStart + 5);
			Intent mailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			mailIntent.setType("text/html");
			mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
			mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			
			// A body containing "<html>" is converted to styled text; any other body is sent as
			// plain text.
			if (message.contains("<html>")){
				mailIntent.putExtra(Intent.EXTRA_TEXT, android.text.Html.fromHtml(message));
			}else{
				mailIntent.putExtra(Intent.EXTRA_TEXT, message);	
			}

			Intent openInChooser = Intent.createChooser(mailIntent, "Choose your email program"); 
			if (openInChooser != null) startActivity(openInChooser);
		} else if (extensionCommand.compareTo("NEXUS_END") == 0 ){
			// Ends the whole process at once, without the normal activity teardown.
			Process.killProcess(Process.myPid());
		}
		// Commands that started an intent without returning early, such as Share and ComposeMail,
		// also end here with "0".
		return "0";
	}

	public void SwapBuffers() {
		// Skip buffer swaps while the activity is paused.
		if (paused == false)
			surfaceView.swapBuffers();
		return;
	}
	
	/**
	 * Shows an alert only in debug mode, and only when none is showing. Nothing in this class
	 * clears popupShowing, so that is up to DisableNexusListener.
	 */
	public final void showPopup(String title, String msg){
		try{
			if (JNexusInterface.debugMode == true && popupShowing == false){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
				builder.setPositiveButton("OK", new DisableNexusListener(this));
	            builder.setTitle(title);
	            builder.setMessage(msg);
	            AlertDialog alert = builder.create();
	            popupShowing = true;
	            alert.show();
			}
		}catch(Exception e){
			logMessage("ShowPopup: " + e.getMessage());
		}
	}
	
	/**
	 * Static, so the one-popup limit applies across activity instances in the process.
	 */
	static boolean popupShowing = false;

	@Override
	public final void onDrawFrame(GL10 gl) {
		// quit immediately (without drawing anything) if we're not running anymore
		if (running == false)
			return;

		// Reset the frame counter once per second
		currentTime = SystemClock.elapsedRealtime();
		// Example: frames at 0, 400 and 1000 ms elapsed; at 1000 the difference reaches 1000, so
		// the counter is zeroed before this frame counts.
		if (currentTime - lastFpsTime >= 1000) {
			framesThisSecond = 0;
			lastFpsTime = currentTime;
		}

		// Check keyguard state.
		KeyguardManager kmgr = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		// Queried every frame. native userpresent is called only when the locked state changes,
		// not once per frame.
		boolean locked = kmgr.inKeyguardRestrictedInputMode();
		if (keyguardLocked != locked) {
			keyguardLocked = locked;
			userpresent(!locked);
		}

		// Render a frame
		{
			// Clears colour and depth before native code draws. The colour mask is re-enabled
			// first so the clear affects every channel.
			if (gl != null) {
				gl.glColorMask(true, true, true, true);
				gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				gl.glClearDepthf(1.0f);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			}

			if (nativeInitialized) {
				// The exit is handed to the UI thread with a runnable, because this callback runs
				// on the render thread.
				if (androidnativeloop(this) == false) {
					// Stop running and hand the exit over to the UI thread.
					running = false;					
					this.runOnUiThread(new DetachGlThreadRunnable(this));					
				}
				// Second-stage key delivery: each queued key is sent as state 2, then as a
				// character with its key code. This is skipped on any frame where a key-down
				// arrived since the last frame.
				while (pendingKeyEvents.size() > 0 && !keyEventPending){
					KeyEvent msg = (KeyEvent) pendingKeyEvents.get(0);
					androidkeyinput(msg.getKeyCode(), 2);
					androidcharinput(msg.getUnicodeChar(), msg.getKeyCode());
					pendingKeyEvents.remove(0);
					}
				// Clearing the flag after the check means a key pressed just before a frame is
				// drained on the following frame. Each event therefore reaches native code as
				// state 1 at once and as state 2 at least one frame later.
				keyEventPending = false;
			} else {
				// Initialize the native side on the first frame.
				androidinit(this, surfaceWidth, surfaceHeight);
				nativeInitialized = true;
			}
		}

		// Counts every frame that got past the running check, including the first, initializing
		// frame.
		framesThisSecond++;
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		logMessage("JNexus.onSurfaceChanged() " + width + "x" + height);
		// Stored even before native initialization, so the first-frame androidinit uses the latest
		// size.
		surfaceWidth = width;
		surfaceHeight = height;
		
		// Passes the longer side first, so a 480x800 portrait surface is logged as 800x480.
		if(width>height)logDeviceInfoOnce(width,height);
		else logDeviceInfoOnce(height,width);

		{
			if (gl != null) {
				gl.glColorMask(true, true, true, true);
				gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				gl.glClearDepthf(1.0f);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

				// Forwarded only after androidinit has run; earlier changes are covered by the
				// stored size.
				if (nativeInitialized) {
					androidsurfacechanged(width, height);
				}
			}
		}
	
	}

	@Override
	public final void onSurfaceCreated(GL10 gl) {
		logMessage("JNexus.onSurfaceCreated()");
		if (gl != null) {
			gl.glColorMask(true, true, true, true);
			gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			gl.glClearDepthf(1.0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		}
	}
	
	/**
	 * Returns the stored value as text. A missing key or a null config throws, which is caught,
	 * logged, and turned into "".
	 */
	public final String getConfig(String KeyName){
		try{
			return config.get(KeyName).toString();
		}catch(Exception e){
			logMessage("ReadConfig('" + KeyName + "') = ''");
			return "";
		}
	}

	/**
	 * Prints to standard output only in debug mode; otherwise messages are dropped.
	 */
	public static void logMessage(String Message){
		if (debugMode == true)
			System.out.println(Message);
	}

	// Dispatches key events to the window first, then to this activity.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		onUserInteraction();
		Window win = getWindow();
		// The window and its views get the event first; only an unconsumed event goes on to this
		// activity.
		if (win.superDispatchKeyEvent(event)) {
			return true;
		}
		View decor = win.getDecorView();
		// KeyEvent.dispatch calls this activity's onKeyDown or onKeyUp, using the decor view's
		// dispatcher state when one exists.
		return event.dispatch(this, decor != null ? decor.getKeyDispatcherState() : null, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logMessage("JNexus.onCreate()");
		
		// Runs first so that debug mode and the surface view's log flags are set before anything
		// else logs or creates the view.
		ExtensionHandler buildConfiguration = (ExtensionHandler) JNexusInterface.instantiate("com.allatia.BuildConfiguration");
		if (buildConfiguration != null){

			String debugString = buildConfiguration.CallExtension(null, "DebugMode", "");
			if (debugString.compareToIgnoreCase("True") == 0)
				debugMode = true;

			// Per-frame and EGL logging stay off even in debug mode; the other surface logs follow
			// debugMode.
			JNexusSurfaceView.logThreads = debugMode;
			JNexusSurfaceView.logPauseResume = debugMode;
			JNexusSurfaceView.logSurface = debugMode;
			JNexusSurfaceView.logRenderer = debugMode;
			JNexusSurfaceView.logRendererDrawFrame = false;
			JNexusSurfaceView.logEgl = false;

			// Implicitly enable checker when in debug mode.
			JNexusSurfaceView.checkGlErrors = debugMode;
		}
	
	
		// Set the path where the config file can be found.
		String absolutePath = this.getFilesDir().getAbsolutePath();
		logMessage("Absolute Path is " + absolutePath);
		// Gives native code the app's private files directory before any native initialization.
		androidsetpath(absolutePath);

		// Set to process input after the native system is initialized
		// Shared by the UI thread (onKeyDown) and the render thread (onDrawFrame).
		this.pendingKeyEvents = Collections.synchronizedList(new ArrayList<KeyEvent>());
		// The queue must exist before any key input: onKeyDown and onDrawFrame both use it without
		// null checks.
		this.keyEventPending = false;
		
		// Load config from metadata in the manifest
		loadConfig();
		
		// Create the ExtensionHandler objects
		extensionClassNames = new LinkedList();
		// Handlers are created in list order, which is also the order CallExtension and
		// onStart/onStop use. Classes that cannot be created are logged and left out.
		extensions = new LinkedList();
		extensionClassNames.add("com.allatia.IMediaAdManager");
		extensionClassNames.add("com.allatia.MobclixManager");
		extensionClassNames.add("com.allatia.GoogleIAPManager");
		extensionClassNames.add("com.allatia.CrittercismManager");
		extensionClassNames.add("com.allatia.ZubhiumManager");
		extensionClassNames.add("com.allatia.AppscribeManager");
		extensionClassNames.add("com.allatia.FlurryManager");
		extensionClassNames.add("com.allatia.ChatOn");
		extensionClassNames.add("com.allatia.TapjoyManager");

		Iterator it = extensionClassNames.iterator();
		while (it.hasNext()) {
			String ext = (String)it.next();
			ExtensionHandler handler = (ExtensionHandler)JNexusInterface.instantiate(ext);
			if (handler != null) {
				logMessage("loading " + ext);
				extensions.add(handler);
			} else {
				logMessage(ext + " not loaded");
			}
		}
		// When the licensing class exists, it gets this activity and starts its check during
		// onCreate.
		LicensingManager LicensingHandler = (LicensingManager) JNexusInterface.instantiate("com.allatia.Licensing");
		if (LicensingHandler != null){
			LicensingHandler.setActivity(this);
			LicensingHandler.check();
		}
		// Perform the shared Android activity setup

		super.onCreate(savedInstanceState);

        // Set up our UI
        //
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        
        rootLayout = new RelativeLayout(this);
        //If AppRater is enabled here, start it up
        try{
	        logMessage("Starting AppRater");
        	// Both prompt thresholds fall back to 0 when their keys are missing.
        	if (readConfigBool("apprater.enabled")){
        		logMessage("AppRater is enabled");
        		AppRater.start(this,readConfigInt("apprater.daysuntilprompt") , readConfigInt("apprater.launchesuntilprompt"));
        	}
        }catch(Exception e){
        	logMessage("AppRater error: " + e.getMessage());
        }
        
		initSocialManager();
		
        //This is where Mobclix initialisation should be put.
        if (readMetaData("com.mobclix.APPLICATION_ID").length() > 0)
        {
        	// Ad managers are tried in order: the first only when its application-ID metadata is
        	// non-empty, the second only if no manager is set yet. The catch blocks cover a failed
        	// cast.
        	if (adManager == null) {
        		try {
        			adManager = (AdManager)JNexusInterface.instantiate("com.allatia.MobclixAdManager");
        			logMessage("Mobclix Loaded");
        		} catch (Exception e) {
					logMessage("Mobclix failed:" + e.getMessage());
					adManager = null;
				}
        	}
        }

        if (adManager == null) {
        	try {
    			adManager = (AdManager)JNexusInterface.instantiate("com.allatia.CaseeAdManager");
    			logMessage("CaseeAd Loaded");
    		} catch (Exception e) {
				logMessage("CaseeAd failed:" + e.getMessage());
				adManager = null;
			}
        }
        
		Configuration config = getResources().getConfiguration();
		// Masks out the size class. For example, a large layout gives SCREENLAYOUT_SIZE_LARGE,
		// which maps to screenTypeLarge (3) for native code.
		int sizeMode = config.screenLayout & config.SCREENLAYOUT_SIZE_MASK;
		
		int screenLayout = screenTypeUnknown;

		if (sizeMode == config.SCREENLAYOUT_SIZE_XLARGE) 
			screenLayout = screenTypeXLarge;
		else if (sizeMode == config.SCREENLAYOUT_SIZE_LARGE)
			screenLayout = screenTypeLarge;
		else if (sizeMode == config.SCREENLAYOUT_SIZE_NORMAL)
			screenLayout = screenTypeNormal;
		else if (sizeMode == config.SCREENLAYOUT_SIZE_SMALL)
			screenLayout = screenTypeSmall;
		
		androidsetscreentype(screenLayout);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;

		// Id 1 is a warning, id 2 a license dialog, and id 3 a yes/no question whose empty title
		// and message are filled in by onPrepareDialog.
		switch (id) {
		case 1:
            dialog = new AlertDialog.Builder(this) 
			.setTitle("NEXUS WARNING") 
			.setMessage(args.getString("Message"))
			.create();
			break;
		case 2:
			logMessage("onCreateDialog(" + id + ")");

			String dialog_type = args.getString("Dialog_type");

			// For any other Dialog_type, case 2 has no break, so control falls into default and
			// the superclass builds the dialog.
			if (dialog_type.compareTo("LicenseFailed") == 0) {
				dialog = new AlertDialog.Builder(this)
				.setTitle("License verification failed")
				.setMessage("This copy did not pass the license verification. Would you like to purchase this game?")
				.setPositiveButton("Buy now", new BuyNowListener(this))
				.setNegativeButton("Quit", new KillProcessClickListener(this))
				.setOnCancelListener(new KillProcessCancelListener(this))
				.create();
				break;
			}

		default:
			dialog = super.onCreateDialog(id, args);
			break;
		case 3:
            dialog = new AlertDialog.Builder(this) 
            .setTitle("") 
            .setMessage("")
            .setPositiveButton("Yes", new NexusDialogOkListener(this))
            .setNegativeButton("No", new NexusDialogDismissListener(this))
            .setOnCancelListener(new NexusCancelDialogListener(this))
            .create();
            break;
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		logMessage("JNexus.onDestroy()");
		Iterator it = extensions.iterator();
		while (it.hasNext()) {
			it.next();
		}
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		logMessage("JNexus.onKeyDown()");
		// Set before the key is queued, so a frame drawing at the same moment skips draining and
		// leaves this event for a later frame.
		keyEventPending = true;
		// Native code is told about the press immediately with state 1. A reply of 1 marks the key
		// as handled; any other value leaves it unhandled for the framework.
		boolean should_process = (androidkeyinput(keyCode, 1) == 1);
		// Queued even when native code did not handle the key, so the render thread always
		// delivers the second stage.
		pendingKeyEvents.add(keyEvent);
		return should_process;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
		logMessage("JNexus.onKeyUp()");
		// Key-up events are not handled.
		return false;
	}

	@Override
	protected void onPause() {
		
		// The static flag and native pause state are set before rendering is paused, so
		// SwapBuffers stops presenting straight away.
		paused = true;
		logMessage("JNexus.onPause()");
		setpaused(true);

		// Hides the layout and pauses the surface view's rendering before the superclass pause.
		this.rootLayout.setVisibility(View.GONE);
		this.surfaceView.pauseRendering();

		super.onPause();

		this.rootLayout.clearFocus();

		Iterator it = extensions.iterator();
		while (it.hasNext()) {
			it.next();
		}
		
		if (this.adManager != null) {
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case 1:
			dialog.setTitle("NEXUS WARNING");
			((AlertDialog)dialog).setMessage(args.getString("Message"));
			break;
		case 3:
            // Re-filled each time the dialog is shown, because onCreateDialog builds dialog 3 only
            // once, with empty text.
            dialog.setTitle(args.getString("Title"));
            ((AlertDialog)dialog).setMessage(args.getString("Question"));
            break;
		}
	}

	@Override
	protected void onResume() {	
		// The reverse of onPause: flags first, then the superclass, then the layout is shown and
		// rendering resumes.
		paused = false;
		logMessage("JNexus.onResume()");
		setpaused(false);

		super.onResume();
		this.rootLayout.setVisibility(View.VISIBLE);
		// Depends on onStart having created surfaceView, which the activity lifecycle guarantees
		// by running onStart before onResume.
		this.surfaceView.resumeRendering();

		Iterator it = extensions.iterator();
		while (it.hasNext()) {
			it.next();
		}
		
		if (this.adManager != null) {
		}
	}

	@Override
	public void onStart() {
		logMessage("JNexus.onStart()");
		setstopped(false);

		super.onStart();

		Iterator it = extensions.iterator();
		while (it.hasNext()) {
			ExtensionHandler ext = (ExtensionHandler)it.next();
			// Each extension gets the start notification in load order, after native code is
			// marked as not stopped.
			ext.onStart(this);
		}

		// Setup path to obb file.
		SharedPreferences settings = getSharedPreferences("shared_settings", MODE_PRIVATE);
		if (settings != null) {
			String obbMainPath = settings.getString("obb_path_main", "");
			String obbPatchPath = settings.getString("obb_path_patch", "");

			// Each stored OBB path is passed to native code only when non-empty; the boolean
			// selects main (true) or patch (false).
			if (obbMainPath != null && !obbMainPath.isEmpty()) {
				setobbpath(true, obbMainPath);
			}

			if (obbPatchPath != null && !obbPatchPath.isEmpty()) {
				setobbpath(false, obbPatchPath);
			}

			logMessage("Obb main path is " + obbMainPath);
			logMessage("Obb patch path is " + obbPatchPath);
		}

		// The surface view is created only on the first start of this activity instance; later
		// starts reuse it. rootLayout must already exist from onCreate.
		if (this.surfaceView == null) {
			this.surfaceView = new JNexusSurfaceView(this);
			if (debugMode == true) this.surfaceView.setDebugFlags(1);
			this.surfaceView.requestFocus();
			this.surfaceView.setWillNotDraw(false);
			this.surfaceView.setVisibility(View.VISIBLE);
			this.surfaceView.setKeepScreenOn(debugMode);
			this.rootLayout.addView(this.surfaceView);
			setContentView(this.rootLayout);
		}
		
		// The asset manager is passed to native code on every start, after the surface view
		// exists.
		assetManager = this.getAssets();
		// Transfer the asset manager to native code
		setassetmanager(assetManager);
	}

	@Override
	public void onStop() {
		logMessage("JNexus.onStop()");
		// Native code is marked stopped before the superclass stop and before each extension gets
		// onStop in load order.
		setstopped(true);

		super.onStop();

		Iterator it = extensions.iterator();
		while (it.hasNext()) {
			ExtensionHandler ext = (ExtensionHandler)it.next();
			ext.onStop(this);
		}
		if (this.adManager != null) {
		}
	}
}
