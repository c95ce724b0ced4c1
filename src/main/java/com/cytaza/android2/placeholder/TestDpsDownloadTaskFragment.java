/*
 * Shows a test screen with one list row per SampleDownload constant, where each row's buttons
 * drive a DpsDownloadTask through start, pause, resume and cancel. Clicks in DownloadListAdapter
 * move the row's DownloadState, create tasks through the injected DpsDownloadManager and record
 * each task in _downloadTaskMap. The shared _response listener maps each callback's task back to
 * its row and posts label and state updates to the UI thread through ThreadUtils. Row state lives
 * on the enum constants themselves, which exist once per process, so every instance of this
 * fragment and every view built for the same row share it.
 */
package com.cytaza.android2.placeholder;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.downloadmanager.DpsDownloadManager;
import com.cytaza.android2.downloadmanager.DpsDownloadTask;
import com.cytaza.android2.downloadmanager.DpsDownloadTaskStatus;
import com.cytaza.android2.downloadmanager.IDpsDownloadTaskResponse;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

public class TestDpsDownloadTaskFragment extends Fragment {

    public TestDpsDownloadTaskFragment() {
        // Injection runs in the constructor, so _threadUtils and _downloadManager are set before
        // any view or click handler can use them; the application graph must already exist when
        // the fragment is constructed.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    //
    // Dependencies
    //

    @Inject ThreadUtils _threadUtils;

    @Inject DpsDownloadManager _downloadManager;

    //
    // Members
    //

    private ListView _view = null;
    /**
     * Created together with _view on the first onCreateView and kept for the fragment's lifetime.
     */
    private DownloadListAdapter _adapter = null;

    //
    // Implementation
    //

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {

        // A later onCreateView returns the same ListView; it is first removed from its old parent
        // because Android throws IllegalStateException when a view that already has a parent is
        // added to another.
        if (_view != null) {
            if (_view.getParent() instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) _view.getParent();
                viewGroup.removeView(_view);
            }
            return _view;
        }

        _adapter = new DownloadListAdapter();

        // Built in code with the application context rather than the activity, and filled by
        // _adapter.
        _view = new ListView(getActivity().getApplicationContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _view.setLayoutParams(lp);
        _view.setAdapter(_adapter);

        return _view;
    }

    //
    // Adapter
    //

    public class DownloadListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One row per SampleDownload constant in declaration order, so position 0 is
            // Download_1 and position 11 is Download_12.
            return SampleDownload.values().length;
        }

        @Override
        public SampleDownload getItem(int position) {
            return SampleDownload.values()[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds a new horizontal row on each call: a label weighted to take the free width, then
         * a Download button and a Cancel button. The new label and buttons are stored on the enum
         * constant, so callbacks update the views from the most recent call for that row.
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

            final SampleDownload download = getItem(position);
            if (download != null) {
                tv.setText(download.name);

                final Button downloadButton = new Button(context);
                downloadButton.setText("Download");
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.addView(downloadButton, lp);
                // The buttons are made non-focusable so they do not take focus away from the list
                // row that holds them, the usual Android arrangement for buttons inside list rows.
                downloadButton.setFocusable(false);
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each press moves the row from IDLE to DOWNLOADING, from DOWNLOADING to
                        // PAUSED, or from PAUSED back to DOWNLOADING, and the button text names
                        // the next action; a row in DOWNLOADING shows Pause.
                        if (download.state == DownloadState.IDLE) {
                            download.state = DownloadState.DOWNLOADING;
                            downloadButton.setText("Pause");

                            try {
                                // The host comes from the test_download_host setting; the file path from the row.
                                URL fromUrl = new URL(v.getContext().getString(R.string.test_download_host) + new URL(download.from).getPath());
                                // The rows name the device's external storage by its usual path and no temp
                                // file; the folder is the one this device reports, the temp file sits beside.
                                File toFile = new File(Environment.getExternalStorageDirectory(), download.to.substring("/storage/emulated/0".length()));
                                // For Download_1 the target becomes the external storage folder
                                // plus /TestDpsDownloadTask/Download_1_50M.zip, and the temp file
                                // is that same path with .tmp appended.
                                File tempFile = new File(toFile.getPath() + ".tmp");

                                // Every task created here reports to the same _response listener,
                                // which is why the task-to-row map below is needed to find the row
                                // again.
                                download.task = _downloadManager.createDownload(fromUrl,
                                        tempFile,
                                        toFile,
                                        null,
                                        null,
                                        _response);

                                // The map entry is what lets _response find this row; onTaskDone
                                // removes it again once the task succeeds, is cancelled or fails.
                                download.task.start();
                                _downloadTaskMap.put(download.task, download);
                            } catch(Exception e) {
                                // Any exception while building the URL, the files or the task
                                // resets the row to IDLE and shows the row name followed by
                                // (failed: and the exception's text.
                                download.state = DownloadState.IDLE;
                                downloadButton.setText("Download");
                                download.task = null;
                                download.textView.setText(download.name + "(failed: " + e + ")");
                            }
                        } else if (download.state == DownloadState.DOWNLOADING) {
                            // State and button text change even when download.task is null; only
                            // the call on the task is skipped in that case.
                            download.state = DownloadState.PAUSED;
                            downloadButton.setText("Resume");
                            if (download.task != null) {
                                download.task.pause();
                            }
                        } else if (download.state == DownloadState.PAUSED) {
                            download.state = DownloadState.DOWNLOADING;
                            downloadButton.setText("Pause");
                            if (download.task != null) {
                                download.task.resume();
                            }
                        }
                    }
                });

                final Button cancelButton = new Button(context);
                cancelButton.setText("Cancel");
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.addView(cancelButton, lp);
                cancelButton.setFocusable(false);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel returns the row to IDLE and shows Download from any state; the
                        // task reference is kept here and is cleared only when onTaskDone reports
                        // CANCELLED for it while the row still holds it.
                        download.state = DownloadState.IDLE;
                        downloadButton.setText("Download");
                        if (download.task != null) {
                            download.task.cancel();
                        }
                    }
                });

                // Stored on the constant so the _response callbacks and the failure branch above
                // can reach this row's current label and button.
                download.downloadButton = downloadButton;
                download.cancelButton = cancelButton;
                download.textView = tv;
            }

            // Text size is 20 scaled pixels; the padding of 20 is in raw pixels and applies to the
            // top and bottom only.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            tv.setPadding(0, 20, 0, 20);
            return linearLayout;
        }
    }

    /**
     * Per-row button state: the Download button moves a row out of IDLE and between DOWNLOADING
     * and PAUSED, while Cancel and onTaskDone return it to IDLE.
     */
    private enum DownloadState {
        IDLE,
        DOWNLOADING,
        PAUSED,
    }

    /**
     * Fixed test downloads, each with a row label, a source URL whose path is reused against the
     * configured host, a temp value that every constant sets to null, and a target path under
     * /storage/emulated/0 that onClick rebases onto the device's external storage.
     */
    private enum SampleDownload {
        Download_1("Download_1_50M",  "http://download.thinkbroadband.com/50MB.zip", null, "/storage/emulated/0/TestDpsDownloadTask/Download_1_50M.zip"),
        Download_2("Download_2_20M",  "http://download.thinkbroadband.com/20MB.zip", null, "/storage/emulated/0/TestDpsDownloadTask/Download_2_20M.zip"),
        Download_3("Download_3_50M",  "http://download.thinkbroadband.com/50MB.zip", null, "/storage/emulated/0/TestDpsDownloadTask/Download_3_50M.zip"),
        Download_4("Download_4_10M",  "http://download.thinkbroadband.com/10MB.zip", null, "/storage/emulated/0/TestDpsDownloadTask/Download_4_10M.zip"),
        Download_5("Download_5_20M",  "http://download.thinkbroadband.com/20MB.zip", null, "/storage/emulated/0/TestDpsDownloadTask/Download_5_20M.zip"),
        Download_6("Download_6_5M",   "http://download.thinkbroadband.com/5MB.zip",  null, "/storage/emulated/0/TestDpsDownloadTask/Download_6_5M.zip"),
        Download_7("Download_7_5M",   "http://download.thinkbroadband.com/5MB.zip",  null, "/storage/emulated/0/TestDpsDownloadTask/Download_7_5M.zip"),
        Download_8("Download_8_10M",  "http://download.thinkbroadband.com/10MB.zip", null, "/storage/emulated/0/TestDpsDownloadTask/Download_8_10M.zip"),
        Download_9("Download_9_10M",  "http://download.thinkbroadband.com/10MB.zip", null, "/storage/emulated/0/TestDpsDownloadTask/Download_9_10M.zip"),
        Download_10("Download_10_5M", "http://download.thinkbroadband.com/5MB.zip",  null, "/storage/emulated/0/TestDpsDownloadTask/Download_10_5M.zip"),
        /**
         * Download_11 and Download_12 reuse Download_2's label and target path, so these three
         * rows write to the same destination file.
         */
        Download_11("Download_2_20M", "http://download.thinkbroadband.com/20MB.zip", null, "/storage/emulated/0/TestDpsDownloadTask/Download_2_20M.zip"),
        Download_12("Download_2_20M", "http://download.thinkbroadband.com/20MB.zip", null, "/storage/emulated/0/TestDpsDownloadTask/Download_2_20M.zip"),
        ;

        public Button downloadButton = null;
        public Button cancelButton = null;
        public TextView textView = null;
        /**
         * Every row starts IDLE; because enum constants live for the whole process, state and task
         * carry over to any new fragment instance.
         */
        public DownloadState state = DownloadState.IDLE;
        public DpsDownloadTask task = null;

        public final String name;
        public final String from;
        public final String temp;
        public final String to;

        SampleDownload(final String name, final String from, final String temp, final String to) {
            this.name = name;
            this.from = from;
            this.temp = temp;
            this.to = to;
        }
    }

    /**
     * A ConcurrentHashMap, because clicks on the UI thread write it while _response reads it in
     * callbacks that may arrive on other threads.
     */
    private Map<DpsDownloadTask, SampleDownload> _downloadTaskMap = new ConcurrentHashMap<>();

    /**
     * One listener for every task: each callback looks up the row for its task and, when one is
     * found, updates it inside runOnUiThread, since Android views may only be changed on the UI
     * thread. Callbacks for tasks no longer in the map are ignored.
     */
    private final IDpsDownloadTaskResponse _response = new IDpsDownloadTaskResponse() {
        @Override
        public void onTaskStarted(final DpsDownloadTask task) {
            final SampleDownload download = _downloadTaskMap.get(task);
            if (download != null) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String text = download.name + "(started)";
                        download.textView.setText(text);
                    }
                });
            }
        }

        @Override
        public void onTaskProgress(final DpsDownloadTask task, final long bytesDownloaded, final long bytesTotal) {
            final SampleDownload download = _downloadTaskMap.get(task);
            if (download != null) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, 512 of 2048 bytes on the fourth row shows
                        // Download_4_10M(512/2048).
                        String text = download.name + "(" + bytesDownloaded + "/" + bytesTotal + ")";
                        download.textView.setText(text);
                    }
                });
            }
        }

        @Override
        public void onTaskDone(final DpsDownloadTask task, final DpsDownloadTaskStatus status, final Throwable throwable) {
            final SampleDownload download = _downloadTaskMap.get(task);
            if (download != null) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String text = download.name;
                        // SUCCEEDED, CANCELLED and FAILED remove the task from the map and call
                        // cancel() on it; while the row still holds that task they reset it to IDLE
                        // and drop it, so the next press creates a new task. PAUSED keeps the task so
                        // resume can reuse it.
                        if (status == DpsDownloadTaskStatus.SUCCEEDED) {
                            text += "(completed)";
                            _downloadTaskMap.remove(task);
                            task.cancel();
                            if (download.task == task) {
                                download.state = DownloadState.IDLE;
                                download.downloadButton.setText("Download");
                                download.task = null;
                            }
                        } else if (status == DpsDownloadTaskStatus.PAUSED) {
                            text += "(paused)";
                        } else if (status == DpsDownloadTaskStatus.CANCELLED) {
                            text += "(cancelled)";
                            _downloadTaskMap.remove(task);
                            task.cancel();
                            if (download.task == task) {
                                download.state = DownloadState.IDLE;
                                download.downloadButton.setText("Download");
                                download.task = null;
                            }
                        } else if (status == DpsDownloadTaskStatus.FAILED) {
                            text += "(failed)";
                            _downloadTaskMap.remove(task);
                            task.cancel();
                            if (download.task == task) {
                                download.state = DownloadState.IDLE;
                                download.downloadButton.setText("Download");
                                download.task = null;
                            }
                        }

                        // The label is written for every status; a status not handled above shows
                        // only the row name.
                        download.textView.setText(text);
                    }
                });
            }
        }
    };

}
