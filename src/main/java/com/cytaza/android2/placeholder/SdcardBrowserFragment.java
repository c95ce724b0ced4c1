/*
 * Lets the user browse external storage and open sideloaded articles or collections. The path
 * field holds a path relative to the storage root. Each edit of it goes through setBaseDirectory,
 * which lists that directory into a static base path and two sorted lists that the adapter shows
 * as one flat list, directories first. A row tap enters a directory or hands the entry to
 * onFileSelected, as does the per-row button shown on article and collection directories.
 * onFileSelected starts CollectionActivity with article paths or offers a chooser for plain files.
 * The view tree is built on the first onCreateView and reused after that.
 */
package com.cytaza.android2.placeholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.collectionview.CollectionActivity;
import com.cytaza.android2.collectionview.controller.ArticleViewUtils;
import com.cytaza.android2.collectionview.controller.LoadAt;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class SdcardBrowserFragment extends Fragment
{
    /**
     * Set in the constructor through the application graph, so it is available before onCreateView
     * and before any click handler runs.
     */
    @Inject
    ArticleViewUtils _articleViewUtils;

    /**
     * Path relative to the external storage root. It is static, so every instance shares it and it
     * is kept while the process lives; '/' means the root itself.
     */
    private static String _baseDirectory = "/";

    /**
     * Null until a listing succeeds; getCount and getFile treat null as empty.
     */
    private List<File> _directories = null;
    private List<File> _nonDirectories = null;
    /**
     * Lock taken only by buildDirectoryList while it replaces both lists.
     */
    private Object _dataHandle = new Object();

    private DirectoryListView _listView = null;
    private DirectoryListAdapter _adapter = null;
    /**
     * Root view built once and returned again on later onCreateView calls; _edit and _backButton
     * are created inside it.
     */
    private DirectoryListLayout _view = null;
    private EditText _edit = null;
    private Button _backButton = null;

    public SdcardBrowserFragment()
    {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A view can have only one parent, and adding one that still has a parent throws
        // IllegalStateException, so the cached view is detached from its old container first.
        if(_view != null)
        {
            if(_view.getParent() instanceof ViewGroup) // better safe than sorry
            {
                ((ViewGroup)_view.getParent()).removeView(_view);
            }

            return _view;
        }
        else
        {
            // The adapter must exist first, because setBaseDirectory calls notifyDataSetChanged on
            // it.
            _adapter = new DirectoryListAdapter();
            setBaseDirectory(_baseDirectory);

            _listView = new DirectoryListView(getActivity().getApplicationContext());

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            _listView.setLayoutParams(lp);

            // Building this layout creates _edit and _backButton and adds the path bar first, so
            // the list added below sits under it.
            _view = new DirectoryListLayout(getActivity().getApplicationContext());

            _listView.setAdapter(_adapter);

            _view.addView(_listView);

            // Needs _edit, which exists only once the layout above is built; puts the cursor at
            // the end of the path.
            _edit.setSelection(_edit.getText().length());

            return _view;
        }
    }

    /**
     * Called through the path field's TextWatcher on every edit. Stores the path, relists it and
     * refreshes the rows; a path that cannot be listed leaves the previous rows on screen.
     */
    public void setBaseDirectory(String baseDirectory)
    {
        _baseDirectory = baseDirectory;

        buildDirectoryList();

        _adapter.notifyDataSetChanged();
    }

    private void buildDirectoryList()
    {
        synchronized(_dataHandle)
        {
            // Joins the storage root and the relative path with a slash. For '/DCIM' this gives a
            // doubled slash, which java.io.File collapses, so root + '/DCIM' is listed.
            File baseDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + _baseDirectory);

            if(baseDirectory.exists() == true)
            {
                if(baseDirectory.isDirectory() == true)
                {
                    // listFiles returns null when the directory cannot be read, and the old lists
                    // are then kept.
                    File[] files = baseDirectory.listFiles();

                    if(files != null)
                    {
                        _directories = new ArrayList<File>();
                        _nonDirectories = new ArrayList<File>();

                        for(File f : files)
                        {
                            if(f != null)
                            {
                                if(f.isDirectory() == true)
                                {
                                    _directories.add(f);
                                }
                                else
                                {
                                    _nonDirectories.add(f);
                                }
                            }
                        }

                        // File.compareTo orders by path name, case-sensitively on Android, so each
                        // group is alphabetical within the same parent.
                        Collections.sort(_directories);
                        Collections.sort(_nonDirectories);
                    }
                }
                else
                {
                    DpsLog.e(DpsLogCategory.TEMPORARY, "Path is not a directory: %s", baseDirectory);
                }
            }
            else
            {
                DpsLog.e(DpsLogCategory.TEMPORARY, "Directory does not exist: %s", baseDirectory);
            }
        }
    }

    /**
     * render is false for a row tap and true for the row's button. A row tap on a directory only
     * navigates into it; everything else is routed by getSideloadedDirectoryType.
     */
    private void onFileSelected(File f, boolean render)
    {
        if(render == false && f.isDirectory() == true)
        {
            // Strips the storage root to get the relative path, e.g. root + '/DCIM/Camera' becomes
            // '/DCIM/Camera'. Setting the text fires the TextWatcher, which lists the new
            // directory.
            _edit.setText(f.getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), ""));
        }
        else
        {
            boolean launchActivity = false;
            ArrayList<String> articleDirectories = new ArrayList<String>();

            switch(_articleViewUtils.getSideloadedDirectoryType(f))
            {
                case FOLIO_ARTICLE:
                case JUPITER_ARTICLE:
                {
                    launchActivity = true;
                    articleDirectories.add(f.getAbsolutePath());
                    break;
                }
                case ARTICLE_COLLECTION:
                {
                    // If listFiles returns null, nothing is launched. Otherwise launchActivity is
                    // set before the scan, so a collection with no article children still
                    // launches, with an empty list; non-article children are skipped.
                    File[] children = f.listFiles();

                    if(children != null)
                    {
                        launchActivity = true;

                        for(File child : children)
                        {
                            switch(_articleViewUtils.getSideloadedDirectoryType(child))
                            {
                                case FOLIO_ARTICLE:
                                case JUPITER_ARTICLE:
                                {
                                    articleDirectories.add(child.getAbsolutePath());
                                    break;
                                }
                            }
                        }

                        // Sorted as path strings, which fixes the order in which the articles
                        // reach CollectionActivity.
                        Collections.sort(articleDirectories);
                    }
                    break;
                }
                case NONE:
                {
                    // A plain directory is entered as on a row tap; any other file goes to the
                    // system chooser for ACTION_VIEW with a wildcard MIME type.
                    if(f.isDirectory() == true)
                    {
                        _edit.setText(f.getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), ""));
                    }
                    else
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(f), "*/*");
                        Intent chooser = Intent.createChooser(intent, "View With:");
                        startActivity(chooser);
                    }
                    break;
                }
            }

            if(launchActivity == true)
            {
                // Sideloading request carrying the collected article paths, passed to
                // CollectionActivity under the 'load_at' extra.
                LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_SIDELOADING, articleDirectories);

                Intent myIntent = new Intent(getActivity(), CollectionActivity.class);
                myIntent.putExtra("load_at", loadAt);

                startActivity(myIntent);
            }
        }
    }

    /**
     * Maps a row position onto the flat order of directories followed by other entries. With 3
     * directories and 2 files, position 4 misses getDirectory and reads file index 1, and position
     * 5 returns null.
     */
    public File getFile(int position)
    {
        File file = getDirectory(position);

        if(file == null)
        {
            file = getNonDirectory(position - (_directories == null ? 0 : _directories.size()));
        }

        return file;
    }

    /**
     * Returns null rather than throwing when the list is missing or the position is out of range;
     * getFile relies on that null to fall through to the files.
     */
    private File getDirectory(int position)
    {
        if(_directories != null && position >= 0 && position < _directories.size())
        {
            return _directories.get(position);
        }
        else
        {
            return null;
        }
    }

    private File getNonDirectory(int position)
    {
        if(_nonDirectories != null && position >= 0 && position < _nonDirectories.size())
        {
            return _nonDirectories.get(position);
        }
        else
        {
            return null;
        }
    }

    /**
     * Path bar above the list, holding a back button and the editable path. As an inner class it
     * writes the fragment's _edit and _backButton fields.
     */
    public class DirectoryListLayout extends LinearLayout
    {
        public DirectoryListLayout(Context context)
        {
            super(context);

            init();
        }

        private void init()
        {
            setOrientation(LinearLayout.VERTICAL);

            /*
             * Set the width of the view to fill the available space
             */
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT,
                    AbsListView.LayoutParams.FILL_PARENT
                    );
            setLayoutParams(lp);

            LinearLayout topLayout = new LinearLayout(getContext());
            topLayout.setOrientation(LinearLayout.HORIZONTAL);

            lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT
                    );
            topLayout.setLayoutParams(lp);

            // Padding values are raw pixels, not density-independent units.
            topLayout.setPadding(0, 20, 0, 20);

            _edit = new EditText(getContext());
            // The text is set before the watcher is attached, so this does not trigger a
            // relisting.
            _edit.setText(SdcardBrowserFragment._baseDirectory);
            _edit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            _edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if(s != null)
                    {
                        // Every change, including each typed character, relists the directory; a
                        // partial path that does not exist only logs an error and keeps the old
                        // rows.
                        setBaseDirectory(s.toString());
                        // Keeps the cursor at the end after both typing and programmatic setText
                        // calls.
                        _edit.setSelection(_edit.getText().length());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // noop
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // noop
                }
            });

            _backButton = new Button(getContext());
            _backButton.setText("BACK");
            _backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            _backButton.setPadding(0, 20, 0, 20);

            _backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Goes up one level by cutting at the last slash, then sets the text, which
                    // relists through the watcher. '/DCIM/Camera' gives '/DCIM'. '/DCIM/Camera/'
                    // drops the trailing slash first and also gives '/DCIM'. '/DCIM' has its slash
                    // at index 0 and gives '/'. '/DCIM/' gives an empty string, which resolves to
                    // the storage root.
                    if(_baseDirectory != null)
                    {
                        int index = _baseDirectory.lastIndexOf('/');

                        if(index > 0)
                        {
                            String baseDirectory;

                            if(index >= SdcardBrowserFragment._baseDirectory.length() - 1)
                            {
                                baseDirectory = SdcardBrowserFragment._baseDirectory.substring(0, index);
                                index = baseDirectory.lastIndexOf('/');
                                baseDirectory = index >= 0 ? baseDirectory.substring(0, index) : "/";
                            }
                            else
                            {
                                baseDirectory = SdcardBrowserFragment._baseDirectory.substring(0, index);
                            }

                            _edit.setText(baseDirectory);
                        }
                        else
                        {
                            _edit.setText("/");
                        }
                    }
                }
            });

            topLayout.addView(_backButton);
            topLayout.addView(_edit);

            addView(topLayout);
        }
    }

    public class DirectoryListView extends ListView
    {
        public DirectoryListView(Context context)
        {
            super(context);

            init();
        }

        private void init()
        {
            // Row taps resolve the position through getFile and pass render false: directories are
            // entered, and other entries are routed by type.
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    File f = getFile(position);

                    if(f != null)
                    {
                        onFileSelected(f, false);
                    }
                }
            });
        }
    }

    public class DirectoryListAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Sum of both lists, matching the flat order used by getFile.
            return (_directories == null ? 0 : _directories.size()) + (_nonDirectories == null ? 0 : _nonDirectories.size());
        }

        @Override
        public File getItem(int position)
        {
            return getFile(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0; clicks are handled by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is built on every call; convertView is not reused.
            final File f = getItem(position);
            LinearLayout layout = null;

            if(f != null)
            {
                Context context = parent.getContext();

                layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(lp);

                TextView view = new TextView(context);
                // Width 0 with weight 1 lets the name take the remaining width and pushes the
                // button to the right edge.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                layout.addView(view, layoutParams);

                if(f != null)
                {
                    view.setText(f.getName());

                    boolean addButton = false;
                    Button button = new Button(context);

                    // Articles get a black row with green text and collections a green row with
                    // black text; other entries keep the default look and get no button.
                    switch(_articleViewUtils.getSideloadedDirectoryType(f))
                    {
                        case FOLIO_ARTICLE:
                        {
                            addButton = true;

                            layout.setBackgroundColor(Color.BLACK);
                            view.setTextColor(Color.GREEN);

                            button.setText("View Folio Article");
                            break;
                        }
                        case JUPITER_ARTICLE:
                        {
                            addButton = true;

                            layout.setBackgroundColor(Color.BLACK);
                            view.setTextColor(Color.GREEN);

                            button.setText("View Jupiter Article");
                            break;
                        }
                        case ARTICLE_COLLECTION:
                        {
                            addButton = true;

                            layout.setBackgroundColor(Color.GREEN);
                            view.setTextColor(Color.BLACK);

                            button.setText("View Collection");
                            break;
                        }
                    }

                    if(addButton == true)
                    {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layout.addView(button, params);

                        // A focusable button inside a ListView row stops the row from receiving
                        // item clicks; turning its focus off keeps both the row tap and the button
                        // working.
                        button.setFocusable(false);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                // render true skips the directory shortcut, so an article or
                                // collection directory is opened rather than entered.
                                onFileSelected(f, true);
                            }
                        });
                    }
                }

                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                view.setPadding(0, 20, 0, 20);
            }

            return layout;
        }
    }
}
