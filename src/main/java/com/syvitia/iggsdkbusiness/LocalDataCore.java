/*
 * Wraps one private SharedPreferences file, named by fileBaseName, with typed read and write
 * calls. Each write uses commit, so the value is saved synchronously before the call returns.
 * Reads return 0, 0, false or an empty string for a missing key. Use keyExists to tell a missing
 * key from a stored default.
 */
package com.syvitia.iggsdkbusiness;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class LocalDataCore {
	private static final String TAG = "LocalStorage";
	private final Context context;
	private final String fileBaseName;
	private final SharedPreferences preferences;

	public LocalDataCore(Context context, String fileBaseName) {
		this.context = context;
		this.fileBaseName = fileBaseName;
		preferences = this.context.getSharedPreferences(this.fileBaseName,
				Context.MODE_PRIVATE);
	}
	
	public boolean keyExists(String k){
		return preferences.contains(k);
	}
	public Map<String, ?> getAll(){
		return preferences.getAll();
	}
	public Integer readInt(String k){
		return preferences.getInt(k, 0);
	}
	public void writeInt(String k, Integer v){
		preferences.edit().putInt(k, v).commit();
	}
	public void writeLong(String k, Long v){
		preferences.edit().putLong(k, v).commit();
	}
	public Long readLong(String k){
		return preferences.getLong(k, 0);
	}
	public boolean readBoolean(String k){
		return preferences.getBoolean(k, false);
	}
	public void writeBoolean(String k, boolean v){
		preferences.edit().putBoolean(k, v).commit();
	}
	
	public void writeString(String k, String v){
		preferences.edit().putString(k, v).commit();
	}
	public String readString(String k){
		return preferences.getString(k, "");
	}
}
