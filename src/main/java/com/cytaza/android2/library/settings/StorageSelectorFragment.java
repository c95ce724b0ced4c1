/*
 * Shows a dialog listing storage locations with radio buttons and stores the one the user taps as
 * the selected location. refreshUi loads the list on the background executor and hands it to the
 * UI thread, where it is kept in _locations. The inline adapter reads _locations for the count,
 * the items and the rows. refreshUi runs when the activity is created and again on each
 * storage-changed signal subscribed in onCreate. A tap saves the location's volume ID and capacity
 * through StorageUtils, or nulls for internal storage, and closes the dialog.
 */
package com.cytaza.android2.library.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.R;
import com.google.common.base.Objects;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.PreferencesService;
import com.cytaza.android2.utils.StorageLocation;
import com.cytaza.android2.utils.StorageUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.util.List;

import javax.inject.Inject;

public class StorageSelectorFragment extends DialogFragment
    implements AdapterView.OnItemClickListener
{
    @Inject
    StorageUtils _storageUtils;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    FileUtils _fileUtils;
    @Inject
    PreferencesService _preferencesService;

    /**
     * The storage locations shown in the list.
     */
    private List<StorageLocation> _locations;

    /**
     * Listener to storage changes reported by _storageUtils
     */
    private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>()
    {
        @Override
        public void onDispatch(Void signalData)
        {
            refreshUi();
        }
    };

    BaseAdapter _storageAdapter = new BaseAdapter()
    {
        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public Object getItem(int position)
        {
            return _locations.get(position);
        }

        @Override
        public int getCount()
        {
            // Until the first load finishes, _locations is null and the count is 0, so the list
            // stays empty and getItem is never called.
            return _locations == null ? 0 : _locations.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            // Rows are recycled. A new row is inflated and its views are cached in a ViewHolder
            // stored as the tag, while a reused row gets its holder back from the tag. Every view
            // below must therefore be set on both paths.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getActivity()).inflate(2130903094, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(2131624096);
                viewHolder.sizeView = (TextView) convertView.findViewById(R.id.text2);
                viewHolder.radioButton = (RadioButton) convertView.findViewById(android.support.v7.appcompat.R.id.radio);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final StorageLocation location = (StorageLocation) getItem(position);
            // Internal storage shows a fixed title. External storage shows its total capacity,
            // split into the two parts returned by getReadableFileSize.
            if (location.isInternal())
            {
                viewHolder.titleView.setText(2131230856);
            }
            else
            {
                viewHolder.titleView.setText(String.format(getResources().getString(2131230854),
                        _fileUtils.getReadableFileSize(location.getTotalBytes()).first,
                        _fileUtils.getReadableFileSize(location.getTotalBytes()).second));
            }

            // Writable locations show their free space at full opacity. Other locations show fixed
            // text and are dimmed to 0.4, matching isEnabled, which reports them as disabled.
            if (location.canWrite())
            {
                viewHolder.sizeView.setText(String.format(getResources().getString(2131230855),
                        _fileUtils.getReadableFileSize(location.getFreeBytes()).first,
                        _fileUtils.getReadableFileSize(location.getFreeBytes()).second));
                convertView.setAlpha(1f);
            }
            else
            {
                viewHolder.sizeView.setText(getResources().getString(2131230857));
                convertView.setAlpha(0.4f);
            }

            // Objects.equal treats two nulls as equal, so when the selected ID is null, any
            // location whose volume ID is also null is checked. Both branches set the radio button
            // because a recycled row may carry the previous row's state.
            if (Objects.equal(location.getVolumeId(), _storageUtils.getSelectedLocationVolumeId()))
            {
                viewHolder.radioButton.setChecked(true);
            }
            else
            {
                viewHolder.radioButton.setChecked(false);
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // The ListView consults this for each row, so tapping an unwritable location does not
            // select it.
            return ((StorageLocation) getItem(position)).canWrite();
        }
    };

    /**
     * Injection happens here so that _storageUtils exists before onCreate subscribes to its
     * signal.
     */
    public StorageSelectorFragment()
    {
        MainApplication.getApplication().getApplicationGraph().inject(StorageSelectorFragment.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Subscribing here makes every storage change reload the list through refreshUi.
        _storageUtils.getStorageChangedSignal().add(_storageChangedHandler);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        refreshUi();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The list shares _storageAdapter, so a reload that finishes while the dialog is open
        // updates the rows in place. Clicks are routed to this fragment's onItemClick.
        final ListView mContentView = (ListView) LayoutInflater.from(getActivity()).inflate(
                2130903096, null);
        mContentView.setAdapter(_storageAdapter);
        mContentView.setOnItemClickListener(this);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(2131230853);
        builder.setView(mContentView);

        final AlertDialog alert = builder.create();
        // A touch outside the dialog dismisses it without changing the selection.
        alert.setCanceledOnTouchOutside(true);
        return alert;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {
        final StorageLocation location = (StorageLocation) _storageAdapter.getItem(pos);

        // Internal storage is stored as a null volume ID and a null capacity, while external
        // storage stores its volume ID and total bytes. dismissAllowingStateLoss closes the dialog
        // even after the activity has saved its state.
        if (location.isInternal()) // We set internal to the value "null"
        {
            _storageUtils.setSelectedLocationVolumeId(null);
            _storageUtils.setSelectedLocationCapacity(null);
        }
        else
        {
            _storageUtils.setSelectedLocationVolumeId(location.getVolumeId());
            _storageUtils.setSelectedLocationCapacity(location.getTotalBytes());
        }
        dismissAllowingStateLoss();
    }

    private void refreshUi()
    {
        // getLocations runs on the background executor. _locations is assigned on the UI thread,
        // where the adapter reads it.
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final List<StorageLocation> locations = _storageUtils.getLocations();

                // If the fragment has detached by the time loading ends, getActivity returns null
                // and the loaded list is dropped.
                final Activity activity = getActivity();
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            _locations = locations;
                            // the locations were loaded in the background, the adapter is notified on the UI thread
                            _storageAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Holds one row's three views so that a recycled row skips its findViewById lookups.
     */
    class ViewHolder
    {
        TextView titleView;
        TextView sizeView;
        RadioButton radioButton;
    }
}
