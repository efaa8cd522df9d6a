/*
 * Starts NotificationService on any broadcast it receives, unless a service with that class name
 * is already listed as running, so repeated broadcasts don't restart the polling loops.
 */
package com.cyvelio.Service;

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
            } catch (IllegalStateException e) {
                // startService throws IllegalStateException when the platform refuses a background
                // start; the error is printed and the service stays stopped until a later
                // broadcast.
                e.printStackTrace();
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
