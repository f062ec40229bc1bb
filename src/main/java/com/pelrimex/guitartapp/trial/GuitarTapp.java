/*
 * Runs the app's main activity: a PhoneGap web view that loads a bundled HTML page and talks to it
 * in both directions. onCreate sets up the web view by API level, picks how titles are shown, and
 * adds helper views. It then exposes ClientActionManager to page scripts, starts the resource
 * check and loads the page. Page-facing methods such as setTitleText, scrollDocument and
 * setScrollbarsEnabled may be called off the UI thread, so they post their view work with
 * runOnUiThread. Menu choices go back to the page as raiseEvent calls.
 */
package com.pelrimex.guitartapp.trial;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.phonegap.CallbackServer;
import com.phonegap.DroidGap;

public class GuitarTapp extends DroidGap {

	private String _appUrl = "file:///android_asset/www/new.html";
	/**
	 * Selects how titles are shown: as the action bar subtitle, as the stock window title, or in a
	 * custom TextView placed above the web view.
	 */
	private enum TITLE_STYLE {STOCK_TITLE, ACTION_BAR, CUSTOM_TITLE};
    private TITLE_STYLE _titleStyle = TITLE_STYLE.STOCK_TITLE;
    /**
     * Created by onCreate, which starts the check; setResourcesLoadResult dereferences it
     * unguarded when the status matches LICENSED.
     */
    ResourceManagement _lc=null;
    /**
     * Holds "nc" until a result arrives, then "ok" on success or the failing status string;
     * getResourcesLoadResult reads and may reset it.
     */
    private String _resourcesLoadResult="nc";
    /**
     * Counts the retries started by getResourcesLoadResult; once it reaches 3, no more checks are
     * restarted.
     */
    private int _rt=0;
    private String _titleText = "";
    private TextView _title;
    private int _scrollPixels=0;
    /**
     * Last scrollbar state applied; setScrollbarsEnabled posts UI work only when the requested
     * value differs from this.
     */
    private Boolean _scrollingEnabled=true;
    /**
     * Script run on every scroll change while it is non-null and non-empty.
     */
    private String _scrollJsEventHandler=null;
    private Spinner _dropdown;
    public Spinner getDropDown(){return _dropdown;}
    private ClientActionManager _cam;
    /**
     * Assigned only on API 9 and later, so it stays null on older devices.
     */
    public String _deviceSN;
    public String getDeviceSN(){return _deviceSN;}
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        int currentApiLevel = android.os.Build.VERSION.SDK_INT;        
        if (currentApiLevel >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
        	// Runs before super.onCreate because a window feature has to be requested before the
        	// activity's content is set.
        	Api11.init(this);
        	_titleStyle = TITLE_STYLE.ACTION_BAR;
        }

        super.onCreate(savedInstanceState);
        super.setStringProperty("loadingDialog", "Loading...");
        // init creates appView, which every later step in this method uses.
        super.init();
    	super.setBooleanProperty("loadInWebView", true);
    	super.setIntegerProperty("loadUrlTimeoutValue", 30000);
        // The custom client decides which URLs leave the web view and turns arrow and page keys
        // into page events.
        super.setWebViewClient(appView, new GuitarTappViewClient(this));        
        WebSettings ws = appView.getSettings();
        appView.setVerticalScrollBarEnabled(true);
        appView.setHorizontalScrollBarEnabled(true);
        appView.setVerticalScrollbarOverlay(true);
        appView.setHorizontalScrollbarOverlay(true);
        if (currentApiLevel >= android.os.Build.VERSION_CODES.ECLAIR)
            InitApi5.init(appView);
        // The upper bound limits this to API 7 through 10; API 11 and later uses the action bar
        // path instead.
        if (currentApiLevel >= android.os.Build.VERSION_CODES.ECLAIR_MR1 &&
        		currentApiLevel < android.os.Build.VERSION_CODES.HONEYCOMB)
            InitApi7.init(this, ws);
        // API 8 and later turn plugins on through PluginState; older levels use the boolean setter
        // instead.
        if (currentApiLevel >= android.os.Build.VERSION_CODES.FROYO)
            InitApi8.init(this, ws);
        else
        {
        	ws.setPluginsEnabled(true);
        }
        if (currentApiLevel >= android.os.Build.VERSION_CODES.GINGERBREAD)
            _deviceSN = InitApi9.init();
        
		if (currentApiLevel >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
	        // Returning true consumes long clicks, so the web view's own long-press handling never
	        // runs.
	        appView.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
	        	
	        });
	        appView.setLongClickable(false);
		}
		// Runs the page's scroll handler, while one is set, when the web view scrolls.
		if (currentApiLevel >= android.os.Build.VERSION_CODES.M)
	        appView.setOnScrollChangeListener(new View.OnScrollChangeListener(){
				@Override
				public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
					if (_scrollJsEventHandler!=null && _scrollJsEventHandler.length()>0)
						appView.loadUrl("javascript:" + _scrollJsEventHandler);
				}
	        });
        
        // Builds the custom title bar: it is inserted at index 0 of the web view's parent and
        // stays hidden until setTitleText gives it text. Touching it scrolls the page back to the
        // top.
        if (_titleStyle == TITLE_STYLE.CUSTOM_TITLE)
        {
        	_title = new TextView(this);
        	_title.setText("GuitarTapp");
        	_title.setPadding(6,4,6,4);
        	_title.setTextSize(18);
        	_title.setTextColor(Color.WHITE);
        	_title.setShadowLayer(3, 0, 0.25f, Color.argb(187,0,0,0));
        	_title.setBackgroundResource(R.drawable.black_white_gradient);
        	_title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        	_title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        	_title.setVisibility(View.GONE);
        	((LinearLayout) appView.getParent()).addView(_title, 0);
        	_title.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					appView.scrollTo(0,0);
					return true;
				}
        	});
        }
        // Adds a hidden, zero-size spinner that other code reaches through getDropDown. It is also
        // inserted at index 0, so it ends up above a custom title when both exist.
        _dropdown = new Spinner(this);
        _dropdown.setVisibility(View.INVISIBLE);
        _dropdown.setLayoutParams(new ViewGroup.LayoutParams(0,0));
    	((LinearLayout) appView.getParent()).addView(_dropdown, 0);
    	// Page scripts reach this object as "ClientActionManager"; onPrepareOptionsMenu also asks
    	// it which view is active.
    	_cam = new ClientActionManager(this,this.appView);
    	appView.addJavascriptInterface(_cam, "ClientActionManager");
    	// The check is started before the page loads; its outcome arrives through
    	// setResourcesLoadResult.
    	_lc = new ResourceManagement(this);
    	_lc.checkResourceUpdates();
        // Only this 60-second value is in force for loads, because it replaces the earlier
        // 30-second value before loadUrl runs.
        super.setIntegerProperty("loadUrlTimeoutValue", 60000);
        super.loadUrl(_appUrl);
    }
    
    /**
     * Returns the current result, and on a retryable one ("[…" or "retry", case-insensitive) also
     * restarts the check, so the caller still sees the old value. For example, with "[x]" and _rt
     * at 0, it returns "[x]", resets the field to "nc" and sets _rt to 1. After three retries the
     * value is returned unchanged.
     */
    public String getResourcesLoadResult()
    {
    	String result = _resourcesLoadResult;
    	if (_resourcesLoadResult.startsWith("[")||_resourcesLoadResult.equalsIgnoreCase("retry"))
    		 if (_lc!=null && _rt<3)
    		 {
    			_resourcesLoadResult="nc";
    			_lc.checkResourceUpdates();
    			_rt++;
    		 }
    	return result;
    }
    /**
     * Stores "ok" on success, or else the raw status. When the status matches the LICENSED string,
     * the checker is released and nulled, and after that getResourcesLoadResult can no longer
     * restart a check.
     */
    public void setResourcesLoadResult(String status, Boolean success)
    {
    	if (success)
    		_resourcesLoadResult="ok";
    	else
    		_resourcesLoadResult=status;
    	if (status.equalsIgnoreCase(this.getString(R.string.LICENSED))) {_lc.onDestroy();_lc=null;}
    }
	@Override
    public void onDestroy()
    {
		super.onDestroy();
		// Releases the checker only if setResourcesLoadResult has not already done so.
		if (_lc!=null)
		{
			_lc.onDestroy();
			_lc=null;
		}
    }
    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl)
    {
    	// Only failures of the main page URL show a dialog; errors on any other URL are ignored
    	// here.
    	if(failingUrl.equals(this._appUrl))
    	{
    		this.displayError("Unexpected error " + errorCode, 
    				"Unexpected error [" + description + "] Please report this error to help@music-tools.example and tell us how you got here!", 
    				"OK", true);
    	}	
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Arrow and page keys are reported as handled so the activity's default handling skips
        // them; GuitarTappViewClient forwards them to the page instead.
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_PAGE_DOWN:
        case KeyEvent.KEYCODE_PAGE_UP:
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Stores the text, then applies it on the UI thread. The runnable reads the field when it
     * runs, so after two quick calls both runnables apply the later text. Null or empty text
     * resets the title: it clears the subtitle, restores the app name, or hides the custom title.
     */
    public void setTitleText(String title)
    {
    	_titleText=title;
    	this.runOnUiThread(new Runnable()
    	{
    		@Override
    		public void run() {
    	    	if (_titleText!=null && _titleText.length()!=0)
    	    	{
    	    		if (_titleStyle == TITLE_STYLE.ACTION_BAR)
    	    			Api11.setSubtitle(_titleText);
    	    		else
    	    		if (_titleStyle == TITLE_STYLE.STOCK_TITLE)
    	    			GuitarTapp.this.setTitle(_titleText);
    	    		else
    	    		{
    	    	    	_title.setText(_titleText);
    	    	    	_title.setVisibility(View.VISIBLE);
    	    		}
    	    	}
    	    	else
    	    	{
    	    		if (_titleStyle == TITLE_STYLE.ACTION_BAR)
    	    			Api11.setSubtitle(null);
    	    		else
    	    			if (_titleStyle == TITLE_STYLE.STOCK_TITLE)
    	    				GuitarTapp.this.setTitle(R.string.app_name);    	    			
    	    			else
    	    				_title.setVisibility(View.GONE);
    	    	}
    		}
    	});
    }
    
    public String getTitleText()
    {
    	return _titleText;
    }
    /**
     * Scrolls the web view vertically by pixels on the UI thread; for example, 100 moves the view
     * down to show content further down the page.
     */
    public void scrollDocument(final int pixels, int ms)
    {
    	_scrollPixels=pixels;
    	this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				appView.scrollBy(0,pixels);
			}});
    }

    public void setScrollbarsEnabled(Boolean enabled)
    {
    	if (enabled != _scrollingEnabled)
    	{
    		_scrollingEnabled = enabled;
    		this.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Log.d("GuitarTapp", "Scrolling " + (_scrollingEnabled?"enabled":"disabled"));
					appView.setVerticalScrollBarEnabled(_scrollingEnabled);
					appView.setHorizontalScrollBarEnabled(_scrollingEnabled);
				}    			
    		});
    	}
    }

    /**
     * Null or an empty string turns off the scroll callback in onCreate.
     */
    public void setScrollJsEventHandler(String javascript)
    {
    	_scrollJsEventHandler=javascript;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Every menu action runs a javascript: URL, so JavaScript is switched back on before the
    	// menu appears.
    	if (!this.appView.getSettings().getJavaScriptEnabled())
    		this.appView.getSettings().setJavaScriptEnabled(true);
    	String currentView = _cam.getActiveView();
    	// On "tabView" only the tab group shows. Elsewhere the main group shows, and each clear
    	// item appears only on its own view.
    	if (currentView.equals("tabView")) {
    		menu.setGroupVisible(R.id.group_main, false);
    		menu.setGroupVisible(R.id.group_tab, true);
    	} else {
    		menu.setGroupVisible(R.id.group_main, true);
    		menu.setGroupVisible(R.id.group_tab, false);
    		menu.findItem(R.id.clear_history).setVisible(currentView.equals("historyView"));
    		menu.findItem(R.id.clear_favorites).setVisible(currentView.equals("favoritesView"));
    	}
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item raises a '845menu' event on the page's window with its own name.
        // android.R.id.home is the action bar home tap and shares the menu's home handling;
        // unknown ids go to the superclass.
        switch (item.getItemId()) {
        case android.R.id.home:        
        case R.id.home:
            this.appView.loadUrl("javascript:raiseEvent('845menu','window','home')");
            return true;
        case R.id.favorites:
        	this.appView.loadUrl("javascript:raiseEvent('845menu','window','favorites')");
            return true;
        case R.id.history:
            this.appView.loadUrl("javascript:raiseEvent('845menu','window','history')");
        	return true;
        case R.id.about:
            this.appView.loadUrl("javascript:raiseEvent('845menu','window','about')");
        	return true;
        case R.id.help:
            this.appView.loadUrl("javascript:raiseEvent('845menu','window','help')");
            return true;
        case R.id.clear_history:
            this.appView.loadUrl("javascript:raiseEvent('845menu','window','history_clear')");
            return true;
        case R.id.clear_favorites:
            this.appView.loadUrl("javascript:raiseEvent('845menu','window','favorites_clear')");
            return true;
        case R.id.settings:
        case R.id.settings2:
            this.appView.loadUrl("javascript:raiseEvent('845menu','window','settings')");
        	return true;
        case R.id.add_to_favorites:
            this.appView.loadUrl("javascript:raiseEvent('845menu','window','favorites_add')");
            return true;
        case R.id.edit_tab:
            this.appView.loadUrl("javascript:raiseEvent('845menu','window','editTab')");
            return true;
        case R.id.transpose:
            this.appView.loadUrl("javascript:raiseEvent('845menu','window','transpose')");
            return true;
        case R.id.show_chords:
            this.appView.loadUrl("javascript:raiseEvent('845menu','window','showOrHideChords')");
            return true;
        case R.id.convert_to_chord_pro:
            this.appView.loadUrl("javascript:raiseEvent('845menu','window','convertChordPro')");
            return true;
        case R.id.rate_tab:
            this.appView.loadUrl("javascript:raiseEvent('845menu','window','rateTab')");
            return true;
        case R.id.find_mp3:
            this.appView.loadUrl("javascript:raiseEvent('845menu','window','findMp3')");
            return true;
        case R.id.metronome:
            this.appView.loadUrl("javascript:raiseEvent('845menu','window','startMetronome')");
            return true;
        case R.id.find_on_youtube:
            this.appView.loadUrl("javascript:raiseEvent('845menu','window','findOnYoutube')");
            return true;
        case R.id.find_other_songs:
            this.appView.loadUrl("javascript:raiseEvent('845menu','window','findOtherSongs')");
            return true;
        case R.id.find_other_versions:
            this.appView.loadUrl("javascript:raiseEvent('845menu','window','findOtherVersions')");
            return true;
        case R.id.send_to_email:
            this.appView.loadUrl("javascript:raiseEvent('845menu','window','emailTab')");
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }







	/**
	 * A CallbackServer whose sendJavascript only logs the statement and sends nothing.
	 */
	public class FakeTempCallBackServer extends CallbackServer
    {
    	@Override
    	public void sendJavascript(String statement)
    	{
    		Log.v("GuitarTapp", "FakeTempCallBackServer.sendJavascript saved the day: " + statement);
    	}
    }

}
