/*
 * Shows a list of on/off settings, one row per CheckboxSetting constant, each with a label and a
 * checkbox. Each row reads its boolean from the injected PreferencesService under the constant's
 * key, with false as the default, and writes the new value back as soon as the box is toggled, so
 * the stored preference is the only state.
 */
package com.cytaza.android2.placeholder;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.utils.PreferencesService;

import javax.inject.Inject;

public class TestSettingsFragment extends Fragment {

    public TestSettingsFragment() {
        // Injection in the constructor sets _preferencesService before onCreateView can build any
        // row.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    //
    // Dependencies
    //

    @Inject PreferencesService _preferencesService;

    //
    // Members
    //

    private ListView _view = null;
    private DownloadListAdapter _adapter = null;

    //
    // Implementation
    //

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {

        // Returning the cached ListView after detaching it from its old parent avoids the
        // IllegalStateException Android throws for a view added to a second parent, and keeps the
        // same adapter.
        if (_view != null) {
            if (_view.getParent() instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) _view.getParent();
                viewGroup.removeView(_view);
            }
            return _view;
        }

        _adapter = new DownloadListAdapter();

        _view = new ListView(getActivity().getApplicationContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _view.setLayoutParams(lp);
        _view.setAdapter(_adapter);
        _view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        return _view;
    }

    //
    // Adapter
    //

    public class DownloadListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One row per CheckboxSetting in declaration order.
            return CheckboxSetting.values().length;
        }

        @Override
        public CheckboxSetting getItem(int position) {
            return CheckboxSetting.values()[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds a new row on each call, so every redraw reads the preference again instead of
         * keeping a copy.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Context context = parent.getContext();

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            AbsListView.LayoutParams llp = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(llp);

            TextView tv = new TextView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            linearLayout.addView(tv, lp);

            final CheckboxSetting setting = getItem(position);
            if (setting != null) {
                tv.setText(setting.name);

                final CheckBox checkbox = new CheckBox(context);
                // A key that was never stored yields the default false, and a null result is also
                // shown unchecked.
                Boolean checked = _preferencesService.getBoolean(setting.name, false);
                // setChecked runs before the listener is attached, so showing the stored value
                // does not write it back; attaching first would save each value again on every
                // redraw.
                checkbox.setChecked(checked != null && checked);
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.addView(checkbox, lp);
                checkbox.setFocusable(false);
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Writes on every toggle under the same key used for reading; unchecking
                        // the FILL_SCREEN row stores false under EnableArticleFillScreen.
                        _preferencesService.setBoolean(setting.name, isChecked);
                    }
                });
            }

            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            // Text is 20 scaled pixels; the padding of 20 is in raw pixels, above and below only.
            tv.setPadding(0, 20, 0, 20);
            return linearLayout;
        }
    }

    //
    // Enums
    //

    private enum CheckboxSetting {
        FILL_SCREEN("EnableArticleFillScreen"),
        SKIP_COLLECTION_BROWSE_PAGE("SkipCollectionBrowsePage"),
        ENABLE_TILE_DOWNLOAD_UI("EnableTileDownloadUi"),
        ENABLE_PEEKABOO_VIEW("EnablePeekabooView"),
        ENABLE_EXPLICIT_DOWNLOAD("EnableExplicitDownload"),
        ;

        public final String name;

        CheckboxSetting(final String name) {
            this.name = name;
        }
    }

}
