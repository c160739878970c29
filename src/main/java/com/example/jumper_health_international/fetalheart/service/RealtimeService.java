/*
 * A bound service that returns a LocalBinder from onBind. The binder's getService returns the
 * running service instance, so a component in the same process can call it directly once bound.
 */
package com.example.jumper_health_international.fetalheart.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class RealtimeService extends Service {
    private IBinder iBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    public class LocalBinder extends Binder {
        public RealtimeService getService() {
            return RealtimeService.this;
        }
    }
}
