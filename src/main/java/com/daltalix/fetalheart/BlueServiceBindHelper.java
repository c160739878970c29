/*
 * Wraps one ServiceConnection to BaseBluetoothService. startService keeps the service running
 * apart from any binding, where the system allows it, and bindFhrService binds it. Once connected,
 * the callback is set on the service before the change listener receives it. unbindFhrDevice and a
 * lost connection both report null and false to the listener.
 */
package com.daltalix.fetalheart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.daltalix.coreservice.BaseBluetoothService;
import com.daltalix.coreservice.BlueServiceCallBack;
import com.daltalix.help.L;

/** Starts and binds the Bluetooth service and hands it over once bound. */
public class BlueServiceBindHelper {

    public interface BlueServiceChange {
        void onServiceChange(BaseBluetoothService service, boolean isBind);
    }

    private final Context context;
    private final BlueServiceCallBack callBack;
    private final BlueServiceChange change;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is the service's LocalBinder, so the service object is reached directly.
            BaseBluetoothService service = ((BaseBluetoothService.LocalBinder) binder).getService();
            // The service already reports to the callback by the time the listener gets it.
            service.setCallback(callBack);
            change.onServiceChange(service, true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
            change.onServiceChange(null, false);
        }
    };

    public BlueServiceBindHelper(Context appContext, BlueServiceCallBack callBack, BlueServiceChange change) {
        this.context = appContext;
        this.callBack = callBack;
        this.change = change;
    }

    private Intent intent() {
        return new Intent(context, BaseBluetoothService.class);
    }

    public void startService() {
        try {
            context.startService(intent());
        } catch (IllegalStateException e) {
            // the app is in the background: binding starts the service when it is needed
            L.w("service not started: " + e);
        }
    }

    public void bindFhrService() {
        // bound is what bindService returned; when it is false there is no binding, and unbind
        // does nothing.
        bound = context.bindService(intent(), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindFhrDevice() {
        // unbindService throws for a connection that is not bound, so this check is needed.
        if (!bound) return;
        context.unbindService(connection);
        bound = false;
        change.onServiceChange(null, false);
    }

    public void stopService() {
        context.stopService(intent());
    }
}
