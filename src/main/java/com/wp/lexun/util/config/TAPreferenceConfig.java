/*
 * A single shared config backed by the private SharedPreferences file "lexun_config".
 * getPreferenceConfig keys the instance on the application context and rebuilds it when that
 * context differs. Reads and writes go straight to the preferences.
 */
package com.wp.lexun.util.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 基于 SharedPreferences 的配置，保存 AccessToken、RealName、SchoolName
 */
public class TAPreferenceConfig implements TAIConfig {
	private static TAPreferenceConfig instance;
	private final Context context;
	private final SharedPreferences preferences;

	private TAPreferenceConfig(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences("lexun_config",
				Context.MODE_PRIVATE);
	}

	public static synchronized TAPreferenceConfig getPreferenceConfig(Context context) {
		// Holding the application context rather than the caller keeps no activity referenced by
		// the static instance.
		Context application = context.getApplicationContext();
		// The contexts are compared by identity.
		if (instance == null || instance.context != application) {
			instance = new TAPreferenceConfig(application);
		}
		return instance;
	}

	@Override
	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	@Override
	public void setString(String key, String value) {
		// commit() writes synchronously, so a value stored just before another activity starts is
		// already readable there.
		preferences.edit().putString(key, value).commit();
	}
}
