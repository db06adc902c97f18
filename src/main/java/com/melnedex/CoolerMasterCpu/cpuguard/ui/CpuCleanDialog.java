/*
 * Card-style dialog that describes one app's CPU use. It builds on the shared dialog with the
 * title and button panel hidden and a custom body holding an icon, name, summary and an optional
 * content title. A close icon dismisses it, and each construction logs an analytics event.
 */
package com.melnedex.CoolerMasterCpu.cpuguard.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnedex.CoolerMasterCpu.Analytics;
import com.melnedex.CoolerMasterCpu.R;

public class CpuCleanDialog extends CommonDialog implements View.OnClickListener {

    private TextView appTitleView;
    private ImageView iconView;
    private TextView appSummaryView;
    private TextView contentTitleView;
    private TextView contentSummaryView;
    private CommonRippleRelativeLayout closeButton;

	public CpuCleanDialog(final Context context) {
		super(context);
        hideTitle();
        hideButtonPanel();
		View contentView = getLayoutInflater().inflate(R.layout.cpu_guard_clean_dialog, null);
        appTitleView = (TextView) contentView.findViewById(R.id.cpu_app_title);
        iconView = (ImageView) contentView.findViewById(R.id.cpu_icon);
        appSummaryView = (TextView) contentView.findViewById(R.id.cpu_app_summary);
        contentTitleView = (TextView) contentView.findViewById(R.id.cpu_content_title);
        contentSummaryView = (TextView) contentView.findViewById(R.id.cpu_content_summary);

        closeButton = (CommonRippleRelativeLayout) contentView.findViewById(R.id.ic_close);
        closeButton.setOnClickListener(this);

        setCustomBody(contentView);
        hideDividers();
        setCanceledOnTouchOutside(true);

        // Logged once per construction, so each new instance counts as one display whether or not
        // show is called.
        Analytics.logEvent("cgc", "cgcds", 1);
	}

    @Override
    public void onClick(View v) {
        if(v == closeButton) {
            dismiss();
        }
    }

    public void setAppTitle(String s) {
        appTitleView.setText(s);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setAppSummary(String s) {
        // The text is parsed as HTML, so markup in formatted string resources is rendered rather
        // than shown as text.
        appSummaryView.setText(Html.fromHtml(s));
    }

    public void setContentTitle(String s) {
        // The content title is made visible only when this is called, so a dialog that never gets
        // a title keeps the layout's default visibility.
        contentTitleView.setVisibility(View.VISIBLE);
        contentTitleView.setText(Html.fromHtml(s));
    }

    public void setTemperatureColor(int level) {
        // Level 4 or above picks the abnormal colour and anything lower the normal one; for
        // example, 4 is abnormal and 3 is normal. The list adapter uses the same threshold.
        if(level >= 4) {
            contentTitleView.setTextColor(this.getContext().getResources().getColor(R.color.cpu_guard_temp_abnormal_color));
        }
        else {
            contentTitleView.setTextColor(this.getContext().getResources().getColor(R.color.cpu_guard_temp_normal_color));
        }
    }

    public void setContentSummary(int resId) {
        contentSummaryView.setText(resId);
    }


}
