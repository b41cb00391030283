/*
 * Builds a settings screen with one row per CheckboxSetting. Each row's checkbox reads and writes
 * a boolean preference keyed by that setting's string. The fragment injects its PreferencesService
 * in its constructor before any view exists. DownloadListAdapter builds the rows from the enum's
 * declaration order. onCreateView creates the ListView once and returns the same instance on later
 * calls.
 */
package com.cynovia.sitibv.dpp.russianews.placeholder;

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

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;

import javax.inject.Inject;

public class TestSettingsFragment extends Fragment {
    /**
     * The list view is kept across onCreateView calls, so the screen is rebuilt from the same view
     * rather than a new one.
     */
    private ListView _view = null;
    private DownloadListAdapter _adapter = null;

    /**
     * Declaration order sets row order, since the adapter indexes values() by position.
     */
    private enum CheckboxSetting {
        FILL_SCREEN("EnableArticleFillScreen"),
        SKIP_COLLECTION_BROWSE_PAGE("SkipCollectionBrowsePage"),
        ENABLE_PEEKABOO_VIEW("EnablePeekabooView"),
        ENABLE_EXPLICIT_DOWNLOAD("EnableExplicitDownload"),
        DISABLE_CARD_PREFETCH("DisableCardPrefetch"),
        ENABLE_EXTENSIBILITY("EnableExtensibility"),
        ENABLE_PDF_RENDER_TIMER("EnablePdfRenderTimer"),
        ENABLE_PDF_HYPERLINK_OUTLINER("EnablePdfHyperlinkOutliner");

        /**
         * This field, not Enum.name(), is the preference key and the row label. For example,
         * FILL_SCREEN uses "EnableArticleFillScreen".
         */
        public final String name;

        private CheckboxSetting(String name) {
            this.name = name;
        }
    }

    @Inject
    PreferencesService _preferencesService;

    public TestSettingsFragment() {
        // Injection runs in the constructor, so _preferencesService is already set before getView
        // can read preferences.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    public class DownloadListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return CheckboxSetting.values().length;
        }

        @Override
        public CheckboxSetting getItem(int position) {
            return CheckboxSetting.values()[position];
        }

        /**
         * All rows report id 0, so callers cannot tell rows apart by id.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A new row is built on every call and convertView is not reused. The current preference
         * value is therefore read afresh each time a row is shown.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);

            AbsListView.LayoutParams llp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            layout.setLayoutParams(llp);

            TextView view = new TextView(context);
            // A width of 0 with weight 1 lets the label take all space the checkbox leaves, which
            // pushes the checkbox to the right edge.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1);

            layout.addView(view, lp);

            final CheckboxSetting setting = getItem(position);

            if (setting != null) {
                view.setText(setting.name);

                CheckBox checkbox = new CheckBox(context);
                // The result may be null, and the next line treats null the same as false.
                Boolean enabled = _preferencesService.getBoolean(setting.name, false);

                checkbox.setChecked(enabled != null && enabled);

                lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                layout.addView(checkbox, lp);
                // The checkbox is made non-focusable so it does not take focus away from the list
                // row.
                checkbox.setFocusable(false);

                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Every toggle is written at once under the setting's key. There is no
                        // save step.
                        _preferencesService.setBoolean(setting.name, isChecked);
                    }
                });
            }

            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // setPadding takes pixels, so this is 20 px above and below, unlike the 20 sp text
            // size.
            view.setPadding(0, 20, 0, 20);

            return layout;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // A View can have only one parent. The cached list is detached from any earlier container
        // so the fragment host can attach it again.
        if (_view != null) {
            if (_view.getParent() instanceof ViewGroup) {
                ((ViewGroup) _view.getParent()).removeView(_view);
            }

            view = _view;
        } else {
            _adapter = new DownloadListAdapter();
            // The list is built with the application context, not the activity context.
            _view = new ListView(getActivity().getApplicationContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            _view.setLayoutParams(lp);

            _view.setAdapter(_adapter);

            _view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row clicks do nothing; only the checkbox changes a setting.
                    return;
                }
            });

            view = _view;
        }

        return view;
    }
}
