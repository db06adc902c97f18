/*
 * Resets process-wide state by reflection after each test. It nulls the instance field of each
 * listed singleton, empties DataPipe's two static maps, ends the animation library's animations
 * and drops its thread handler, and clears the LocalBroadcastManager singleton. Every subclass
 * also runs under the ShadowAmWithPss shadow, so process memory and kills are faked.
 */
package com.melnedex.CoolerMasterCpu;

import android.support.v4.content.LocalBroadcastManager;

import com.ascalapi.library.notify.DataPipe;
import com.ascalapi.lockscreen.LockScreenManager;
import com.melnedex.CoolerMasterCpu.card.CardManager;
import com.melnedex.CoolerMasterCpu.card.CardQuota;
import com.melnedex.CoolerMasterCpu.card.CardRegistry;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuDataCollector;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuDataManager;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuGuard;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuProcessor;
import com.melnedex.CoolerMasterCpu.cpuguard.ui.CpuGuardNotifier;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Runs each test on a fresh app: Robolectric keeps statics between tests, and the app's start
 * (which runs before a test's @Before) must not find the last test's singletons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CpuGuardLauncher.ShadowAmWithPss.class)
public abstract class AppTestBase {

    @After
    public void resetStatics() throws Exception {
        // Each listed class must declare a static field named exactly instance; otherwise
        // getDeclaredField throws NoSuchFieldException and the teardown fails.
        for (Class<?> type : new Class<?>[] {CpuGuard.class, CpuProcessor.class, CpuDataCollector.class,
                CpuDataManager.class, CpuGuardNotifier.class, AppState.class, CardRegistry.class, CardQuota.class,
                CardManager.class, LockScreenManager.class}) {
            setStatic(type, "instance", null);
        }
        // The maps are emptied in place, so the last test's stored configs and listeners are gone
        // while the map objects stay the same.
        for (String name : new String[] {"DATA", "LISTENERS"}) {
            Field field = DataPipe.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
        ValueAnimator.clearAllAnimations();
        // Removing the thread-local value leaves this thread with no animation handler, so the
        // next get on it finds none.
        Field handler = ValueAnimator.class.getDeclaredField("sAnimationHandler");
        handler.setAccessible(true);
        ((ThreadLocal<?>) handler.get(null)).remove();
        // The support library keeps its LocalBroadcastManager in mInstance; nulling it drops the
        // manager, together with the receivers the last app registered.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * Writes a static field whatever its access. A static final field is refused, because
     * Field.set throws IllegalAccessException on it.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
