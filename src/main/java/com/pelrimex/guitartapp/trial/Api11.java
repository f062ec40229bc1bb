/*
 * Caches the activity's action bar in a static field. init must run first, before content is set,
 * because it requests the action bar window feature. The other methods all dereference that cached
 * bar.
 */
package com.pelrimex.guitartapp.trial;

import android.app.ActionBar;
import android.view.Window;

public class Api11 {
	private static ActionBar _actionBar=null;
	
	public static void init(GuitarTapp app){
		app.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		_actionBar=app.getActionBar();

	}
	public static void setSubtitle(String subtitle){
		_actionBar.setSubtitle(subtitle);
	}
	public static void hideActionBar(){
		_actionBar.hide();
	}
	public static void showActionBar(){
		_actionBar.show();
	}
	public static void showLogo(boolean show){
		_actionBar.setDisplayShowHomeEnabled(show);
	}
}
