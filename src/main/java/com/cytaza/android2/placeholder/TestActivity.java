/*
 * Builds a debug screen entirely in code, with no layout file: a horizontal row of equal-width tab
 * buttons sits above a container that takes the remaining height. Tapping a tab creates a fresh
 * instance of that tab's fragment class. The new fragment is then swapped into the container
 * through a single support fragment transaction.
 */
package com.cytaza.android2.placeholder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cytaza.android2.R;
import com.cytaza.android2.utils.DpsActivity;

/**
 * Debug screen: a row of tabs over one fragment, the SD card browser, the download test or the
 * test settings. It starts on the SD card browser.
 */
public class TestActivity extends DpsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final LinearLayout tabs = new LinearLayout(this);
        addTab(tabs, R.string.test_tab_sdcard, SdcardBrowserFragment.class);
        addTab(tabs, R.string.test_tab_download, TestDpsDownloadTaskFragment.class);
        addTab(tabs, R.string.test_tab_settings, TestSettingsFragment.class);

        final FrameLayout container = new FrameLayout(this);
        // showFragment replaces by this id, so the container needs it; without it the transaction
        // has no view to put the fragment in.
        container.setId(R.id.test_fragment_container);

        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tabs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 makes the container take all the vertical space that the tab row
        // leaves.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        setContentView(root);

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            showFragment(new SdcardBrowserFragment());
        }
    }

    private void addTab(LinearLayout tabs, int titleId, final Class<? extends Fragment> fragmentClass) {
        final Button tab = new Button(this);
        tab.setText(titleId);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fragment.instantiate builds the fragment by class name through its no-argument
                // constructor, so every tap makes a new fragment, even for the tab already shown.
                showFragment(Fragment.instantiate(TestActivity.this, fragmentClass.getName()));
            }
        });
        // Width 0 with weight 1 gives the three tabs equal shares of the row.
        tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment the container holds; no back stack entry is added, so
        // switching tabs is not undone step by step with Back.
        getSupportFragmentManager().beginTransaction().replace(R.id.test_fragment_container, fragment).commit();
    }
}
