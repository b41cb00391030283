/*
 * Shows a test list of fixed sample downloads. Each row has a Download/Pause/Resume button and a
 * Cancel button that create and steer tasks from the injected DpsDownloadManager. Per-download
 * state, the current task and the row's views are kept on the SampleDownload enum constants
 * themselves, so they outlive view rebuilds and are shared by every instance of this fragment.
 * Task callbacks reach _response, find their row through _downloadTaskMap, and post label and
 * state changes to the UI thread through _threadUtils. Injection runs in the constructor, so the
 * application graph must be ready before the fragment is created.
 */
package com.cynovia.sitibv.dpp.russianews.placeholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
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

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadManager;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadTask;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadTaskStatus;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.IDpsDownloadTaskResponse;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

public class TestDpsDownloadTaskFragment extends Fragment {

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    DpsDownloadManager _downloadManager;


    private ListView _view = null;
    private DownloadListAdapter _adapter = null;

    /**
     * Links running tasks back to their rows. Callbacks read it before switching to the UI thread,
     * while clicks and the posted callback code write it on the UI thread, hence a concurrent map.
     */
    private Map<DpsDownloadTask, SampleDownload> _downloadTaskMap = new ConcurrentHashMap<DpsDownloadTask, SampleDownload>();

    public TestDpsDownloadTaskFragment() {
        // Injecting here fills _threadUtils and _downloadManager as soon as the fragment exists,
        // including when the framework recreates it through this no-argument constructor.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = null;
        // The ListView is kept across calls; since a view can have only one parent, it is detached
        // from its old container before being returned again.
        if(this._view != null) {
            if(this._view.getParent() instanceof ViewGroup){
                ((ViewGroup)_view.getParent()).removeView(this._view);
            }
            result = this._view;
        }else {
            this._adapter = new DownloadListAdapter();
            this._view = new ListView(getActivity().getApplicationContext());
            android.view.ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this._view.setLayoutParams(lp);
            this._view.setAdapter(this._adapter);

            result = this._view;
        }


        return result;
    }


    public class DownloadListAdapter extends BaseAdapter {

        public DownloadListAdapter(){
        }

        @Override
        public int getCount() {
            // Rows map one to one onto the enum constants, twelve in all, in declaration order.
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
         * convertView is ignored and a fresh row is built on every call. The new buttons and text
         * view are then stored on the enum constant, so callbacks always update the row built last
         * for that download.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {


            final Context context = parent.getContext();
            LinearLayout.LayoutParams lp1;

            final LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            AbsListView.LayoutParams param= new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(param);

            final TextView textView = new TextView(context);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            linearLayout.addView(textView, lp2);

            final SampleDownload download = getItem(position);
            if(download != null) {

                textView.setText(download.name);



                final Button downloadButton = new Button(context);
                // The label mirrors the stored state, so a rebuilt row shows Pause for
                // DOWNLOADING, Resume for PAUSED and Download for IDLE.
                downloadButton.setText(download.state == DownloadState.DOWNLOADING ? "Pause"
                        : download.state == DownloadState.PAUSED ? "Resume" : "Download");
                lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.addView(downloadButton,lp1);

                downloadButton.setFocusable(false);
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(View v) {
                        // Clicks step a small state machine: IDLE starts a new task, DOWNLOADING
                        // pauses it and PAUSED resumes it, with the state and label changed before
                        // the task is touched.
                        if(download.state == DownloadState.IDLE){

                            download.state = DownloadState.DOWNLOADING;
                            downloadButton.setText("Pause");

                            try {
                                URL from = new URL(download.from);
                                File temp = new File(download.temp);
                                File to = new File(download.to);

                                // _response is passed as the listener; its methods find this
                                // download again through _downloadTaskMap.
                                download.task = _downloadManager.createDownload(from, temp, to, null,null, _response);
                                download.task.start();
                                // The task is put into the map only after start, and a callback
                                // whose task is not yet in the map makes no change to the row.
                                _downloadTaskMap.put(download.task, download);


                            } catch (Exception e) {
                                download.state = DownloadState.IDLE;
                                downloadButton.setText("Download");
                                textView.setText(download.name + "(failed)");
                            }


                        }else if(download.state == DownloadState.DOWNLOADING){

                            download.state = DownloadState.PAUSED;
                            downloadButton.setText("Resume");

                            if(download.task != null) {
                                download.task.pause();
                            }

                        } else if(download.state == DownloadState.PAUSED){

                            download.state = DownloadState.DOWNLOADING;
                            downloadButton.setText("Pause");

                            if(download.task != null) {
                                download.task.resume();
                            }
                        }
                    }
                });

                final Button cancelButton = new Button(context);
                cancelButton.setText("Cancel");
                lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.addView(cancelButton, lp2);
                cancelButton.setFocusable(false);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(View v) {

                        // Cancel resets the row at once but leaves download.task and the map entry
                        // in place; the CANCELLED callback removes them later, and clears the
                        // row's task only if no newer task has replaced it.
                        download.state = DownloadState.IDLE;
                        downloadButton.setText("Download");

                        if(download.task != null) {
                            download.task.cancel();
                        }
                    }
                });

                download.downloadButton = downloadButton;
                download.cancelButton = cancelButton;
                download.textView = textView;
            }

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // setPadding takes pixels, unlike the text size just set in sp.
            textView.setPadding(0, 20, 0, 20);
            return linearLayout;
        }
    }

    private final IDpsDownloadTaskResponse _response = new IDpsDownloadTaskResponse() {

        @Override
        public void onTaskStarted(DpsDownloadTask task) {

            // Tasks not found in the map, such as ones already removed, leave the screen
            // unchanged.
            SampleDownload download = _downloadTaskMap.get(task);
            if(download != null){

                final SampleDownload finalDownload = download;
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String text = finalDownload.name + "(started)";
                        finalDownload.textView.setText(text);
                    }
                });
            }
        }

        @Override
        public void onTaskProgress(DpsDownloadTask task, final long bytesDownloaded, final long bytesTotal) {
            SampleDownload download = _downloadTaskMap.get(task);
            if(download != null) {
                final SampleDownload finalDownload = download;
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows raw byte counts, e.g. 'Download_4_10M(1048576/10485760)'.
                        String text = finalDownload.name + "(" + bytesDownloaded + "/" + bytesTotal + ")";
                        finalDownload.textView.setText(text);
                    }
                });
            }
        }

        @Override
        public void onTaskDone(final DpsDownloadTask task, final DpsDownloadTaskStatus status, Throwable throwable) {
            SampleDownload download = _downloadTaskMap.get(task);
            if(download != null) {
                final SampleDownload finalDownload = download;
                _threadUtils.runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {

                        String text = finalDownload.name;
                        // Success returns the row to IDLE and drops the finished task from both
                        // the map and the enum constant, so the next click starts a new download.
                        if (status == DpsDownloadTaskStatus.SUCCEEDED) {
                            text += "(completed)";

                            finalDownload.state = DownloadState.IDLE;
                            finalDownload.downloadButton.setText("Download");

                            _downloadTaskMap.remove(finalDownload.task);
                            finalDownload.task.cancel();
                            finalDownload.task = null;

                        } else if (status == DpsDownloadTaskStatus.PAUSED) {
                            // A pause only changes the label text; state and task stay as they
                            // are.
                            text += "(paused)";
                        } else if (status == DpsDownloadTaskStatus.CANCELLED) {
                            text += "(cancelled)";
                            // The map entry is removed by the callback's own task, because
                            // download.task may already point to a newer download started after
                            // Cancel was pressed.
                            _downloadTaskMap.remove(task);
                            task.cancel();
                            // The row is reset only when this is still its current task; a late
                            // cancellation of an earlier task leaves a newer running download
                            // alone.
                            if (finalDownload.task == task) {
                                finalDownload.state = DownloadState.IDLE;
                                finalDownload.downloadButton.setText("Download");
                                finalDownload.task = null;
                            }


                         }else if (status == DpsDownloadTaskStatus.FAILED) {
                            // Failure resets the row the same way success does, so the Download
                            // button starts over with a new task.
                            text += "(failed)";
                            finalDownload.state = DownloadState.IDLE;
                            finalDownload.downloadButton.setText("Download");

                            _downloadTaskMap.remove(finalDownload.task);
                            finalDownload.task.cancel();
                            finalDownload.task = null;

                        }

                        finalDownload.textView.setText(text);
                    }
                });
            }
        }
    };

    /**
     * Button-driven state of one sample download, kept apart from the task's own status values.
     */
    private enum DownloadState {
        IDLE,
        DOWNLOADING,
        PAUSED
    };

    /**
     * Each constant holds fixed source and target paths plus mutable state that lives for the
     * whole process, which is why rows keep their state when the list is rebuilt.
     */
    private enum SampleDownload {
        /**
         * With temp given as null, the constructor derives it from the target, e.g.
         * /storage/emulated/0/TestDpsDownloadTask/Download_1_50M.zip.tmp.
         */
        Download_1("Download_1_50M", "http://download.thinkbroadband.com/50MB.zip", null, dpsBaseFolder + "Download_1_50M.zip"),
        Download_2("Download_2_20M", "http://download.thinkbroadband.com/20MB.zip", null, dpsBaseFolder + "Download_2_20M.zip"),
        Download_3("Download_3_50M", "http://download.thinkbroadband.com/50MB.zip", null, dpsBaseFolder + "Download_3_50M.zip"),
        Download_4("Download_4_10M", "http://download.thinkbroadband.com/10MB.zip", null, dpsBaseFolder + "Download_4_10M.zip"),
        Download_5("Download_5_20M", "http://download.thinkbroadband.com/20MB.zip", null, dpsBaseFolder + "Download_5_20M.zip"),

        Download_6("Download_6_5M", "http://download.thinkbroadband.com/5MB.zip", null, dpsBaseFolder + "Download_6_5M.zip"),
        Download_7("Download_7_5M", "http://download.thinkbroadband.com/5MB.zip", null, dpsBaseFolder + "Download_7_5M.zip"),
        Download_8("Download_8_10M", "http://download.thinkbroadband.com/10MB.zip", null, dpsBaseFolder + "Download_8_10M.zip"),
        Download_9("Download_9_10M", "http://download.thinkbroadband.com/10MB.zip", null, dpsBaseFolder + "Download_9_10M.zip"),
        Download_10("Download_10_5M", "http://download.thinkbroadband.com/5MB.zip", null, dpsBaseFolder + "Download_10_5M.zip"),

        /**
         * These two reuse Download_2's name and target path, so three rows write to the same file
         * and the same temp file.
         */
        Download_11("Download_2_20M", "http://download.thinkbroadband.com/20MB.zip", null, dpsBaseFolder + "Download_2_20M.zip"),
        Download_12("Download_2_20M", "http://download.thinkbroadband.com/20MB.zip", null, dpsBaseFolder + "Download_2_20M.zip");

        public final String name;
        public final String from;
        public final String temp;
        public final String to;

        public Button downloadButton = null;
        public Button cancelButton = null;
        public TextView textView = null;

        public DownloadState state = DownloadState.IDLE;
        public DpsDownloadTask task = null;


        private SampleDownload(String name, String from, String temp, String to) {
            this.name = name;
            this.from = from;
            // An entry without a temp path downloads beside its target.
            this.temp = temp != null ? temp : to + ".tmp";
            this.to = to;
        }
    }

    /**
     * A compile-time constant, so the enum constants above can use it even though it is declared
     * after them.
     */
    private static final String dpsBaseFolder = "/storage/emulated/0/TestDpsDownloadTask/";

}
