/*
 * Keeps each module's user name and password in a private SharedPreferences file, keyed by module
 * id, so they outlive restarts and tests can preset them before a screen opens.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModule;

/** The user name and password kept for each forum module; null removes them. */
public class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumModule module) {
		// Keys are prefix plus id, so module 0 uses "userName.0"; a key never set gives null.
		return preferences.getString("userName." + module.id, null);
	}

	public String getPassword(ForumModule module) {
		return preferences.getString("password." + module.id, null);
	}

	public void setUserName(ForumModule module, String value) {
		// apply writes to disk later, but the next get already sees the new value.
		preferences.edit().putString("userName." + module.id, value).apply();
	}

	public void setPassword(ForumModule module, String value) {
		preferences.edit().putString("password." + module.id, value).apply();
	}
}
