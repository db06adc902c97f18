/*
 * Handles a broadcast sent when a notification is dismissed. Only intents whose
 * "notification_name" int extra is 1 are handled: the CpuGuardNotifier is marked as no longer
 * showing its notification, then one event goes to Analytics with a JSON payload and one goes to
 * Firebase Analytics.
 */
package com.melnedex.CoolerMasterCpu.cpuguard.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnedex.CoolerMasterCpu.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDeleteReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    if (intent == null) {
      return;
    }

    // A missing extra reads as 0 and is ignored like any other value except 1.
    int type = intent.getIntExtra("notification_name", 0);

    if (type != 1) {
      return;
    }

    CpuGuardNotifier.getInstance().setNotificationShown(false);

    JSONObject json = new JSONObject();
    try {
      // If put throws, the Analytics event is skipped, but the Firebase event below is still
      // logged.
      json.put("cgncb", "cgncbu");
      Analytics.logEvent("cgnck", json);
    } catch (JSONException e) {
    }

    FirebaseAnalytics firebaseAPI = FirebaseAnalytics.getInstance(context);
    firebaseAPI.logEvent("notification_heat_swipe", null);
  }
}
