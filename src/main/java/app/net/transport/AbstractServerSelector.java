package app.net.transport;

import net.im.client.ClientContext;
import net.im.client.Config;

/**
 * Tries a fixed order of server addresses and records the address of the transport that succeeded.
 */
public abstract class AbstractServerSelector implements ServerSelector {

    private boolean paused = false;

    protected ClientContext client;

    private ServerAddress address;

    private TransportClient connectTo(String serverAddress) {
        TransportClient transport = null;
        // While suspended, no connection is attempted and null is returned. createDefaultTransport
        // then falls through every choice and throws.
        if (!paused) {
            try {
                // Any failure here, including a malformed address string, yields null and moves on
                // to the next choice.
                transport = createTransport(new ServerAddress(serverAddress));
            } catch (Exception e) {
            }
        }
        return transport;
    }

    @Override
    public final void suspend() {
        paused = true;
    }

    @Override
    public final void resume() {
        paused = false;
    }

    protected abstract ServerAddress addressOf(TransportClient transport);

    @Override
    public final void setContext(ClientContext client) {
        this.client = client;
    }

    @Override
    public final TransportClient createDefaultTransport() throws TransportException {

        // first choice : the proxy address from the system config
        String serverAddress = this.client.getSystemConfig().getValue("/config/servers/sipc-proxy");
        if (serverAddress == null) {
            serverAddress = Config.getProperty("server.sipc-proxy");
        }

        TransportClient transport = connectTo(serverAddress);
        if (transport == null) {
            // second choice: the backup proxy address
            String backupAddress = this.client.getSystemConfig().getValue("/config/servers/sipc-proxy-backup");
            if (backupAddress == null) {
                backupAddress = Config.getProperty("server.sipc-proxy-backup");
            }

            // If the backup equals the primary, retrying it adds nothing, so the proxy named "CTC"
            // in the system config is tried instead. With no primary the backup is tried.
            transport = connectTo(serverAddress != null && serverAddress.equals(backupAddress) ? this.client.getSystemConfig().getProxy("CTC")
                    : backupAddress);
        }
        if (transport == null) {
            // third choice: the configured address (its default is the code's own, 221.176.31.45:8080)
            transport = connectTo(Config.getProperty("server.sipc-proxy"));
        }
        if (transport == null) {
            // forget when the system config was last updated
            Config.remove("last_update_system_config");
            // Reached only when every choice failed; address keeps its previous value.
            throw new TransportException("Couldn't create default transfer..");
        }

        // The address is recorded only after a transport was created.
        this.address = addressOf(transport);
        return transport;
    }

    @Override
    public final ServerAddress getAddress() {
        return address;
    }
}
