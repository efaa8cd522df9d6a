/*
 * Wraps the app's private preferences file to remember whether the app has been launched before:
 * the constructor opens the file and one editor, setFirstTimeLaunch writes the flag asynchronously
 * with apply, and isFirstTimeLaunch reads it back, defaulting to true.
 */
package com.cyvelio.Classes;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
  SharedPreferences sharedPreferences;
  SharedPreferences.Editor editor;// for changes
  Context context;

  public PrefManager(Context context) {
    this.context = context;
    sharedPreferences = this.context.getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, Context.MODE_PRIVATE);
    editor = sharedPreferences.edit();
  }

  public void setFirstTimeLaunch(boolean isFirstTime) {
    editor.putBoolean(Config.IS_FIRST_TIME_LAUNCH, isFirstTime);
    editor.apply();
  }

  public boolean isFirstTimeLaunch() {
    return sharedPreferences.getBoolean(Config.IS_FIRST_TIME_LAUNCH, true);
  }
}
