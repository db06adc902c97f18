/*
 * Confirmation dialog shown before an app is unselected. It shows the app's name, icon and a
 * summary, and offers cancel, confirm and a tickable check icon. Confirm runs the caller's
 * listener, logs and stores the check state, then closes; cancel just closes and logs.
 */
package com.melnedex.CoolerMasterCpu.cpuguard.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnedex.CoolerMasterCpu.Analytics;
import com.melnedex.CoolerMasterCpu.AppSettings;
import com.melnedex.CoolerMasterCpu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CpuUnselectDialog extends CommonDialog implements View.OnClickListener {

    private TextView appTitleView;
    private ImageView iconView;
    private TextView contentSummaryView;
    private final ImageView checkView;
    /**
     * Set by the caller; when it is null, confirm still saves the check state and dismisses, but
     * nothing else runs.
     */
    private View.OnClickListener confirmListener;

	public CpuUnselectDialog(final Context context) {
		super(context);
        hideTitle();
        hideButtonPanel();
        final View customView = getLayoutInflater()
                .inflate(R.layout.cpu_guard_unselect_dialog, null);
        final View cancelBtn = customView.findViewById(R.id.cpu_unselect_dialog_cancel_btn);
        cancelBtn.setOnClickListener(this);
        final View confirmBtn = customView.findViewById(R.id.cpu_unselect_dialog_confirm_btn);
        confirmBtn.setOnClickListener(this);

        appTitleView = (TextView) customView.findViewById(R.id.cpu_unselect_dialog_app_title);
        iconView = (ImageView) customView.findViewById(R.id.cpu_unselect_dialog_icon);
        contentSummaryView = (TextView) customView.findViewById(R.id.cpu_unselect_dialog_content_summary);
        checkView = (ImageView) customView.findViewById(R.id.cpu_guard_unselect_check);
        checkView.setOnClickListener(this);

        hideDividers();
        setCustomBody(customView);
        setCanceledOnTouchOutside(true);
        Analytics.logEvent("cgc", "cguds", 1);
	}

    @Override
    public void onClick(View v) {
        // The three clickable views are told apart by view id, so they share this one handler.
        int id = v.getId();
        if (id == R.id.cpu_unselect_dialog_cancel_btn) {
            this.dismiss();
            Analytics.logEvent("cgc", "cgudcac", 1);
        } else if (id == R.id.cpu_unselect_dialog_confirm_btn) {
            if (confirmListener != null) {
                // The caller's listener runs before the analytics event and before the check state
                // is stored; the logged value is the check icon's selected state at that moment.
                confirmListener.onClick(v);
                JSONObject content = new JSONObject();
                try {
                    content.put("cgudcs", checkView.isSelected());
                    Analytics.logEvent("cgjc", content);
                } catch (JSONException e) {
                    // ignored
                }
            }
            // The check state is saved on every confirm, whether or not a listener is set; an
            // unticked box stores false.
            AppSettings.setUnselectConfirmed(checkView.isSelected());
            this.dismiss();
        } else if (id == R.id.cpu_guard_unselect_check) {
            // The check icon uses the view's selected state as its toggle, flipping on each tap.
            checkView.setSelected(!checkView.isSelected());
        }
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void setAppTitle(String s) {
        appTitleView.setText(s);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setContentSummary(String s) {
        contentSummaryView.setVisibility(View.VISIBLE);
        // The summary view becomes visible only when a caller supplies text through here.
        contentSummaryView.setText(Html.fromHtml(s));
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

}
