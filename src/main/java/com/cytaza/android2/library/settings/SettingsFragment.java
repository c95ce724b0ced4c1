/*
 * Builds the settings screen from an XML preference resource, then prunes and wires it according
 * to the injected services. The constructor fills every injected field from the application graph,
 * so the services are ready when onCreate runs. onCreate looks up preferences by key, attaches
 * click and change listeners, fills the version and build summaries, and removes entries that
 * should not show. onActivityCreated calls refreshUi to describe the selected storage location,
 * and a tap on the storage preference opens a StorageSelectorFragment dialog. The preference
 * fields set in onCreate are shared by these later callbacks.
 */
package com.cytaza.android2.library.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.google.common.base.Strings;
import com.cytaza.android2.R;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.analytics.AnalyticsTracker;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.BackdoorUtils;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.StorageLocation;
import com.cytaza.android2.utils.StorageUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Provides the preference activity with all the settings available for this app
 *
 */
public class SettingsFragment
    extends PreferenceFragment
{
    @Inject
    SettingsService _settingsService;
    @Inject
    StorageUtils _storageUtils;
    @Inject
    FileUtils _fileUtils;
    @Inject
    BackdoorUtils _backdoorUtils;
    @Inject
    AnalyticsTracker _analyticsTracker;
    @Inject
    DeviceUtils _deviceUtils;

    private PreferenceScreen _mainPreferenceScreen = null;

    /* General section */
    private PreferenceGroup _generalPreferenceGroup = null;
    private Preference _analyticsEnabledPreference = null;
    private Preference _meteredDownloadPreference = null;
    private Preference _storageLocationPreference = null;
    private Preference _privacyPolicyPreference = null;

    /* Backdoor options */
    private ListPreference _publicationIdListPreference = null;
    private ListPreference _endPointsListPreference = null;

    /* About section */
    private PreferenceGroup _aboutPreferenceGroup = null;
    private Preference _versionPreference = null;
    private Preference _buildPreference = null;

    private final Signal.Handler<Void> _storageChangedHandler
        = new Signal.Handler<Void>()
    {
        @Override
        public void onDispatch(Void data)
        {
            refreshUi();
        }
    };

    public SettingsFragment()
    {
        MainApplication.getApplication().getApplicationGraph().inject(SettingsFragment.this);
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings_preferences);
        // Called right after the preferences are inflated and before any of them are looked up.
        _backdoorUtils.loadBackdoorFile();

        // Each key comes from string resources and must match a key in settings_preferences. A
        // mismatch makes findPreference return null, and the calls made on these fields below
        // would then throw NullPointerException.
        _mainPreferenceScreen = (PreferenceScreen) findPreference(getResources().getString(R.string.pref_key_main_screen));

        /* General section */
        _generalPreferenceGroup = (PreferenceGroup) findPreference(getResources().getString(R.string.pref_key_general));
        _meteredDownloadPreference = findPreference(getResources().getString(R.string.pref_key_metered_download));
        _analyticsEnabledPreference = findPreference(getResources().getString(R.string.pref_key_analytics));
        _storageLocationPreference = findPreference(getResources().getString(R.string.pref_key_storage_location));
        _privacyPolicyPreference = findPreference(getResources().getString(R.string.pref_key_privacy_policy));

        /* About section */
        _aboutPreferenceGroup = (PreferenceGroup) findPreference(getResources().getString(R.string.pref_key_about));
        _versionPreference = findPreference(getResources().getString(R.string.pref_key_version));
        _buildPreference = findPreference(getResources().getString(R.string.pref_key_build));

        // The privacy policy entry is kept only when the setting holds a non-empty URL. A null or
        // empty value removes the entry, so a tap can never try to open a blank link.
        if( Strings.isNullOrEmpty(_settingsService.getString("PrivacyPolicyUrl") ) )
        {
            _generalPreferenceGroup.removePreference(_privacyPolicyPreference);
        }
        else
        {
            _privacyPolicyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick( final Preference preference )
                {
                    // The URL is read again at click time instead of being captured, so the click
                    // uses whatever the settings service returns at that moment. The click is
                    // tracked before the browser activity starts, and returning true marks the
                    // click as handled.
                    final Uri privacyPolicyUri = Uri.parse(_settingsService.getString("PrivacyPolicyUrl"));
                    final Intent intent = new Intent(Intent.ACTION_VIEW, privacyPolicyUri);
                    _analyticsTracker.trackURLClick(privacyPolicyUri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER, null);
                    startActivity(intent);
                    return true;
                }
            });
        }

        // In preview mode the analytics toggle is removed. Otherwise the checkbox is set to the
        // tracker's current opt-in state before the listener is attached, so this initial set does
        // not reach setPrivacyStatus.
        if (_settingsService.isPreview())
        {
            _generalPreferenceGroup.removePreference(_analyticsEnabledPreference);
        }
        else
        {
            // This cast requires the analytics entry in the XML to be a CheckBoxPreference; any
            // other type throws ClassCastException.
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) _analyticsEnabledPreference;
            checkBoxPreference.setChecked(_analyticsTracker.isOptedIn());
            _analyticsEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange( Preference preference, Object newValue )
                {
                    // Only Boolean values are passed to the tracker. Returning true in every case
                    // lets the checkbox keep its new state.
                    if (newValue instanceof Boolean)
                    {
                        _analyticsTracker.setPrivacyStatus((boolean) newValue);
                    }
                    return true;
                }
            });
        }

        // Both entries are removed on every creation, even though the fields still hold them and
        // refreshUi and onPreferenceTreeClick still refer to the storage one.
        _generalPreferenceGroup.removePreference(_storageLocationPreference);
        _generalPreferenceGroup.removePreference(_meteredDownloadPreference);

        // set the right info on the about section
        final String version = _deviceUtils.getMarketingVersion();
        final String build   = _deviceUtils.getClientVersion();
        // The summaries show the marketing version and the client version read from DeviceUtils.
        _versionPreference.setSummary(version);
        _buildPreference.setSummary(build);

        /* Backdoor options */
        _endPointsListPreference = (ListPreference) findPreference(getResources().getString(R.string.pref_key_endpoints));
        _publicationIdListPreference = (ListPreference) findPreference(getResources().getString(R.string.pref_key_publication_id));

        // The endpoint and publication-ID lists are looked up and then always removed from the
        // general group.
        _generalPreferenceGroup.removePreference(_endPointsListPreference);
        _generalPreferenceGroup.removePreference(_publicationIdListPreference);

        // After the removals the group can be empty, and an empty group is dropped so no bare
        // header stays on the main screen. For example, with no privacy URL, preview mode on, and
        // no other children in the XML, every child is gone and the count is 0.
        if (_generalPreferenceGroup.getPreferenceCount() == 0)
        {
            _mainPreferenceScreen.removePreference(_generalPreferenceGroup);
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated(savedInstanceState);
        // refreshUi works only while the fragment is added, which holds by this point.
        refreshUi();
    }

    @Override
    public boolean onPreferenceTreeClick( PreferenceScreen preferenceScreen, Preference preference )
    {
        // The preference is matched by reference against the one found in onCreate. The tag check
        // stops a second dialog from opening while one exists, and executePendingTransactions
        // commits the show immediately, so a quick second tap already finds the tag.
        if (preference == _storageLocationPreference)
        {
            if (getFragmentManager().findFragmentByTag("storageSelectorFragmentTag") == null)
            {
                StorageSelectorFragment selectedFragment = new StorageSelectorFragment();
                selectedFragment.show(getFragmentManager(), "storageSelectorFragmentTag");
                getFragmentManager().executePendingTransactions();
            }
        }

        // Returning false leaves default handling in place for every preference, including the
        // storage one.
        return false;
    }

    /**
     * Sets the storage preference's summary and enabled state from the selected location. It does
     * nothing when the fragment is not added, because getResources would fail, or when the
     * selected volume ID maps to no location.
     */
    private void refreshUi()
    {
        boolean canSetExternal = true;

        if (isAdded())
        {
            final StorageLocation selectedStorageLocation = _storageUtils.getLocation(_storageUtils.getSelectedLocationVolumeId());
            if (selectedStorageLocation != null)
            {
                if (selectedStorageLocation.isInternal())
                {
                    _storageLocationPreference.setSummary(R.string.storage_internal_summary);
                }
                else
                {
                    if (selectedStorageLocation.canWrite())
                    {
                        // For writable external storage, getReadableFileSize is called on the
                        // total bytes, and the first and second parts of its result fill the two
                        // placeholders of storage_external_title.
                        _storageLocationPreference.setSummary(String.format(getResources().getString(R.string.storage_external_title),
                                _fileUtils.getReadableFileSize(selectedStorageLocation.getTotalBytes()).first,
                                _fileUtils.getReadableFileSize(selectedStorageLocation.getTotalBytes()).second));
                    }
                    else
                    {
                        _storageLocationPreference.setSummary(R.string.storage_external_unwritable_summary);
                    }
                }

                List<File> externalDirs = _storageUtils.getExternalStorageDirs(null);
                // Null entries are dropped so that unavailable directories do not count. The
                // preference stays enabled if any external directory remains or if external
                // storage is already selected. For example, with internal selected and a list of
                // [null], the list becomes empty, canSetExternal is false, and the entry is
                // disabled.
                externalDirs.removeAll(Collections.singleton(null));
                canSetExternal = (externalDirs.size() > 0 || !selectedStorageLocation.isInternal());

                _storageLocationPreference.setEnabled(canSetExternal);
            }
        }
    }
}
