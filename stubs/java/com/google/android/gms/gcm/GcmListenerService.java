/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GcmListenerService: a small
 * replacement written from this app's calls, because the GCM library is not served here. A message
 * arrives as a started intent; its extras are handed to onMessageReceived, with the "from" extra as
 * the sender.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = (intent != null) ? intent.getExtras() : null;
        if (extras != null) {
            onMessageReceived(extras.getString("from"), extras);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
