// Stand-in for the (obfuscated) UM ad SDK's service component: a no-op Service.
package net.u.m;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ccsayssd extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
