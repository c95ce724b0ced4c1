package com.cytaza.android2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cytaza.android2.utils.DpsActivity;
import com.cytaza.android2.webview.InAppBrowserFragment;

/**
 * Fragment holder to show browser in full screen.
 *
 */
public class InAppBrowserActivity extends DpsActivity {

    private Fragment _fragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before addFragment, which places the fragment into the
        // inappweb_fragment container from this layout.
        setContentView(R.layout.inappwebview_dialog);

        if (savedInstanceState == null) {
            addFragment();
        } else {
            // The key must match the tag used in addFragment and onSaveInstanceState.
            _fragment = getSupportFragmentManager().getFragment(savedInstanceState, "browser_fragment");
            // Null when nothing was stored under the key, so a fresh fragment is created instead.
            if (_fragment == null) {
                addFragment();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /*
     * Create new fragment and add it
     */
    private void addFragment(){
        // Get a handle to the fragment manager so we can create/add our fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        // create a transaction so we can insert the new fragment
        FragmentTransaction fts = fragmentManager.beginTransaction();

        // create new fragment object
        _fragment = new InAppBrowserFragment();
        // mark this fragment to be retained over orientation changes
        _fragment.setRetainInstance(true);

        fts.add(R.id.inappweb_fragment, _fragment, "browser_fragment");
        // The commit is asynchronous, so the fragment is not attached when onCreate returns.
        fts.commit();
    }

    /**
     * Handles the case where the Activity is destroyed, we need to retain the state of the fragment
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Guarded because putFragment needs a fragment that is held by this manager.
        if (_fragment != null){
            getSupportFragmentManager().putFragment(outState, "browser_fragment", _fragment);
        }

    }

}
