package net.im.client;

import android.content.Context;

/**
 * What the transport needs from the client: the system config, the global timer and the app's
 * context, whose settings Config reads.
 */
public class ClientContext {

    private final Context context;

    private SystemConfig systemConfig = new SystemConfig();

    private final GlobalTimer globalTimer = new GlobalTimer();

    public ClientContext(Context context) {
        this.context = context;
        Config.setContext(context);
    }

    public Context getContext() {
        return context;
    }

    public SystemConfig getSystemConfig() {
        return systemConfig;
    }

    public void setSystemConfig(SystemConfig systemConfig) {
        this.systemConfig = systemConfig;
    }

    public GlobalTimer getGlobalTimer() {
        return globalTimer;
    }
}
