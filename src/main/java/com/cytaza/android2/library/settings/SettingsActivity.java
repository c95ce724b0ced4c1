package com.cytaza.android2.library.settings;

import android.os.Bundle;

import com.cytaza.android2.R;
import com.cytaza.android2.utils.DpsActivity;

/**
 * The settings screen opened from the drawer. SettingsFragment is a platform PreferenceFragment,
 * so it goes through the platform FragmentManager.
 */
public class SettingsActivity extends DpsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting);

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
