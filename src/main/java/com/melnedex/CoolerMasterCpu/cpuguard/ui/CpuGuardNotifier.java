/*
 * Posts the CPU guard status notification under throttling rules, and cancels it again.
 * showNotification checks that the feature is on, then a new-user grace period, a minimum gap
 * since the last notice and a daily show limit, updating the stored counters along the way. Only
 * then does it build a custom-layout notification showing time and temperature, and log the
 * display. The notifier is a lazily created single instance that keeps the app and notification
 * manager in static fields, and notificationShown decides whether cancelling logs an event.
 */
package com.melnedex.CoolerMasterCpu.cpuguard.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.RemoteViews;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnedex.CoolerMasterCpu.AppKeys;
import com.melnedex.CoolerMasterCpu.AppLog;
import com.melnedex.CoolerMasterCpu.AppSettings;
import com.melnedex.CoolerMasterCpu.Analytics;
import com.melnedex.CoolerMasterCpu.CoolerMasterApp;
import com.melnedex.CoolerMasterCpu.R;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuDataManager;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuGuard;
import com.melnedex.CoolerMasterCpu.utils.TemperatureUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CpuGuardNotifier {

    private static CpuGuardNotifier instance;
    private static CoolerMasterApp app;
    private static NotificationManager notificationManager;
    private boolean notificationShown;

    private CpuGuardNotifier() {
        app = CoolerMasterApp.instance;
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static CpuGuardNotifier getInstance() {
		// Built on the first call; the constructor fills the static app and notification manager
		// fields that the other methods use.
		if (instance == null){
			instance = new CpuGuardNotifier();
		}
		return instance;
	}

    public boolean showNotification() {
        boolean show = false;
        if (AppSettings.isCpuGuardEnabled()) {
			CpuDataManager.getInstance();
            long currentTime = System.currentTimeMillis();

            // Hours become milliseconds through a long factor; for example, 24 hours gives
            // 86,400,000 ms. Within that span after install, nothing is shown.
            long timeLimit = AppKeys.getNewUserIntervalHours() * 3600*1000L;

            if(currentTime - AppSettings.getInstallTime() <= timeLimit){
                AppLog.log("CpuGuardNotification","new user intervalTime return");
                return false;
            }

            timeLimit = AppKeys.getIntervalHours() * 3600*1000L;
            // The same conversion applies to the gap since the last notice; for example, 6 hours
            // is 21,600,000 ms, and a gap exactly equal to the limit still blocks.
            if(currentTime - AppKeys.getLastShowTime() <= timeLimit){
                AppLog.log("CpuGuardNotification","intervalTime return");
                return false;
            }
            int realCount = AppKeys.getShowCount();
            int limitCount = AppKeys.getShowLimit();
            AppLog.log("CpuGuardNotification","showed count == %d limit count = %d",realCount,limitCount);
            // A limit of zero or less blocks every notice. With a positive limit, shows are
            // counted in a 24-hour window that starts at the first show: inside it, the count
            // rises until it reaches the limit (a limit of 3 allows three). Once the window has
            // passed, the count restarts at 1 and a new window starts now.
            if(limitCount > 0){
                int timeDayLimit = 3600 * 24 * 1000;
                if(currentTime - AppKeys.getFirstShowTime() <= timeDayLimit) {
                    if (realCount >= limitCount) {
                        AppLog.log("CpuGuardNotification","count limit return");
                        return false;
                    }else{
                        AppKeys.setShowCount(realCount+1);
                    }
                }else{
                    AppKeys.setShowCount(1);
                    AppKeys.setFirstShowTime(currentTime);
                }
            }
            else{
                return false;
            }

			Spanned title = Html.fromHtml(app.getString(R.string.cpu_guard_notifi_title));
			// The description is the current clock time in 24-hour form, for example 14:05:09.
			String time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
					.format(new Date(System.currentTimeMillis()));
			Spanned description = Html.fromHtml(time);
            String btnText = app.getString(R.string.cpu_guard_dialog_right_btn);
            RemoteViews contentView = new RemoteViews("com.melnedex.CoolerMasterCpu", R.layout.cpu_guard_notification);
            PendingIntent contentIntent = createContentIntent(app);
			contentView.setOnClickPendingIntent(R.id.cpu_notification_btn, contentIntent);
			Notification notification = new Notification();
			contentView.setTextViewText(R.id.cpu_notification_title_des, title);
			contentView.setTextViewText(R.id.cpu_notification_content_des, description);
            contentView.setTextViewText(R.id.cpu_notification_btn, btnText);

            int scoreTempLevel = CpuGuard.getInstance().getTempLevel(false);
            String[] tempText = TemperatureUtils.formatTemperature(app, scoreTempLevel);
            // The first temperature string is read as a float and cut to whole degrees, so "45.8"
            // shows as 45; the second string is the unit.
            contentView.setTextViewText(R.id.cpu_notification_temp_num,String.valueOf(Float.valueOf(tempText[0]).intValue()));
            contentView.setTextViewText(R.id.cpu_notification_temp_unit, tempText[1]);

			notification.tickerText = title;
			notification.contentView = contentView;
			notification.contentIntent = contentIntent;
			notification.icon = R.drawable.cpu_notification_small;
			// Auto-cancel removes the notice once it is tapped, and the delete intent sends a
			// broadcast to the receiver when the user clears it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
            Intent i = new Intent(app, NotificationDeleteReceiver.class);
            i.putExtra("notification_name", 1);
            notification.deleteIntent = PendingIntent.getBroadcast(app,
                    1, i, PendingIntent.FLAG_CANCEL_CURRENT);

			// Id 1 is shared with cancelNotification, so a new notice replaces any earlier one.
			notificationManager.notify(1, notification);
			show = true;
			notificationShown = true;

            Analytics.logEvent("cgc", "cgnsv", 1);
            Analytics.logEvent("cpc",
                    ((PowerManager) app.getSystemService(Context.POWER_SERVICE)).isScreenOn() ? "cpaon" : "cpaoff");
            Analytics.logEvent(5, "cpu guard 通知栏展示，上报5级活跃");
            FirebaseAnalytics.getInstance(app).logEvent("notification_heat_show", null);

            // The last-show time is stored only after posting, and the interval check above
            // compares against it.
            AppKeys.setLastShowTime(System.currentTimeMillis());
        }
        return show;
    }

    public void cancelNotification() {
        notificationManager.cancel(1);
        // The cancel call runs every time, but the event is logged only while the flag says a
        // notice is up. The flag is then cleared, so repeated cancels log once.
        if (notificationShown) {
            notificationShown = false;
            JSONObject json = new JSONObject();
            try {
                json.put("cgncb", "cgncbs");
                Analytics.logEvent("cgnck", json);
            } catch (JSONException e) {
                // ignored
            }
        }
    }

    private static PendingIntent createContentIntent(Context context) {
        Intent launch = new Intent(context, CpuGuardActivity.class);
        // Opens the CPU guard screen in a new task and clears activities above an existing
        // instance, with an extra marking the launch; FLAG_UPDATE_CURRENT refreshes the extras of
        // an existing pending intent with request code 0.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launch.putExtra("efk", 1);
        return PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void setNotificationShown(boolean showFlag) {
    	this.notificationShown = showFlag;
    }

    public boolean isNotificationShown(){
    	return this.notificationShown;
    }
}
