/*
 * Builds the Preflight main screen: a toolbar with a drawer toggle, a side drawer list fed by
 * three title/URI options, and a content area showing PreflightProjectsFragment. Injected
 * PreferencesService state drives navigation: onCreate jumps to the collection screen when a saved
 * publication exists, and onRestart clears the saved publication and orientation. onResume sends
 * an unauthenticated user to the login screen after detaching the drawer adapter. Fields set in
 * onCreate are used by the later lifecycle callbacks, so onCreate must run first.
 */
package com.cytaza.android2.preflightview;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.DpsActivity;
import com.cytaza.android2.utils.PreferencesService;
import com.cytaza.android2.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Activity that holds PreflightFragments (navigation: left sidebar).
 *
 */
public class PreflightDrawerActivity extends DpsActivity {

    private DrawerLayout _drawerLayout;
    private RecyclerView _drawerList;
    private Toolbar _toolbar;
    private ActionBarDrawerToggle _drawerToggle;
    private List<Pair<String, Uri>> _drawerOptions;
    private PreflightDrawerAdapter _drawerAdapter;
    private TextView _title;
    @Inject
    PreferencesService _preferencesService;
    @Inject
    DeviceUtils _deviceUtils;


    public PreflightDrawerActivity() {
        super();
        // Injection runs in the constructor, so _preferencesService and _deviceUtils are set
        // before onCreate reads them.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preflight_drawer);


        _drawerLayout = (DrawerLayout) findViewById(R.id.mczf_drawer_layout);
        _drawerList = (RecyclerView) findViewById(R.id.mczf_drawer_list);

        // Order matters: the adapter shows these as rows 1 to 3, between the header at row 0 and
        // the sign-out row after them.
        _drawerOptions = new ArrayList<>();
        _drawerOptions.add(new Pair<>(getResources().getString(R.string.preflad_option_guide),
                UriUtils.stringToAndroidUri(getResources().getString(R.string.preflad_option_guide_uri))));
        _drawerOptions.add(new Pair<>(getResources().getString(R.string.preflad_option_feedback),
                UriUtils.stringToAndroidUri(getResources().getString(R.string.preflad_option_feedback_uri))));
        _drawerOptions.add(new Pair<>(getResources().getString(R.string.preflad_option_faq),
                UriUtils.stringToAndroidUri(getResources().getString(R.string.preflad_option_faq_uri))));

        _drawerList.setHasFixedSize(true);
        _drawerList.setLayoutManager(new LinearLayoutManager(this));

        _drawerAdapter = new PreflightDrawerAdapter(_drawerOptions, this);
        _drawerList.setAdapter(_drawerAdapter);

        _toolbar = (Toolbar) findViewById(R.id.mczf_toolbar);
        setSupportActionBar(_toolbar);

        // getSupportActionBar is non-null only after setSupportActionBar above; the title is shown
        // through the custom TextView instead of the action bar's own title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        _title = (TextView)findViewById(R.id.preflightdrawer_toolbar_title);
        _title.setText(R.string.preflad_app_title);

        // Binding the toggle to the toolbar makes the navigation icon open and close the drawer;
        // the two strings describe the open and closed states for accessibility.
        _drawerToggle = new ActionBarDrawerToggle(
                this, _drawerLayout, _toolbar, R.string.preflad_drawer_open, R.string.preflad_drawer_close);

        _drawerToggle.setDrawerIndicatorEnabled(true);

        // Registering the toggle as the listener lets it move its indicator as the drawer slides.
        _drawerLayout.setDrawerListener(_drawerToggle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        PreflightProjectsFragment preflightProjectsFragment = new PreflightProjectsFragment();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fixed tag and replace put a single projects fragment in the content container each
        // time onCreate runs.
        transaction.replace(R.id.preflightdrawer_content, preflightProjectsFragment, "projects_fragment_tag");
        transaction.commit();

        // Go to CollectionActivity if we need to restore state
        if (_preferencesService.getString("PreflightPublication") != null) {
            // Any non-null saved publication triggers the jump, even an empty string; onRestart
            // clears this key so a later return does not jump again.
            PreflightNavigator.goToCollectionActivity(this);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (!AdobeAuthManager.sharedAuthManager().isAuthenticated()) {
            // Detaching the adapter stops the drawer from binding its header, which reads the user
            // profile from the auth manager.
            _drawerList.setAdapter(null);
            PreflightNavigator.goToLoginActivity(this);
        }
        // This refreshes rows such as the profile header; when the adapter was just detached
        // above, the call no longer updates the list.
        _drawerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Reset publication and orientation when coming into view again to avoid restoring the wrong state
        _preferencesService.setString("PreflightOrientation", null);
        _preferencesService.setString("PreflightPublication", null);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle's indicator in line with the drawer's open or closed state after
        // onCreate's restore has finished.
        _drawerToggle.syncState();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        _drawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does it leave the
        // activity.
        if (_drawerLayout.isDrawerOpen(_drawerList)) {
            _drawerLayout.closeDrawer(_drawerList);
        } else {
            super.onBackPressed();
        }
    }

}
