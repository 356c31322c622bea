/*
 * Wraps the private "settings" SharedPreferences file. Forum keys append the account's moduleId to
 * a fixed prefix, so each module keeps its own credential pair.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumAccountState;

/**
 * The user's stored settings and forum credentials, the credentials kept per forum module.
 */
public final class PreferenceManager {

	private final SharedPreferences preferences;

	public PreferenceManager(Context context) {
		preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public boolean isWifiOnlyDownload() {
		return preferences.getBoolean("wifi_only_download", false);
	}

	public String getForumUserName(ForumAccountState account) {
		// Null until a user name has been stored for this module, for example under
		// forum_user_name_5 for module 5.
		return preferences.getString("forum_user_name_" + account.moduleId, null);
	}

	public String getForumPassword(ForumAccountState account) {
		return preferences.getString("forum_password_" + account.moduleId, null);
	}

	public void setForumUserName(ForumAccountState account, String userName) {
		// apply() updates memory at once and writes to disk in the background, so a read straight
		// after already sees the new value.
		preferences.edit().putString("forum_user_name_" + account.moduleId, userName).apply();
	}

	public void setForumPassword(ForumAccountState account, String password) {
		preferences.edit().putString("forum_password_" + account.moduleId, password).apply();
	}
}
