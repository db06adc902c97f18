/*
 * Runs the CPU scan screen: onCreate wires the views, keeps the cool-down button off and starts a
 * scan, whose animation and CpuGuard result run independently of each other. The result fills the
 * app list, turns the button on and refreshes the ticked share and the guard state. A cool-down
 * stops the ticked apps and the guard, records the finish time, swaps the main content for the
 * result page and fills it with cards from CardDataHelper. The card adapter exists only after that
 * load finishes, which is why the resume and pause handlers check it for null.
 */
package com.melnedex.CoolerMasterCpu.cpuguard.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melnedex.CoolerMasterCpu.Analytics;
import com.melnedex.CoolerMasterCpu.AppSettings;
import com.melnedex.CoolerMasterCpu.R;
import com.melnedex.CoolerMasterCpu.card.CardCategory;
import com.melnedex.CoolerMasterCpu.card.CardDataHelper;
import com.melnedex.CoolerMasterCpu.card.item.Card;
import com.melnedex.CoolerMasterCpu.card.ui.CardListAdapter;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuGuard;
import com.melnedex.CoolerMasterCpu.utils.TemperatureUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: scans the apps that heat the CPU, lists them, cools down the ticked ones and
 * then shows the result page of cards.
 */
public class CpuGuardActivity extends Activity {
    private GradientView gradientView;
    private MainPageTipView tipView;
    private NumProgressView numProgress;
    private TextView tempNum;
    private TextView tempUnit;
    private View scanView;
    private TextView scanStatus;
    private ListView appList;
    private Button coolDownButton;
    private CpuGuardAdapter adapter;
    private CardListAdapter cardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_guard);
        // Only a launch whose "efk" extra is 1 logs this event; without the extra it reads as 0.
        if (getIntent().getIntExtra("efk", 0) == 1) {
            Analytics.logEvent("cgc", "cgnc", 1);
        }
        gradientView = (GradientView) findViewById(R.id.gradient_view);
        tipView = (MainPageTipView) findViewById(R.id.main_page_tip);
        numProgress = (NumProgressView) findViewById(R.id.num_progress);
        tempNum = (TextView) findViewById(R.id.cpu_temp_num);
        tempUnit = (TextView) findViewById(R.id.cpu_temp_unit);
        scanView = findViewById(R.id.scan_view);
        scanStatus = (TextView) findViewById(R.id.scan_status);
        appList = (ListView) findViewById(R.id.cpu_app_list);
        coolDownButton = (Button) findViewById(R.id.cool_down_btn);

        ((MainTitle) findViewById(R.id.main_title)).setLeftButtonOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter starts empty and is filled by replaceItems once the scan result arrives.
        adapter = new CpuGuardAdapter(this, new ArrayList<CpuGuard.AppUsage>());
        // Each tick or untick recalculates the share shown in the progress view.
        adapter.setDataChangedListener(new CpuGuardAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged() {
                showSelectedPercent();
            }
        });
        appList.setAdapter(adapter);
        coolDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coolDown();
            }
        });
        // The button stays off until the scan result arrives, so a cool-down can't run against the
        // empty starting list.
        coolDownButton.setEnabled(false);
        scan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tipView.refreshState();
        // This also runs before any scan result, showing whatever temperature and level the guard
        // has at that moment.
        showGuardState();
        // cardAdapter is null until a cool-down has loaded the result cards.
        if (cardAdapter != null) {
            cardAdapter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cardAdapter != null) {
            cardAdapter.onPause();
        }
    }

    /**
     * Plays the scan animation while CpuGuard scans, then lists the apps found.
     */
    private void scan() {
        scanView.setVisibility(View.VISIBLE);
        scanStatus.setText(R.string.cpu_guard_scanning);
        // The scan view is hidden when the animation ends, whether or not the scan result has
        // arrived.
        AnimationHelper.startAnimationSequence(scanView, appList, 1000, new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                scanView.setVisibility(View.GONE);
            }
        });
        CpuGuard.getInstance().scan(new CpuGuard.ResultCallback() {
            @Override
            public void onResult(boolean normal, List<CpuGuard.AppUsage> list) {
                // The result can come back after the screen has started finishing; the list and
                // views are then left untouched.
                if (isFinishing()) {
                    return;
                }
                adapter.replaceItems(list);
                // The status text is cleared when apps were found and shows the empty message
                // otherwise.
                scanStatus.setText(list.isEmpty() ? getString(R.string.cpu_guard_list_empty) : "");
                // The button is enabled even for an empty list, in which case a cool-down stops
                // nothing.
                coolDownButton.setEnabled(true);
                showSelectedPercent();
                showGuardState();
            }
        });
    }

    /**
     * The share of the apps' CPU use that the ticked apps hold.
     */
    private void showSelectedPercent() {
        int percent = 0;
        for (CpuGuard.AppUsage usage : adapter.getSelectedItems()) {
            // The ticked apps' percents are summed, so ticked apps at 12 and 8 show 20.
            percent += usage.percent;
        }
        numProgress.setPercent(percent);
    }

    /**
     * The temperature, and the background's colour for the guard level: red while abnormal,
     * green after a cool-down, blue otherwise.
     */
    private void showGuardState() {
        CpuGuard guard = CpuGuard.getInstance();
        // The temperature is passed in tenths of a degree, so 41.26 becomes 412.6 and rounds to
        // 413; the helper returns the number and the unit as two strings.
        String[] temp = TemperatureUtils.formatTemperature(this, (int) Math.round(guard.getCurrentTemp() * 10));
        tempNum.setText(temp[0]);
        tempUnit.setText(temp[1]);
        int level = guard.getGuardLevel();
        GradientView.ColorType type = level == 4 ? GradientView.ColorType.GREEN
                : level == 2 ? GradientView.ColorType.RED : GradientView.ColorType.BLUE;
        // Animating only on a change keeps each resume from restarting the colour animation.
        if (type != gradientView.getCurrentType()) {
            gradientView.animateToType(type);
        }
    }

    /**
     * Stops the ticked apps, ends the abnormal state, keeps the finish time and opens the result
     * page.
     */
    private void coolDown() {
        CpuGuard guard = CpuGuard.getInstance();
        // The ticked list is taken from the adapter before the guard is stopped.
        guard.killProcesses(adapter.getSelectedItems());
        guard.stop();
        // The finish time is stored in wall-clock milliseconds.
        AppSettings.setCpuGuardFinishTime(System.currentTimeMillis());
        findViewById(R.id.main_content).setVisibility(View.GONE);
        findViewById(R.id.result_page).setVisibility(View.VISIBLE);
        final ListView cardList = (ListView) findViewById(R.id.result_card_list);
        // Only the finished list is used; the start and per-card progress callbacks do nothing.
        new CardDataHelper(CardCategory.CPU_GUARD_RESULT, this).load(new CardDataHelper.CardDataListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onCardLoaded(int progress, int count, Card card) {
            }

            @Override
            public void onLoadFinished(List<Card> list) {
                // Creating the adapter here is what starts the forwarding of resume and pause to
                // the cards.
                cardAdapter = new CardListAdapter(CpuGuardActivity.this, list);
                cardList.setAdapter(cardAdapter);
            }
        });
    }
}
