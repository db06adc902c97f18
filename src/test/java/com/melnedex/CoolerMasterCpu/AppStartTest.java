/*
 * Starts the app from its manifest and checks that the application object and the CpuProcessor
 * receiver are in place. It then plays a three-app device, opens the main screen, runs the looper
 * until the list fills, and checks that exactly those packages are listed.
 */
package com.melnedex.CoolerMasterCpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.widget.ListView;

import com.melnedex.CoolerMasterCpu.cpuguard.CpuGuard;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuProcessor;
import com.melnedex.CoolerMasterCpu.cpuguard.ui.CpuGuardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

public class AppStartTest extends AppTestBase {

    @Test
    public void appStartsFromManifestAndMainScreenListsTheRunningApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CoolerMasterApp);
        // The static instance must be the very object Robolectric built from the manifest.
        assertSame(app, CoolerMasterApp.instance);
        // Gathers every receiver registered on the application, and the CpuProcessor singleton
        // must be among them.
        List<BroadcastReceiver> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            receivers.add(wrapper.broadcastReceiver);
        }
        assertTrue(receivers.contains(CpuProcessor.getInstance()));

        // Three processes of 50000, 30000 and 20000 kB, with the battery at 36.0 degrees and
        // status 3, BatteryManager's discharging value.
        CpuGuardLauncher.playDevice(new String[] {"com.example.game", "com.example.chat", "com.example.notes"},
                new int[] {50000, 30000, 20000}, 360, 3);
        CpuGuardActivity activity = Robolectric.buildActivity(CpuGuardActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.cpu_app_list);
        // The list can still be empty right after setup, so looper time runs for up to 30 seconds
        // until rows appear.
        CpuGuardLauncher.waitForList(list, 30);

        List<String> listed = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed.add(((CpuGuard.AppUsage) list.getAdapter().getItem(i)).appInfo.pkgName);
        }
        // A size of three plus containsAll of three distinct names means exactly these packages
        // are listed, in any order.
        assertEquals(3, listed.size());
        assertTrue(listed.containsAll(List.of("com.example.game", "com.example.chat", "com.example.notes")));
    }
}
