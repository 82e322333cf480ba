package meltera.rt;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store kept in the app's SharedPreferences file of the given name. Missing keys read as
 * "", 0 or 0f; every write is saved before it returns.
 */
public class IFile {

	private SharedPreferences prefs;

	public IFile(String name) {
		prefs = IVal.context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String readString(String key) {
		return prefs.getString(key, "");
	}

	public int readInt(String key) {
		return prefs.getInt(key, 0);
	}

	public long readLong(String key) {
		return prefs.getLong(key, 0);
	}

	public float realFloat(String key) {
		return prefs.getFloat(key, 0f);
	}

	public void writerString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void writeInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void writeLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public void writeFloat(String key, float value) {
		prefs.edit().putFloat(key, value).commit();
	}
}
