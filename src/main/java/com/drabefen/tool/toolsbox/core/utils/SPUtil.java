/*
 * Keeps one process-wide SPUtil holding the application context and hands out Preferences wrappers
 * over either the default SharedPreferences file or a named file. getInstance must run before
 * getDefaultPreferences or getPreferences, which throw IllegalStateException while the static
 * instance is still null. Each wrapper reads with caller-supplied defaults and writes every change
 * through its own editor, persisted asynchronously by apply.
 */
package com.drabefen.tool.toolsbox.core.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * Easy Android SharedPreferences usage.
 */
public class SPUtil {

  private static SPUtil instance;

  private Context context;

  public SPUtil(Context context) {
    this.context = context;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private SharedPreferences getSharedPreferences(String preferName) {
    // MODE_MULTI_PROCESS makes the framework recheck the file on disk for changes made by other
    // processes; the flag exists only from Honeycomb, hence the annotation and the SDK check in
    // getPreferences.
    return context.getSharedPreferences(preferName, Context.MODE_MULTI_PROCESS);
  }

  /**
   * Creates the shared instance with the application context.
   */
  public static SPUtil getInstance(final Context context) {
    // Locking on the class stops two threads from both seeing null and building two instances;
    // only the first caller's context is ever kept, later contexts are ignored.
    synchronized (SPUtil.class) {
      if (instance == null) {
        // The application context is stored rather than the passed one, so the singleton does not
        // hold on to an Activity.
        instance = new SPUtil(context.getApplicationContext());
      }
    }
    return instance;
  }

  /**
   * @return a new Preferences wrapper that uses the Default Preferences
   */
  public Preferences getDefaultPreferences() {
    // The check is on the static instance, not on this object, so it fails whenever getInstance
    // has never been called.
    if (instance == null) {
      throw new IllegalStateException("call with(context) first");
    }
    if (context == null) {
      throw new IllegalArgumentException("context cannot be null");
    }
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return new Preferences(prefs);
  }

  /**
   * @return a new Preferences wrapper for the named preferences file
   */
  public Preferences getPreferences(String preferName) {
    if (instance == null) {
      throw new IllegalStateException("call with(context) first");
    }
    if (context == null) {
      throw new IllegalArgumentException("context cannot be null");
    }
    SharedPreferences prefs;
    // Multi-process mode is unavailable before Honeycomb, so those versions open the named file in
    // private mode.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      prefs = context.getSharedPreferences(preferName, Context.MODE_PRIVATE);
    } else {
      prefs = getSharedPreferences(preferName);
    }
    return new Preferences(prefs);
  }

  public class Preferences {

    SharedPreferences prefs;

    public Preferences(SharedPreferences sp) {
      this.prefs = sp;
    }

    public void clear2() {
      // apply updates memory at once and writes to disk in the background, so failures are not
      // reported to the caller.
      prefs.edit().clear().apply();
    }

    public boolean contains(String key) {
      return prefs.contains(key);
    }

    public float getFloat(String key, float defaultValue) {
      return prefs.getFloat(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
      return prefs.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
      return prefs.getString(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
      return prefs.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
      return prefs.getBoolean(key, defaultValue);
    }

    public void remove2(String key) {
      prefs.edit().remove(key).apply();
    }

    /**
     * Every put opens a separate editor, so several puts in a row each schedule their own disk
     * write.
     */
    public void putInt2(String key, int value) {
      prefs.edit().putInt(key, value).apply();
    }

    public void putLong2(String key, long value) {
      prefs.edit().putLong(key, value).apply();
    }

    public void putFloat2(String key, float value) {
      prefs.edit().putFloat(key, value).apply();
    }

    public void putString2(String key, String value) {
      prefs.edit().putString(key, value).apply();
    }

    public void putBoolean2(String key, boolean value) {
      prefs.edit().putBoolean(key, value).apply();
    }

  }

}
