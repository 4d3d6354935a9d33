/*
 * Starts NotificationService from any broadcast it receives, unless the service is already
 * running. onReceive stores the context, scans the running services by class name, and calls
 * startService only when no match is found.
 */
package com.lordadex.Service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

public class ServiceReceiver extends BroadcastReceiver {
    Context contextService;

    @Override
    public void onReceive(Context context, Intent intent) {
        contextService = context;
        if (!isMyServiceRunning(NotificationService.class)) {
            try {
                context.startService(new Intent(context, NotificationService.class));
            } catch (IllegalStateException error) {
                error.printStackTrace();
            }
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) Objects.requireNonNull(contextService.getSystemService(Context.ACTIVITY_SERVICE));
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
