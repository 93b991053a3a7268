/*
 * Shows the settings XML preferences untitled; the window feature is requested before
 * super.onCreate because it must precede any content.
 */
package com.jaltevel.shortlitfree;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
