/*
 * Implements a PhoneGap plugin that lets the page build a list of strings over several calls and
 * show it as a pick dialog. The item list and the click callback live in instance fields between
 * calls. Items and callback must therefore be set before "show", and "reset" clears both.
 * Unrecognised actions do nothing, and every path except a JSON error returns null.
 */
package com.pelrimex.guitartapp.trial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ListViewPlugin extends Plugin {

    /**
     * Name of a page function that is called with the picked row's index; it stays null until
     * setOnItemClicked is called.
     */
    private String mOnItemClickedCallback;
    private ArrayList<String> mItems = new ArrayList<String>();
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		Log.d("ListViewPlugin","Plugin called with action " + action);
        PluginResult result = null;
        try
        {
			if (action.equals("addItems"))
			{
                JSONArray items = args.getJSONArray(0);
                for (int i=0; i < items.length(); i++)
                {
                    // Items are appended, so repeated addItems calls accumulate and duplicates are
                    // kept.
                    mItems.add(items.getString(i));
                }
			} else
		    if (action.equals("show"))
			{
                // Shows the items as a list on the UI thread; a pick runs the page's callback with
                // the picked index.
                final String[] items = mItems.toArray(new String[mItems.size()]);
                // The array is copied before posting, so later addItems or reset calls don't
                // change a dialog that is already open.
                ctx.runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(ctx).setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // With the callback "onPick", choosing the third row runs
                                // javascript:onPick(2); with no callback set, the pick does
                                // nothing.
                                if (mOnItemClickedCallback != null)
                                    webView.loadUrl("javascript:" + mOnItemClickedCallback + "(" + which + ")");
                            }
                        }).show();
                    }
                });
			} else
			if (action.equals("setOnItemClicked"))
			{
                mOnItemClickedCallback = args.getString(0);
			} else
            if (action.equals("reset"))
            {
                mItems.clear();
                mOnItemClickedCallback = null;
            }
			
        }
        catch (JSONException e)
        {
			Log.d("ListViewPlugin","Got JSON exception: " + e.getMessage());
            // Missing or mistyped arguments land here; this is the only case that returns a
            // non-null result.
            result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
        }
		return result; 
	}
}
