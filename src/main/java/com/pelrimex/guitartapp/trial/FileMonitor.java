package com.pelrimex.guitartapp.trial;

import android.os.FileObserver;
import android.util.Log;
import android.webkit.WebView;

public class FileMonitor extends FileObserver {
	private WebView _appView = null;
	private volatile String _jsCallback = null;
	public FileMonitor(String path, WebView appView, String jsCallback){
		// Only MODIFY events are requested, so onEvent sees no creates or deletes.
		super(path,FileObserver.MODIFY);
		_appView=appView;
		_jsCallback=jsCallback;
	}
	@Override
	public void stopWatching(){
		// Clearing the callback first means an event that comes after finds it null and runs no
		// script.
		_jsCallback=null;
		super.stopWatching();
	}
	   public void onEvent(int event, String path) {
		   Log.d("FileMonitor", "onEvent("+event+",\""+path+"\") called");
		    // Runs the callback only while one is set and non-empty; events arriving after
		    // stopWatching are ignored.
		    final String jsCallback = _jsCallback;
		    if (event==FileObserver.MODIFY && jsCallback!=null && jsCallback.length()>0) {
		    	// Events come on the observer's thread; the web view is used on the UI thread only.
		    	_appView.post(new Runnable() {
		    		public void run() {
		    			_appView.loadUrl("javascript:" + jsCallback);
		    		}
		    	});
		    }
		}
}
