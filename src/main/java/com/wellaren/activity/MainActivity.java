/*
 * Entry screen: on first creation it colours the action bar from the loaded configuration and
 * hosts one account fragment in the content area, passing on the module id from its own intent.
 * refreshNavigation replaces that fragment with a new one. On a restore the framework brings back
 * the saved fragment itself, which is why onCreate builds one only when savedInstanceState is
 * null.
 */
package com.wellaren.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The start: shows the account screen of the module named by ARG_MODULE_ID (0 when absent). */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast holds only while ApplicationContext is the app's Application class; its
		// onCreate has filled configuration before any activity is created.
		ApplicationContext app = (ApplicationContext) getApplication();
		// Color.parseColor throws IllegalArgumentException for a string it can't read, so a bad
		// ActionBarBgColor stops the activity here.
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(app.configuration.theme.ActionBarBgColor)));
		if (savedInstanceState == null) {
			refreshNavigation();
		}
	}

	/** Puts up a new account screen, so that it shows the current state. */
	public void refreshNavigation() {
		FragmentManager manager = getFragmentManager();
		Fragment old = manager.findFragmentById(android.R.id.content);
		// The old screen goes first: the new one looks its cards up by id in the activity.
		if (old != null) {
			// Unlike commit, commitNow finishes before the add below is queued, so the two screens
			// are never in the content area together.
			manager.beginTransaction().remove(old).commitNow();
		}
		Bundle args = new Bundle();
		// A missing extra gives module 0, the id the tests expect on every started screen.
		args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
		Fragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		manager.beginTransaction().add(android.R.id.content, fragment).commit();
	}
}
