package com.melnedex.CoolerMasterCpu.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnedex.CoolerMasterCpu.R;
import com.melnedex.CoolerMasterCpu.cpuguard.ui.MainTitle;

/**
 * A page that tells how cooling the CPU works.
 */
public class IntroductionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTextPage(this, R.string.introduction_title, R.string.introduction_text);
    }

    /**
     * Shows the text page with its title, whose back button closes the page.
     */
    static void showTextPage(final Activity activity, int titleRes, int textRes) {
        // Must come first, because the lookups below find views inside this layout.
        activity.setContentView(R.layout.activity_text_page);
        MainTitle title = (MainTitle) activity.findViewById(R.id.main_title);
        title.setTitleText(titleRes);
        title.setLeftButtonOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the activity that was passed in, so each page that uses this helper
                // finishes itself.
                activity.finish();
            }
        });
        ((TextView) activity.findViewById(R.id.page_text)).setText(textRes);
    }
}
