/*
 * Wraps the Config.SHARED_PREF_DATA_SAVE preferences file to hold the first-launch flag.
 * setFirstTimeLaunch stores it asynchronously through apply, and isFirstTimeLaunch reads it,
 * returning true until a value has been written.
 */
package com.lordadex.Classes;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Context context;


    public PrefManager(Context context) {
        this.context = context;

        sharedPreferences = context.getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, Context.MODE_PRIVATE);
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
