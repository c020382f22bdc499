package com.game.core.app.server;

import com.app.net.session.AccountConfig;
import com.b.a.store.RecordStoreManager;

/**
 * The server list login: an account login that does not go through the gateway connects to one
 * of the servers of the login configuration saved in RMS ("host:port" from record 5 on).
 */
public final class ServerListManager {

    private static ServerListManager instance = null;

    private ServerListManager() {
    }

    public static ServerListManager getInstance() {
        if (instance == null) {
            instance = new ServerListManager();
        }
        return instance;
    }

    /** Loads the saved servers into AccountConfig for the coming connection. */
    public final void loadServers() {
        RecordStoreManager store = new RecordStoreManager("RMS_LOGIN_CONFIG_INFO");
        int count = store.getRecordCount() - 4;
        if (count <= 0) {
            return;
        }
        String[] hosts = new String[count];
        String[] ports = new String[count];
        for (int i = 0; i < count; i++) {
            String address = store.getString(i + 5);
            int colon = address == null ? -1 : address.indexOf(':');
            if (colon > 0) {
                hosts[i] = address.substring(0, colon);
                ports[i] = address.substring(colon + 1);
            }
        }
        AccountConfig.serverHosts = hosts;
        AccountConfig.serverPorts = ports;
    }

    /** Forgets the servers of the last login. */
    public final void reset() {
        AccountConfig.serverHosts = null;
        AccountConfig.serverPorts = null;
    }
}
