package de.PelbeRen.WordDeck;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings in the default shared preferences: pref_key_sounds and pref_key_tutorial.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
