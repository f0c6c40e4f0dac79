/*
 * Holds a host and port pair naming a server. It is built either from an InetAddress and port or
 * by parsing a "host:port" string, and it prints back in numeric "address:port" form.
 */
package app.net.transport;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class ServerAddress {

    /**
     * @uml.property  name="host"
     */
    public InetAddress host;

    /**
     * @uml.property  name="port"
     */
    public int port;

    public ServerAddress() {
        // do nothing
    }

    public ServerAddress(InetAddress host, int port) {
        this.host = host;
        this.port = port;
    }

    public ServerAddress(String connectionString) throws UnknownHostException {
        int valueIndex = connectionString.indexOf(':');
        if (valueIndex == -1) {
            throw new IllegalArgumentException();
        }
        this.host = InetAddress.getByName(connectionString.substring(0, valueIndex));
        this.port = Integer.parseInt(connectionString.substring(valueIndex + 1));
    }

    @Override
    public final String toString() {
        // Needs host to be set, which the no-argument constructor does not do.
        return host.getHostAddress() + ":" + Integer.toString(port);
    }
}
