package net.im.client;

import java.util.HashMap;
import java.util.Map;

/**
 * The system config the server hands out: values by path (e.g. /config/servers/sipc-proxy) and
 * proxy addresses ("host:port") by name. Empty until the client fills it.
 */
public class SystemConfig {

    private final Map<String, String> values = new HashMap<String, String>();

    private final Map<String, String> proxies = new HashMap<String, String>();

    public String getValue(String path) {
        return values.get(path);
    }

    public void setValue(String path, String value) {
        values.put(path, value);
    }

    public String getProxy(String name) {
        return proxies.get(name);
    }

    public void setProxy(String name, String address) {
        proxies.put(name, address);
    }
}
