/*
 * Connects a page running in a WebView to native Android features of the hosting GuitarTapp
 * activity: it launches intents for links, files and sharing, shows dialogs, prompts, toasts and a
 * drop-down, changes window flags, reads and writes files on external storage, and plays MIDI or
 * audio through MediaPlayer. Results go back to the page in two ways: as return values (JSON array
 * strings, "ERROR::" messages, or null for success), or by loading "javascript:" URLs into the
 * WebView, as _dispatchEvent and the MIDI completion handler do. Several calls share mutable
 * fields. Prompt and drop-down data are read later by listeners, the MIDI player and its temp file
 * live until completion, stop or the next playback, and the audio player must be loaded before it
 * is started or stopped.
 */
package com.pelrimex.guitartapp.trial;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.phonegap.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;

public class ClientActionManager {
	private GuitarTapp _gap;
	/**
	 * Written by setActiveView and read by its posted runnable to choose the soft-input mode; it
	 * is empty until the first call.
	 */
	private String _activeView = "";
	/**
	 * Returned unchanged by getDS; nothing in this class reassigns it.
	 */
	private String _ds = "AM";
	/**
	 * Assigned on the calling thread before the UI runnable is posted, so the runnable applies
	 * whatever value is current when it runs.
	 */
	boolean _idleTimerDisabled = false;
	/**
	 * At most one monitor is kept; monitorFile stops and drops the previous one before creating a
	 * new one.
	 */
	private FileMonitor _fileMonitor;
	/**
	 * Records the state last requested by setFullScreenInLandscapeMode. It is updated when the
	 * window change is posted, not when the UI thread applies it.
	 */
	private Boolean _isFullscreen = false;
	/**
	 * playMidi sets this to null at the start of each decode attempt, so after a success
	 * getLastPlayMidiError returns null; on failure it holds the exception or storage message.
	 */
	String _lastPlayMidiError = "";
	/**
	 * Created lazily by playMidi; released and set to null on completion, on failure or by
	 * stopMidiPlayback.
	 */
	MediaPlayer _midiPlayer = null;
	/**
	 * JavaScript run once after the current MIDI playback completes; cleared after it runs or when
	 * playMidi fails.
	 */
	String _midiPlayerJsCallback = null;
	/**
	 * Temp file backing the current MIDI player; deleted when playback completes, is stopped,
	 * fails or is replaced by a new playMidi call.
	 */
	File _midiFilePlaying = null;
	/**
	 * Separate from the MIDI player; it stays null until loadAudioFile succeeds and is reset to
	 * null when loading fails.
	 */
	MediaPlayer _audioPlayer = null;
	private WebView _appView;
	/**
	 * Null when no overlay exists: showLoading reuses a live dialog, and hideLoading dismisses and
	 * clears it.
	 */
	private ProgressDialog _progressDialog;
	/**
	 * Kept in fields so the OK listener can read the text and target id after the dialog is
	 * dismissed; a second showPrompt overwrites both.
	 */
	private EditText _promptInput;
	private String _promptInputId;
	/**
	 * Copied into fields by showDropDown so the posted UI runnable and the selection listener can
	 * read them later.
	 */
	private String _dropdownID;
	private String[] _dropdownItems;
	private int _dropdownSelectedIndex;
	/**
	 * True from spinner setup until the first selection callback, which is then swallowed instead
	 * of dispatched.
	 */
	private Boolean _dropdownInitializing = false;
	
	/**
	 * The activity provides the context for dialogs, intents and window flags; appView is where
	 * JavaScript callbacks and events are loaded.
	 */
	public ClientActionManager(GuitarTapp gap, WebView appView) {
		_appView = appView;
		_gap = gap;
	}
	
	public String getDS(){
		return _ds;
	}
	
	
	/**
	 * Open the Facebook page in the Facebook app if installed, otherwise in the browser
	 */
	public void openFacebookPage() {
		    // Tries the app's own URI scheme first; if no activity can handle it, the mobile web
		    // page opens instead.
		    try {
		        _gap.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/000000000000000")));
		    } catch(android.content.ActivityNotFoundException ex) {
		        _gap.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://m.facebook.com/GuitarTapp")));
		    }
	}
	
	/**
	 * Open the Play Store
	 * @param appId
	 */
	public void openPlayStoreItem(String appId){
		try{
			this._gap.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+appId)));
		}catch (ActivityNotFoundException anfe){
			this._gap.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+appId)));
		}
	}
	
	public void setActiveView(String view){
		_activeView = view;


		// Window and menu changes must happen on the UI thread. The runnable reads _activeView
		// when it runs, so a quicker later call can take effect in both runnables.
		_gap.runOnUiThread(new Runnable() {
			public void run() {
		
		        // The keyboard always starts hidden; homeView resizes the layout around the
		        // keyboard, while every other view pans instead.
		        int flag = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		        
		        if(_activeView.equals("homeView")){
		        	flag = flag | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		        }else{
		        	flag = flag | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
		        }
		        
		        _gap.getWindow().setSoftInputMode(flag);
		        
		    	// invalidateOptionsMenu exists only from API 11, so older devices skip it; it asks
		    	// the activity to rebuild its options menu for the new view.
		    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
		            _gap.invalidateOptionsMenu();
		        }
		    	
			}
		});
	
	}
	
	public void setIdleTimerDisabled(String disabled){
		// Only the exact string "true" keeps the screen on; any other value, including "TRUE",
		// clears the flag, and null throws here.
		_idleTimerDisabled = disabled.equals("true");
		_gap.runOnUiThread(new Runnable() {
			public void run() {
				if(_idleTimerDisabled)
				{
					_gap.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				else 
				{
					_gap.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}
	
	public String getActiveView(){
		return _activeView;
	}
	
	public int getScreenDpi(){
		DisplayMetrics dm = new DisplayMetrics();
		_gap.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// density is the scale against the 160 dpi baseline, so a density of 1.5 gives 160 * 1.5 =
		// 240; the cast truncates any fraction.
		return (int)(DisplayMetrics.DENSITY_DEFAULT * dm.density);
	}
	
	/**
	 * Open a URL in the browser
	 * @param url
	 */
	public void openBrowser(String url){
		// Three cases: a local file URL is opened with a guessed MIME type, a data: URL is saved
		// to a temp file and opened, and anything else goes to the system as a view intent.
		if(url.startsWith("file:")){
			// The type is the text after the last dot, e.g. ".../song.pdf" gives "pdf" and so
			// "application/pdf"; any other extension falls back to text/plain.
			String type = url.substring(url.lastIndexOf('.') + 1);
			String typeStr = "text/plain";
			if(type.equalsIgnoreCase("pdf"))
				typeStr = "application/pdf";
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			Uri localUri = Uri.parse(url);
			intent.setDataAndType(localUri, typeStr);
			
			try{
				this._gap.startActivity(intent);
			}catch (android.content.ActivityNotFoundException anfe){
				showAlert("No viewer found", "It doesn't look like you have a viewer installed for this content. Please download one!", "OK");
			}
		}else if(url.startsWith("data:")){
			// The MIME type lies between "data:" and the first ';', and the payload follows the
			// first comma, e.g. "data:application/pdf;base64,..." gives "application/pdf". The
			// payload is decoded as Base64 outside the try below, so a decode exception leaves
			// this method.
			String type = url.substring(5, url.indexOf(';'));
			String content = url.substring(url.indexOf(',')+1);
			byte[] fileBytes = Base64.decode(content, Base64.DEFAULT);
			
			// Only PDF content gets a file extension; other types are written with no extension.
			String typeExt = "";
			if(type.equalsIgnoreCase("application/pdf"))
				typeExt = ".pdf";
			
			
			File outFile;
			try {
			    // On external storage, where the viewer may read it
			    outFile = File.createTempFile("GuitarTapp",typeExt,this._gap.getExternalCacheDir());

			    // The stream is closed in finally even when the write fails. Any failure in
			    // creating or writing the file shows an alert and returns before an intent is
			    // launched.
			    FileOutputStream fop = new FileOutputStream(outFile);
				
			    try{
			    	fop.write(fileBytes);
			    }finally{
			    	fop.close();
			    }
			}catch(Exception ex){
				showAlert("Error saving PDF", "Something went wrong trying to write the file", "OK");
				return;
			}
			
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			Uri data = Uri.parse("file://"+ outFile.getAbsolutePath());
			intent.setDataAndType(data, type);
			
			try{
				this._gap.startActivity(intent);
			}catch (android.content.ActivityNotFoundException anfe){
				showAlert("No viewer found", "It doesn't look like you have a viewer installed for this content. Please download one!", "OK");
			}
		}else{
			// No catch here, so a URL with no handling activity throws ActivityNotFoundException
			// to the caller.
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW,  Uri.parse(url) );
			this._gap.startActivity(launchBrowser);	//Leaving Application
		}
	}
	
	/**
	 * Show an alert dialog
	 * @param title
	 * @param message
	 * @param oktext
	 */
	public void showAlert(String title, String message, String oktext){
		// The dialog can't be cancelled with Back; the neutral button with a null listener just
		// closes it. Several error paths in this class, including the MediaPlayer error listener,
		// report through this method.
		AlertDialog.Builder builder = new AlertDialog.Builder(_gap);
		builder. setMessage(message)
				.setCancelable(false)
				.setTitle(title)
				.setNeutralButton(oktext,null);
				
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Show a loading overlay
	 * @param loadText
	 */
	public void showLoading(String loadText){
		// One dialog is reused: the message is updated and the dialog shown again if hidden, so
		// repeated calls never stack overlays.
		if(_progressDialog != null){
			_progressDialog.setMessage(loadText);
			if(!_progressDialog.isShowing()){
			    _progressDialog.show();	
			}
		}else{
			// An indeterminate spinner dialog with an empty title.
			_progressDialog = ProgressDialog.show(_gap, "", loadText, true);
		}
	}
	
	/**
	 * Hide the loading overlay
	 */
	public void hideLoading(){
		// Dismissing and nulling means the next showLoading builds a fresh dialog; calling this
		// with no overlay does nothing.
		if(_progressDialog != null){
			if(_progressDialog.isShowing()){
				_progressDialog.hide();
			}
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}
	
	/**
	 * Show an input prompt
	 * @param inputId
	 * @param title
	 * @param message
	 * @param value
	 */
	public void showPrompt(String inputId, String title, String message, String value){
		_promptInputId = inputId;
		// Each call builds a new EditText, which replaces the field that any earlier prompt's
		// listeners read.
		_promptInput = new EditText(_gap);
		_promptInput.setLines(1);
		_promptInput.setMaxLines(5);
		// Turns the &lt; and &gt; entities back into angle brackets so the user edits the literal
		// characters.
		_promptInput.setText(value.replaceAll("&lt;", "<").replaceAll("&gt;", ">"));	
		
		AlertDialog.Builder builder = new AlertDialog.Builder(_gap);
		builder.setCancelable(true)
		.setTitle(title)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int whichButton) {
		      String inputText=_promptInput.getText().toString();
		      // The text is embedded in a single-quoted JS object literal. Backslashes are doubled
		      // first so the later escapes aren't doubled again, newlines become \n and
		      // apostrophes become &apos;, e.g. it's a\b becomes it&apos;s a\\b.
		      _dispatchEvent("845change", _promptInputId, "{ type: 'textbox', value: '" + inputText.replace("\\", "\\\\").replace("\n", "\\n").replaceAll("'", "&apos;") + "'}");
		      // Both buttons hide the keyboard using the prompt field's window token.
		      InputMethodManager imm = (InputMethodManager)_gap.getSystemService(Context.INPUT_METHOD_SERVICE);
		      imm.hideSoftInputFromWindow(_promptInput.getWindowToken(), 0);
		   }
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int whichButton) {
		      InputMethodManager imm = (InputMethodManager)_gap.getSystemService(Context.INPUT_METHOD_SERVICE);
		      imm.hideSoftInputFromWindow(_promptInput.getWindowToken(), 0);
		   }
		})
		.setView(_promptInput);
		
		// The message is optional; null or empty leaves the dialog without one.
		if(message != null && message.length() > 0)
			builder.setMessage(message);
		
		builder.show();
		// Focus and the keyboard are requested after show() so the field is already attached to
		// the visible dialog.
		_promptInput.requestFocus();
		
		InputMethodManager imm = (InputMethodManager)_gap.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(_promptInput, InputMethodManager.SHOW_IMPLICIT);
	}
	
	
	/**
	 * Share the app with a friend!
	 */
	public void shareApp(){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "GuitarTapp - tabs on your mobile");	
		sendIntent.putExtra(Intent.EXTRA_TEXT, "I'm using GuitarTapp to view guitar tabs on my mobile, you might like it too! Check it out at http://www.tabsite.example/GuitarTapp/");
		// Wrapping in a chooser makes the user pick the target app each time instead of a saved
		// default.
		_gap.startActivity(Intent.createChooser(sendIntent, "Share GuitarTapp"));
	}
	
	/**
	 * Open a YouTube video 
	 * @param videoID
	 */
	public void openYouTubeVideo(String videoID)
   {
       //This intent will help you to launch if the youtube app is available 
	   Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v="+videoID));
       // A plain ACTION_VIEW on the video page URL, which a matching app or the browser may
       // handle; no ActivityNotFoundException is caught here.
       _gap.startActivity(videoIntent);
   }
	
	/**
	 * Return true if external storage is available, false otherwise
	 * @return bool
	 */
	public Boolean isExternalStorageAvailable(){
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so storage mounted read-only reports false.
		return state.equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Get a readable description of the external storage state.
	 * @return
	 */
	public String getExternalStorageStateDescription(){
		
		String state = Environment.getExternalStorageState();
		String descr = "External storage is ";
		// Builds e.g. "External storage is NOT available: The media has been removed: insert it
		// and try again"; a state not listed below gets only the first part.
		if(!state.equals(Environment.MEDIA_MOUNTED)){
			descr += "NOT ";
		}
		
		descr += "available";
		
		if(!state.equals(Environment.MEDIA_MOUNTED)){
			if(state.equals(Environment.MEDIA_BAD_REMOVAL)){
				descr += ": The media was disconnected before it was unmounted";
			}else if(state.equals(Environment.MEDIA_CHECKING)){
				descr += ": The media is currently being checked and should become available shortly";
			}else if(state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)){
				descr += ": The media has been mounted as READ-ONLY";
			}else if(state.equals(Environment.MEDIA_NOFS)){
				descr += ": The media is not formatted yet, or has an unrecognized filesystem";
			}else if(state.equals(Environment.MEDIA_REMOVED)){
				descr += ": The media has been removed: insert it and try again";
			}else if(state.equals(Environment.MEDIA_SHARED)){
				descr += ": The media is currently being used as mass storage device through USB";
			}else if(state.equals(Environment.MEDIA_UNMOUNTABLE)){
				descr += ": The media is unmountable and possibly has a corrupted filesystem";
			}else if(state.equals(Environment.MEDIA_UNMOUNTED)){
				descr += ": The media has not been mounted";
			}
		}
		
		return descr;
	}
	
	/**
	 * Make sure our data is available on external storage
	 * @throws Exception
	 */
	public void assertExternalStorageIsAvailable() throws Exception{
		// The guard used by the file, setting and MIDI methods; its state description becomes the
		// exception message that their wrappers hand back to the page.
		if(!isExternalStorageAvailable()){
			throw new Exception(getExternalStorageStateDescription());
		}
	}
	
	/**
	 * Get the path to the root of external storage
	 * @return
	 */
	public String getExternalStorageFolderPath(String dir){
		// The result always ends with "/" and a leading slash on dir is dropped, e.g. root
		// "/mnt/sdcard" with "/GuitarTapp/tabs" gives "/mnt/sdcard/GuitarTapp/tabs/". A null or
		// empty dir gives the root plus "/".
		File path =  android.os.Environment.getExternalStorageDirectory();
		
		String folderPath = path.getAbsolutePath() + "/";
		if(dir != null){
			if(dir.startsWith("/")){
				dir = dir.substring(1);
			}
			if(dir.length() > 0){
				folderPath = folderPath.concat(dir);
				if(!folderPath.endsWith("/")){
					folderPath += "/";
				}
			}
		}
		
		return folderPath;
	}
	
	public String getGuitarTappDirectory(String subdir){
		// A subdir gets its own trailing slash, e.g. "tabs" gives ".../GuitarTapp/tabs/", and null
		// gives ".../GuitarTapp/".
		String dir = getExternalStorageFolderPath("GuitarTapp/" + ((subdir != null)?(subdir+"/"):""));
		
		Boolean success = true;
		File file = new File(dir);
		// Missing folders are created; if mkdirs fails the method returns null, which
		// _settingFilePath turns into an error.
		if (!file.exists()){
		    success = file.mkdirs();
		}
		if(!success){
			dir = null;
		}
		return dir;
	}
	
	/**
	 * Returns a JSON array string of entries. It gives "[]" when storage is unavailable or the
	 * path is missing or isn't a directory.
	 */
	public String getFileEntries(String path){
		
		if(!isExternalStorageAvailable()){
			return "[]";
		}
		
		String fileEntries = "[";
		
		File dir = new File(path);
		if(dir.exists() && dir.isDirectory()){
			for(File file:dir.listFiles()){
				// Names starting with "guitartapp-" in any letter case, e.g.
				// "GuitarTapp-settings", are left out of the listing.
				if(file.getName().toLowerCase().startsWith("guitartapp-")){
					continue;
				}
				// Each entry ends with a comma; the last one is trimmed below.
				fileEntries = fileEntries + "{ \"fileName\": \"" + file.getName() + "\", \"fullPath\": \"" + file.getAbsolutePath() + "\", \"type\": \"" + ((file.isDirectory())?"dir":"file") + "\"},";
			}	
		}
		// Removes the comma after the last entry, so "[{...}," becomes "[{...}"; an empty listing
		// stays "[" and becomes "[]".
		if(fileEntries.endsWith(",")){
			fileEntries = fileEntries.substring(0, fileEntries.length() - 1);
		}
		
		
		
		return fileEntries+"]";
	}
	
	/**
	 * Failures come back in-band as "ERROR::" plus the message, since the caller receives only a
	 * string.
	 */
	public String getFileContents(String filePath){
		try{
			return _getFileContents(filePath);
		}catch(Exception ex){
			return "ERROR::"+ex.getMessage();
		}
	}
	
	/**
	 * Reads the file as UTF-8 via FileUtils. FileNotFoundException becomes a fixed message and
	 * other exceptions propagate unchanged.
	 */
	private String _getFileContents(String filePath) throws Exception{
		assertExternalStorageIsAvailable();
		
		
		FileUtils fileUtils = new FileUtils();
		String content = "";
		try{
			content = fileUtils.readAsText(filePath, "UTF-8");
		}catch(FileNotFoundException ex){
			throw new Exception("Requested file was not found!");
		}catch(Exception ex){
			throw ex;
		}
		return content;
	}
	
	/**
	 * Returns the decoded text, null when the file doesn't exist or is empty, or "ERROR::" plus a
	 * message.
	 */
	public String readSettingFile(String fileName){
		try{
			return _readSettingFile(fileName);
		}catch(Exception ex){
			return "ERROR::".concat(ex.getMessage());
		}
	}
	
	private String _readSettingFile(String fileName) throws Exception{
		// Setting files hold single-line Base64 of their text; this reverses _writeSettingFile.
		assertExternalStorageIsAvailable();
		
		
		String filePath = _settingFilePath(fileName);
		
		String content = null;
		File file = new File(filePath);
		if(file.exists()){
			String contentBase64 = _getFileContents(filePath);
			try{
				if(contentBase64 != null && contentBase64.length() != 0){
					byte[] data = Base64.decode(contentBase64, Base64.NO_WRAP);
					// Uses the platform default charset, the same one getBytes() uses when the
					// file is written.
					content = new String(data);
				}
			}catch(Exception ex){
				// Only decoding errors become "File is corrupted"; read errors from
				// _getFileContents happen before this try and keep their own message.
				throw new Exception("File is corrupted");
			}
		}
		return content;
	}
	
	/**
	 * Returns null on success and the exception message on failure, unlike the "ERROR::" prefix
	 * used by the read methods.
	 */
	public String writeSettingFile(String fileName, String contents){
		try{
			_writeSettingFile(fileName, contents);
			return null;
		}catch(Exception ex){
			return ex.getMessage();
		}
	}
	
	private void _writeSettingFile(String fileName, String contents) throws Exception{
		assertExternalStorageIsAvailable();
		
		
		String filePath = _settingFilePath(fileName);
		// Null is stored as empty text; reading an empty setting file back returns null.
		if(contents == null){
			contents = "";
		}
 
		String contentBase64 = null;
		try{
			// Encodes the default-charset bytes as one Base64 line, e.g. "abc" becomes "YWJj".
			contentBase64 = Base64.encodeToString(contents.getBytes(), Base64.NO_WRAP);
		}catch(Exception ex){
			throw new Exception("Unexpected failure");
		}
			
		// Base64 output is ASCII, so FileWriter's default charset doesn't change the stored bytes.
		_writeFile(filePath, contentBase64);
	}
	
	/**
	 * Resolves fileName inside the GuitarTapp folder and throws for any name whose canonical path
	 * falls outside it. For example, "prefs.txt" gives ".../GuitarTapp/prefs.txt", while "../x"
	 * resolves to the storage root and is rejected.
	 */
	private String _settingFilePath(String fileName) throws Exception{
		String dir = getGuitarTappDirectory(null);
		String filePath = dir + fileName;
		if(dir != null){
			String basePath = new File(dir).getCanonicalPath();
			String resolvedPath = new File(filePath).getCanonicalPath();
			// The separator is appended so a sibling like ".../GuitarTapp2/x" fails the prefix
			// test; a name resolving to the folder itself also fails.
			if(!resolvedPath.startsWith(basePath + File.separator)){
				throw new Exception("Invalid setting file name");
			}
		}else{
			throw new Exception("The GuitarTapp folder could not be created");
		}
		return filePath;
	}
	
	/**
	 * Writes the contents as given; returns null on success and the exception message otherwise.
	 */
	public String writeFile(String filePath, String contents){
		try{
			_writeFile(filePath, contents);
			return null;
		}catch(Exception ex){
			return ex.getMessage();
		}
	}
	
	private void _writeFile(String filePath, String contents) throws Exception {
		// FileWriter truncates an existing file; the writer is closed in finally even when the
		// write throws.
		FileWriter outFile = new FileWriter(filePath);
		try{
			outFile.write(contents);
		}finally{
			outFile.close();
		}
	}
	
	
	
	
	public void editTab(String filePath, boolean firstTime){
		Intent intent = new Intent(android.content.Intent.ACTION_EDIT);
		Uri localUri = Uri.parse("file://"+filePath);
		intent.setDataAndType(localUri, "text/plain");
		
		try{
			this._gap.startActivity(intent);
		}catch (android.content.ActivityNotFoundException anfe){
			showAlert("No suitable editor found", "Oops.. it looks like you don't have a suitable text editor installed. Please download one! We can recommend a free app in the Android market called 'Text Edit'!", "OK");
		}
	}
	
	public void monitorFile(String filePath, String jsFileSavedCallback){
		// Stopping first guarantees a single active watcher; the callback string is handed to the
		// new monitor.
		stopFileMonitoring();
		_fileMonitor = new FileMonitor(filePath, _appView, jsFileSavedCallback);
		_fileMonitor.startWatching();
	}
	
	public void stopFileMonitoring(){
		if(_fileMonitor != null){
			_fileMonitor.stopWatching();
			_fileMonitor = null;
		}
	}
	
	public void showTabBrowser(){
		
	}
	
	public void setTitle(String title){
		// These methods pass straight through to the activity; for scrolling, only the exact
		// string "true" enables it.
		_gap.setTitleText(title);
	}
	
	public String getTitle(){
		return _gap.getTitleText();
	}
	
	public void scrollDocument(int pixels, int ms){
		_gap.scrollDocument(pixels,ms);
	}
	
	public void setScrollingEnabled(String enabled) {
		_gap.setScrollbarsEnabled(enabled.equals("true"));
	}
	
	public void setScrollJsEventHandler(String javascript){
		_gap.setScrollJsEventHandler(javascript);
	}
	
	public Boolean setFullScreenInLandscapeMode(String enabled){
		// In landscape the window switches to match the wanted state. In portrait any fullscreen
		// state is undone, whatever was wanted. Returns true only when a change was posted, e.g.
		// portrait while not fullscreen gives "nothing" and false.
		Boolean fullscreenWanted = enabled.equals("true");

		int rotate = this._gap.getWindowManager().getDefaultDisplay()
				.getOrientation();
		 Boolean inLandscape = rotate == Surface.ROTATION_90 || rotate == Surface.ROTATION_270;

		String action = "nothing";
		if (inLandscape) {
			if (fullscreenWanted && !_isFullscreen) {
				action = "fullscreen";
			} else if (!fullscreenWanted && _isFullscreen) {
				action = "dock";
			}
		} else if (_isFullscreen) {
			action = "dock";
		}

		Boolean result = false;
		if (action.equals("fullscreen")) {
			_gap.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it is cleared before
					// fullscreen is set; docking does the reverse.
					_gap.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					_gap.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			});
			
			_isFullscreen = true;
			result = true;
		} else if (action.equals("dock")) {
			_gap.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_gap.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					_gap.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				}
			});
			_isFullscreen = false;
			result = true;
		}
		
		return result;
	}
	
	 public String getDeviceId(){
		 // Fallback chain: the telephony device id; if it is missing, empty or equal to the
		 // literal tested here, then "SIM:<country>-<operator>-<serial>" when the SIM is ready;
		 // otherwise "S/N:" plus the activity's serial, or "NoUUID" when that is empty too.
		 TelephonyManager tm = (TelephonyManager) _gap.getSystemService(Context.TELEPHONY_SERVICE);
		 String deviceId = tm.getDeviceId();
		 if(deviceId == null || deviceId.length() == 0 || deviceId.equals("000000000000000")){
			if(tm.getSimState() == TelephonyManager.SIM_STATE_READY){
				deviceId = "SIM:"+tm.getSimCountryIso()+"-"+tm.getSimOperator()+"-"+tm.getSimSerialNumber();
			}else{
				deviceId = _gap.getDeviceSN();
				if(deviceId == null || deviceId.length() == 0){
					deviceId = "NoUUID";
				}else{
					deviceId = "S/N:"+deviceId;
				}
			}
		 }
		 return deviceId;
	 }
	 
	 
	 public String getUserCountry(){
		 // The country comes from the SIM only when it is ready; otherwise the result is an empty
		 // string.
		 TelephonyManager tm = (TelephonyManager) _gap.getSystemService(Context.TELEPHONY_SERVICE);
		 String country = "";
		 if(tm.getSimState() == TelephonyManager.SIM_STATE_READY){
			 country = tm.getSimCountryIso(); 
		 }
		 return country;
	 }
	 
	 public String getResourcesLoadResult(){
		 String result = _gap.getResourcesLoadResult();
		 return result;
	 }
	 
	 /**
	  * Flow: check storage, decode to a temp .mid file, reuse or create the player, attach
	  * listeners, set the source from the file descriptor and prepare synchronously. Returns true
	  * once prepare succeeds, and false with _lastPlayMidiError set and an alert shown otherwise.
	  */
	 public Boolean playMidi(String base64EncodedData, String jsCallback){
		 try{
			 assertExternalStorageIsAvailable();
		 }catch(Exception ex){
			 showAlert("Error writing to storage", "Unable to create a temporary file. " + ex.getMessage(), "OK");
			 _lastPlayMidiError = "Unable to create a temporary file. " + ex.getMessage();
			 return false;
		 }
		 
		 try{
			 _midiPlayerJsCallback = jsCallback;
			 _lastPlayMidiError = null;
			 byte[] fileBytes = Base64.decode(base64EncodedData.getBytes(), Base64.DEFAULT);
			 
			 File outFile = File.createTempFile("GuitarTapp",".mid");

			 FileOutputStream fop = new FileOutputStream(outFile);
			
			 try{
				 fop.write(fileBytes);
			 }finally{
				 fop.close();
			 }
			 
			 final FileInputStream fis = new FileInputStream(outFile);
			 
			 // A reused player is stopped and reset to idle before it takes a new source; the old
			 // temp file is deleted only after reset, once the player no longer uses it.
			 if(_midiPlayer == null){
				 _midiPlayer=new MediaPlayer();
			 }else{
				 if(_midiPlayer.isPlaying()){
					 _midiPlayer.stop();
				 }
		
				 _midiPlayer.reset();
				 
				 // remove the file of the previous playback
				 if(_midiFilePlaying != null){
					_midiFilePlaying.delete();
					_midiFilePlaying = null;
				 }
			 }
			 _midiFilePlaying = outFile;
			 
			 
			 // Playback starts as soon as the player reports it is prepared.
			 _midiPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
	            @Override
	            public void onPrepared (MediaPlayer mp) {
	                mp.start();
	            }
	        });
			 
	        // On completion the player is released, the temp file deleted and the page callback
	        // run once. The callback only runs while a temp file is still recorded.
	        _midiPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            @Override
	            public void onCompletion (MediaPlayer mp) {
	                // Playback is done - clean up and notify javascript
	                _midiPlayer.release();
	                _midiPlayer = null;
	                
	                if(_midiFilePlaying != null){
						_midiFilePlaying.delete();
						_midiFilePlaying = null;
						
						if(_midiPlayerJsCallback != null && _midiPlayerJsCallback.length() > 0){
							_appView.loadUrl("javascript:" + _midiPlayerJsCallback);
						}
						
						_midiPlayerJsCallback = null;
					 }
	                
	           }
	        });
	        // Returning false makes MediaPlayer call the completion listener too, so an error also
	        // triggers cleanup and the page callback.
	        _midiPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	            @Override
	            public boolean onError (MediaPlayer mp, int what, int extra) {
	                showAlert("Player error", String.format("We're sorry, something went wrong playing the generated media.\nError code: %s\nAdditional info: %s", what, extra), "Bummer");
	                return false;
	            }
	        });
	        try{
	        	// MediaPlayer allows the descriptor to be closed once setDataSource returns, so
	        	// the stream is closed in finally after prepare.
	        	_midiPlayer.setDataSource(fis.getFD());
	        	_midiPlayer.prepare();
	        }finally{
	        	fis.close();
	        }
		} catch (Exception e) {
			// Any failure clears the callback, deletes the temp file and releases the player, so
			// the next call starts from a clean state.
			_lastPlayMidiError = e.getMessage();
			_midiPlayerJsCallback = null;
			if(_midiFilePlaying != null){
				_midiFilePlaying.delete();
				_midiFilePlaying = null;
			}
			
			if(_midiPlayer != null){
				_midiPlayer.release();
				_midiPlayer = null;
			}
			showAlert("Error playing media", String.format("We're sorry, something went wrong..\nError message: %s", _lastPlayMidiError), "Bummer");
	        return false;
		
		}
		 
		 return true;
	 }
	 
	  public String getLastPlayMidiError(){
		  return _lastPlayMidiError;
	  }
	  
	  /**
	   * Stops, releases and deletes the temp file without running the page callback; it does
	   * nothing when no player exists.
	   */
	  public void stopMidiPlayback(){
			if(_midiPlayer != null){
				if(_midiPlayer.isPlaying()){
					_midiPlayer.stop();
				}
 
		        _midiPlayer.release();
		        _midiPlayer = null;
		        if(_midiFilePlaying != null){
					_midiFilePlaying.delete();
					_midiFilePlaying = null;
				}
			}
	  }
	  
	  
	  /**
	   * Load an audio file for playing
	   * @param fileUrl
	   * @return Boolean
	   */
	   public Boolean loadAudioFile(String fileUrl){
	      try {
	         // A reused player is stopped if playing and then reset, because setDataSource is
	         // accepted only in the idle state.
	         if(_audioPlayer == null)
	         {  
	        	 _audioPlayer = new MediaPlayer();
	         }
		     else
		     {
		       if(_audioPlayer.isPlaying())
		          _audioPlayer.stop();
		       // a new data source can only be set on an idle player
		       _audioPlayer.reset();
		     }
	         // Accepts whatever path or URI string MediaPlayer.setDataSource(String) supports.
	         _audioPlayer.setDataSource(fileUrl);
	         _audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
	            @Override
	            public void onPrepared (MediaPlayer mediaPlayer) {
	            }
	         });
				 
	         _audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            @Override
	            public void onCompletion (MediaPlayer mediaPlayer) {
	            }
	         });
	         _audioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	            @Override
	            public boolean onError (MediaPlayer mediaPlayer, int what, int extra) {
	               return false;
	            }
	         });

	         // Prepares synchronously, so a true result means playCurrentAudioFile can start
	         // immediately; any exception releases the player and returns false.
	         _audioPlayer.prepare();
	      }catch(Exception e){
	         if(_audioPlayer != null){
	            _audioPlayer.release();
	            _audioPlayer = null;
	         }
	         return false;
	      }

	      return true;
	   }
	   
	   /** Play the audio file
	    * 
	    */
	   public void playCurrentAudioFile(){
	      // Precondition: loadAudioFile has returned true; otherwise _audioPlayer is null and this
	      // throws.
	      _audioPlayer.start();
	   }
	   
	   /**
	    * Stop the currently loaded audio file
	    */
	   public void stopCurrentAudioFile(){
	      // After stop, MediaPlayer needs another prepare before start, so playing again means
	      // calling loadAudioFile first.
	      _audioPlayer.stop();
	   }
	   
	   
	   /**
	    * Show a toast notification
	    * @param type (not used)
	    * @param text
	    * @param duration (< 3000 = short otherwise long)
	    */
	   public void showNotification(String type, String text, int duration){
	      // The requested length is mapped to two toast lengths: e.g. 2999 ms gives a short toast
	      // and 3000 gives a long one. The application context is used, so this doesn't depend on
	      // the activity window.
	      Toast toast = Toast.makeText(_gap.getApplicationContext(), 
	            text, 
	            (duration >= 3000)?Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
	      toast.show();
	   }
	   
	   /**
	    * Show the drop down list
	    * @param id
	    * @param items
	    * @param selectedIndex
	    */
	   public void showDropDown(String id, String[] items, int selectedIndex){
	      // Stored in fields for the posted runnable and listener; a later call before the
	      // runnable runs overwrites them.
	      _dropdownID = id;
	      _dropdownItems = items;
	      _dropdownSelectedIndex = selectedIndex;
	    
	      _gap.runOnUiThread(new Runnable() {
	         public void run() {
	            // Set before setSelection so the spinner's first selection callback is ignored
	            // instead of sent to the page.
	            _dropdownInitializing = true;
	            Spinner spinner = _gap.getDropDown();
	            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(_gap, android.R.layout.simple_spinner_dropdown_item, _dropdownItems);
	            spinner.setAdapter(spinnerArrayAdapter);
	            spinner.setPrompt("Select an item");
	            // selectedIndex must be a valid position in items.
	            spinner.setSelection(_dropdownSelectedIndex);
	            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	                @Override
	                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {    
	                   // The spinner reports its initial selection on layout, after this runnable
	                   if (_dropdownInitializing) {
	                      _dropdownInitializing = false;
	                      return;
	                   }
	                   //Dispatch the change event to javascript
	                   _dispatchEvent("845change", _dropdownID, "{ type: 'dropdown', index: " + position + "}");
	                }

	                @Override
	                public void onNothingSelected(AdapterView<?> parent) {
	                }

	            });
	            // Opens the list at once, so the page never needs the spinner itself to be
	            // visible.
	            spinner.performClick();
	         }
	      });
	   }

	   /**
	    * Builds a call such as "javascript:raiseEvent('845change','myId',{ type: 'dropdown',
	    * index: 2})"; stateObj is inserted as a raw JS expression, while the event and id are
	    * quoted.
	    */
	   private void _dispatchEvent(String eventName, String targetElementId, String stateObj){
	      _appView.loadUrl("javascript:raiseEvent('"+eventName+"','"+targetElementId+"',"+stateObj+")");
	   }
	   
	   /**
	    * Same encoding as setting files: default-charset bytes as one Base64 line, e.g. "abc"
	    * gives "YWJj".
	    */
	   public String encodeBase64(String input){
		   return Base64.encodeToString(input.getBytes(), Base64.NO_WRAP);
	   }
}
