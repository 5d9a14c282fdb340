// Stand-in for com.igexin.sdk.PushService of the Getui push SDK: the service that hosts the push
// connection. Here there is no Getui server, so it only runs as a started service.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
