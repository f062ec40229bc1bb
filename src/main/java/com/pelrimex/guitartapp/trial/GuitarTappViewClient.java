/*
 * Controls the web view's navigation and key handling. It passes only mailto: URLs to the parent
 * client's handling and lets the web view load every other URL itself. Arrow and page keys become
 * raiseEvent calls on the page.
 */
package com.pelrimex.guitartapp.trial;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.phonegap.CordovaWebViewClient;

public class GuitarTappViewClient extends CordovaWebViewClient
{
	private GuitarTapp _gap = null;
	public GuitarTappViewClient(GuitarTapp ctx)
	{
		super(ctx);
		_gap = ctx;
	}
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
    	// False tells the web view to load the URL itself; only mailto: URLs reach the parent's
    	// handling.
    	boolean ret = false;
    	if (url.startsWith("mailto:"))
    		ret = super.shouldOverrideUrlLoading(view, url);
    	return ret;
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // Forward arrow and page keys to the page as JavaScript key events
        boolean down = (event.getAction() == KeyEvent.ACTION_DOWN);
        String key;
        int keyCode;        
        // Codes follow the browser keyCode values, e.g. Left 37, Up 38, PageUp 33.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            	key = "Left";
            	keyCode = 37;
            	break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            	key = "Right";
            	keyCode = 39;
            	break;
            case KeyEvent.KEYCODE_DPAD_UP:
            	key = "Up";
            	keyCode = 38;
            	break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            	key = "Down";
            	keyCode = 40;
            	break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
            	key = "PageDown";
            	keyCode = 34;
            	break;            	
            case KeyEvent.KEYCODE_PAGE_UP:
            	key = "PageUp";
            	keyCode = 33;
            	break;
        default:
            // Any other key goes back to the web view's normal handling.
            return false;
        }
        // Both key down and key up are forwarded; for example, pressing Up runs
        // raiseEvent('androidkeydown','document', {key:'Up', keyCode:38}).
        String jsCode = "javascript:raiseEvent('android" + (down?"keydown":"keyup") + "','document', {key:'" + key + "', keyCode:" +
        	keyCode + "});";
        view.loadUrl(jsCode);
        return true;
    }
}
