/*
 * Application object that reads the settings from assets once at start-up and builds the shared
 * ForumStore and CredentialStore from them; screens reach all three through its public fields. Its
 * startActivity adds the new-task flag, so screens can be launched from this non-activity context.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumStore;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class ApplicationContext extends Application {
	public Configuration configuration;
	public ForumStore forumStore;
	public CredentialStore credentialStore;

	@Override
	public void onCreate() {
		super.onCreate();
		try (Reader reader = new InputStreamReader(getAssets().open("configuration.json"), StandardCharsets.UTF_8)) {
			// For an empty file Gson gives null, which then fails on the forumUrl read below.
			configuration = new Gson().fromJson(reader, Configuration.class);
		} catch (IOException ex) {
			// Without settings nothing can work, so start-up fails here rather than leaving
			// configuration null.
			throw new IllegalStateException("assets/configuration.json can't be read", ex);
		}
		forumStore = new ForumStore(configuration.forumUrl);
		credentialStore = new CredentialStore(this);
	}

	/** Screens are started from this context, outside any activity, so each one gets a new task. */
	@Override
	public void startActivity(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		super.startActivity(intent);
	}
}
