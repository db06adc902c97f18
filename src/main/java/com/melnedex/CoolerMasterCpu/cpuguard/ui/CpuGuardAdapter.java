/*
 * List adapter that shows one row per app usage entry, with icon, name, grade bar and checkbox,
 * and keeps the checked flags on the entries themselves. Unchecking a high-grade entry can go
 * through a confirmation dialog before the flag flips. Tapping a row opens a detail dialog for
 * that entry. A selection listener is told when a flag changes, and getSelectedItems collects the
 * checked entries for the caller. Fields track the open dialogs, so a second one of each kind is
 * not opened while one is showing.
 */
package com.melnedex.CoolerMasterCpu.cpuguard.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnedex.CoolerMasterCpu.AppSettings;
import com.melnedex.CoolerMasterCpu.R;
import com.melnedex.CoolerMasterCpu.apps.AppInfo;
import com.melnedex.CoolerMasterCpu.apps.AppInfoRepository;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuGuard;

import java.util.ArrayList;
import java.util.List;

public class CpuGuardAdapter extends ArrayAdapter {

    /**
     * Caches a row's child views on the row through its tag, so recycled rows skip repeated
     * lookups.
     */
    private static class ViewHolder {
        public ImageView iconView;
        public ImageView highlightView;
        public TextView nameView;
        public CpuGuardProgressBar progressBar;
        public TextView percentView;
        public TextView summaryView;
        public CheckBox checkBox;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    private Context context;
    private Resources resources;
    private final LayoutInflater inflater;
    private List<CpuGuard.AppUsage> items;
    private CpuGuard guardManager;
    /**
     * Kept so that a second confirmation is not opened while one is still showing.
     */
    private CpuUnselectDialog unselectDialog;
    /**
     * Plays the same role for the detail dialog that a row tap opens.
     */
    private CpuCleanDialog cleanDialog;
    private OnSelectionChangedListener dataChangedListener;

    public CpuGuardAdapter(Context context, List<CpuGuard.AppUsage> items) {
        // The same list object goes to the base adapter and is kept here, so replaceItems changes
        // what both see.
        super(context, 0, items);
        this.context = context;
        this.items = items;
        resources = context.getResources();
		inflater = LayoutInflater.from(context);
		guardManager = CpuGuard.getInstance();
    }

    public void replaceItems(List<CpuGuard.AppUsage> items) {
        // A null list is rejected before anything is cleared, so the current items stay intact.
        if (items == null) {
            throw new IllegalArgumentException();
        }
        setNotifyOnChange(false);

        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public List<CpuGuard.AppUsage> getItemsCopy() {
        // The copy is detached, so later replaceItems calls do not change what the caller holds;
        // the entry objects themselves are shared.
        return new ArrayList<CpuGuard.AppUsage>(items);
    }

    /**
     * Return AppUsage objects which are checked.
     *
     * @return selected object list
     */
    public List<CpuGuard.AppUsage> getSelectedItems() {
        List<CpuGuard.AppUsage> list = new ArrayList<>();
        for (CpuGuard.AppUsage usage : items) {
            // Results keep the list order; no checked entries, or an empty list, gives an empty
            // result.
            if (usage.checked) {
                list.add(usage);
            }
        }
        return list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids follow positions rather than entries.
        return position;
    }

    public CpuGuard.AppUsage getAppItem(int position) {
        return items.get(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Object getItem(int position) {
        return getAppItem(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views are inflated and cached only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cpu_guar_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.cpu_icon);
            viewHolder.highlightView = (ImageView) convertView.findViewById(R.id.cpu_icon_highlight);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.cpu_name);
            viewHolder.progressBar = (CpuGuardProgressBar) convertView.findViewById(R.id.percent_bar);
            viewHolder.percentView = (TextView) convertView.findViewById(R.id.percent_title);
            viewHolder.summaryView = (TextView) convertView.findViewById(R.id.percent_summary);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cpu_checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CpuGuard.AppUsage appUsage = getAppItem(position);

        // A missing package clears the icon, so a recycled row shows no other app's icon.
        AppInfo iconInfo = AppInfoRepository.getAppInfo(appUsage.appInfo.pkgName);
        if (iconInfo != null) {
            Drawable icon = iconInfo.getIcon();
            viewHolder.iconView.setBackgroundDrawable(icon);
        } else {
            viewHolder.iconView.setBackgroundDrawable(null);
        }
        viewHolder.nameView.setText(appUsage.appInfo.getName());
        // Set score number and progress bar style.
        viewHolder.progressBar.setProgress(appUsage.grade);
        viewHolder.percentView.setText(Integer.toString(appUsage.grade));
        // A grade of 4 or more marks the row as high: red percent text with the highlight shown
        // (for example, grade 5). Grade 3 gets blue text with the highlight removed. Both branches
        // set both views, so a recycled row never keeps the previous row's state.
        if (appUsage.grade >= 4) {
			viewHolder.percentView.setTextColor(context.getResources().getColor(R.color.cpu_guard_progress_bar_red));
            viewHolder.highlightView.setVisibility(View.VISIBLE);
        } else {
			viewHolder.percentView.setTextColor(context.getResources().getColor(R.color.cpu_guard_progress_bar_blue));
            viewHolder.highlightView.setVisibility(View.GONE);
        }
		viewHolder.summaryView.setText(resources.getString(R.string.cpu_guard_list_percent_summer));
        // The checkbox is reset from the entry on every bind, since a recycled row may have shown
        // a different entry.
        viewHolder.checkBox.setChecked(appUsage.checked);
        final ViewHolder holder = viewHolder;
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Confirmation is needed only when unchecking a checked entry of grade 4 or more
                 // while the prompt is not disabled. Checking a box, a low grade or a disabled
                 // prompt flips the flag at once.
                 if (appUsage.checked && appUsage.grade >= 4 && !AppSettings.isUnselectPromptDisabled()) {
                     if (unselectDialog != null && unselectDialog.isShowing()) {
                         return;
                     }
                     // The click has already toggled the box, so it is set back to the entry's
                     // unchanged state until the user confirms.
                     holder.checkBox.setChecked(appUsage.checked);
                     unselectDialog = new CpuUnselectDialog(context);
                     unselectDialog.setAppTitle(appUsage.appInfo.getName());
                     unselectDialog.setIcon(appUsage.appInfo.getIcon());
                     unselectDialog.setContentSummary(resources.getString(R.string.cpu_guard_unselect_dialog_summary_text, appUsage.grade));
                     unselectDialog.setConfirmListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             // The flag flips only on confirm; cancelling leaves the entry
                             // checked.
                             appUsage.checked = !appUsage.checked;
                             if (dataChangedListener != null) {
                                 dataChangedListener.onSelectionChanged();
                             }
                             notifyDataSetChanged();
                         }
                     });
                     unselectDialog.show();
                 } else {
                     appUsage.checked = !appUsage.checked;
                     if (dataChangedListener != null) {
                         dataChangedListener.onSelectionChanged();
                     }
                 }
                // This runs after both branches, but not after the early return while a
                // confirmation is already showing, and redraws the boxes from the flags.
                notifyDataSetChanged();
            }
        });
        (convertView.findViewById(R.id.rippleLayout_list_item)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cleanDialog != null && cleanDialog.isShowing()) {
                    return;
                }

                // The entry is read at the row's bound position from a copy of the list taken at
                // tap time.
                final List<CpuGuard.AppUsage> snapshot = getItemsCopy();
                cleanDialog = new CpuCleanDialog(context);
                CpuGuard.AppUsage appUsage = snapshot.get(position);
                AppInfo appInfo = appUsage.appInfo;
                cleanDialog.setAppTitle(appInfo.getName());
                cleanDialog.setIcon(appInfo.getIcon());
                cleanDialog.setContentSummary(guardManager.getSummaryResId(appUsage.grade));

                // The same grade threshold picks between the two summary strings, each formatted
                // with the entry's percent.
                if (appUsage.grade >= 4) {
                    cleanDialog.setAppSummary(context.getResources().getString(
                            R.string.cpu_guard_dialog_title_summary2, appUsage.percent));
                } else {
                    cleanDialog.setAppSummary(context.getResources().getString(
                            R.string.cpu_guard_dialog_title_summary1, appUsage.percent));
                }
               int abnormalCount = AppSettings.getAbnormalCount(appInfo.pkgName);
                // The abnormal-count line and its colour appear only when that package's count is
                // above zero; otherwise the content title keeps its layout state.
                if (abnormalCount > 0) {
                    cleanDialog.setTemperatureColor(appUsage.grade);
                    cleanDialog.setContentTitle(context.getResources().getString(
                            R.string.cpu_guard_dialog_content_content, abnormalCount));
                }
                cleanDialog.show();
            }

        });

        return convertView;
    }

    /**
     * Set listener for notifying data changed.
     *
     * @param listener Listener while data changed.
     */
    public void setDataChangedListener(OnSelectionChangedListener listener) {
        this.dataChangedListener = listener;
    }
}
