package com.melnedex.CoolerMasterCpu.setting;

import android.app.Activity;
import android.os.Bundle;

import com.melnedex.CoolerMasterCpu.R;

/**
 * A page that tells why a hot CPU is dangerous.
 */
public class CpuDangerTipsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same text page and back handling as IntroductionActivity; only the title and
        // text differ.
        IntroductionActivity.showTextPage(this, R.string.danger_tips_title, R.string.danger_tips_text);
    }
}
