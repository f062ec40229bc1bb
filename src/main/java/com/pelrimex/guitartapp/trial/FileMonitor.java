package com.pelrimex.guitartapp.trial;

import android.os.FileObserver;
import android.util.Log;
import android.webkit.WebView;

public class FileMonitor extends FileObserver {
	private WebView _appView = null;
	private String _jsCallback = null;
	public FileMonitor(String path, WebView appView, String jsCallback){
		// Only MODIFY events are requested, so onEvent sees no creates or deletes.
		super(path,FileObserver.MODIFY);
		_appView=appView;
		_jsCallback=jsCallback;
	}
	@Override
	public void stopWatching(){
		// Clearing the callback first means an event already in flight finds it null and runs no
		// script.
		_jsCallback=null;
		super.stopWatching();
	}
	   public void onEvent(int event, String path) {
		   Log.d("FileMonitor", "onEvent("+event+",\""+path+"\") called");
		    // Runs the callback only while one is set and non-empty; events arriving after
		    // stopWatching are ignored.
		    if (event==FileObserver.MODIFY && _jsCallback!=null && _jsCallback.length()>0) {
		    	_appView.loadUrl("javascript:" + _jsCallback);
		    }
		}
}
