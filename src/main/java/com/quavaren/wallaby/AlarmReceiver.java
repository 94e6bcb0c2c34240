package com.quavaren.wallaby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Starts the app for an alarm. The device is kept awake until the activity has come up and
 * releases the wake lock.
 */
public class AlarmReceiver extends BroadcastReceiver {

    public static class AlarmWakeLock {
        /** Held from the alarm until the activity releases it; null when no alarm started the app. */
        public static PowerManager.WakeLock __wakeLock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wallaby:alarm");
        // Each new intent the activity reads posts a release: one release frees the lock, the others do nothing.
        wakeLock.setReferenceCounted(false);
        // The timeout releases the lock even if the activity never comes up.
        wakeLock.acquire(60000L);
        AlarmWakeLock.__wakeLock = wakeLock;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
