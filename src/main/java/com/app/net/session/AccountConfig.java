/*
 * Keeps login, account and server settings in static fields and moves them between those fields
 * and device record stores. Saved accounts load from the "userid_pw" store into the id and
 * password arrays and the current credentials, and saveUserAccounts writes them back with the
 * current user first, using encodeEntry for each entry. The login config store holds a flag byte,
 * extra entries and host:port addresses; saveLoginConfig writes it, while loadLoginFlag,
 * saveLoginFlag, readConfigRecord and getServerAddress read it. The notice list version and hosts
 * live in a separate store. sendWhitelistBinding sends a packet built from accountId, token and
 * userName when the login flags allow it.
 */
package com.app.net.session;

import com.b.a.io.PacketWriter;
import com.app.core.util.StringUtils;
import com.b.a.log.DebugPanel;
import com.b.a.packet.Packet;
import com.b.a.store.RecordStoreManager;
import com.game.sdk.update.GameConfig;
import com.game.client.app.shop.LoginManager;
import com.game.sdk.update.RecordData;
import com.game.engine.app.messaging.MessageSender;
import javax.microedition.rms.RecordStore;

/**
 * All state is held in public static fields; the single instance exists only to reach
 * saveLoginFlag, the one non-static method.
 */
public final class AccountConfig {
    /** 账号ID */
    public static String accountId = null;

    /**
     * Written as a byte string into the whitelist binding packet.
     */
    public static String token = null;

    /** 用户名 */
    public static String userName = "";

    /**
     * Read from the second field of record 2 in "userid_pw" and written back there; for login type
     * 3 it also allows whitelist binding.
     */
    public static boolean autoLogin = false;

    /** 当前用户账号 */
    public static String currentUserId = null;

    /** 当前用户密码 */
    public static String currentPassword = null;

    /**
     * Stored with authSecret as record 3 in the form "account;secret".
     */
    public static String authAccount = null;

    public static String authSecret = null;

    /** 是否保存了账号密码 */
    public static boolean hasSavedCredentials = false;

    /** 用户ID列表 */
    public static String[] userIds = null;

    /** 用户密码列表 */
    public static String[] userPasswords = null;

    /**
     * Stored as record 1 of "userid_pw"; only the string "1" loads as true.
     */
    public static boolean loginEnabled = false;

    /**
     * While true, sendWhitelistBinding sends nothing; this class only reads it.
     */
    public static boolean whitelistBusy = false;

    /** 用户名是否已设置 */
    public static boolean hasUserName = false;

    /**
     * Set true only when the first stored account has a non-empty password.
     */
    public static boolean hasValidCredentials = false;

    /** 白名单是否开启 */
    public static boolean whitelistEnabled = false;

    /**
     * Set by loadLoginFlag; getServerAddress uses it to choose between the stored address records
     * and the in-memory host lists.
     */
    public static boolean loginConfirmed = false;

    /**
     * Compared with record 2 of the login config store to decide whether the config has changed.
     */
    public static String lastLoginInfo = null;

    /** 登录配置扩展数据 */
    public static String[] extraEntries;

    /** 服务器地址列表 */
    public static String[] serverHosts = null;

    /** 服务器端口列表 */
    public static String[] serverPorts = null;

    public static String giftTitle;
    public static String giftDays;
    public static String giftBeans;
    public static String giftMemberMultiple;
    public static String giftPropShow;
    public static String giftPropId;
    public static String giftRewardText;

    private static AccountConfig instance = null;

    private AccountConfig() {
    }

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static AccountConfig getInstance() {
        if (instance == null) {
            instance = new AccountConfig();
        }
        return instance;
    }

    /**
     * The version is record 1 of the notices store. It falls back to "0" when the store is empty,
     * the record is null or empty, or the read throws.
     */
    public static String getNoticesListVersion() {
        RecordStoreManager store = new RecordStoreManager("RMS_NOTICES_LIST");

        if (store.getRecordCount() <= 0) {
            return "0";
        } else {
            String version = "0";

            try {
                version = store.getString(1);

                if (version == null || version.length() == 0) {
                    version = "0";
                }
            } catch (Exception e) {
            }

            return version;
        }
    }

    /**
     * Record layout: 1 is the login-enabled flag, 2 is "userName;autoLoginFlag", 3 is
     * "authAccount;authSecret", and 4 onward hold one encoded account each. The old arrays are
     * cleared first, so a store with fewer than 4 records leaves them null. An exception at any
     * step ends loading quietly and keeps the fields set so far.
     */
    public static void loadUserAccounts() {
        RecordStoreManager store = new RecordStoreManager("userid_pw");

        try {
            int i;
            if (userIds != null) {
                for(i = 0; i < userIds.length; ++i) {
                    userIds[i] = null;
                }

                userIds = null;
            }

            if (userPasswords != null) {
                for(i = 0; i < userPasswords.length; ++i) {
                    userPasswords[i] = null;
                }

                userPasswords = null;
            }

            int count = store.getRecordCount();
            if (count <= 0) {
                return;
            }

            String str1 = store.getString(1);
            if (str1 != null && str1.equals("1")) {
                loginEnabled = true;
            } else {
                loginEnabled = false;
            }

            String str;
            if (count >= 2) {
                str = store.getString(2);
                if (str != null && str.length() > 0) {
                    String[] parts = StringUtils.splitToArray(str, ";");
                    if (parts != null && parts.length > 0) {
                        String name = parts[0];
                        // The trim check already rules out the empty string. For example,
                        // "alice;1" sets userName "alice" and autoLogin true, and "alice;x" fails
                        // to parse, so autoLogin becomes false. With no second field, autoLogin
                        // keeps its previous value.
                        if (name != null && name.trim().length() != 0 && !name.equals("")) {
                            userName = name;
                            hasUserName = true;
                        } else {
                            hasUserName = false;
                        }
                    }

                    if (parts != null && parts.length >= 2) {
                        try {
                            int flag = Integer.parseInt(parts[1]);
                            if (flag == 0) {
                                autoLogin = false;
                            } else {
                                autoLogin = true;
                            }
                        } catch (Exception e) {
                            autoLogin = false;
                        }
                    }
                }
            }

            if (count >= 3) {
                str = store.getString(3);
                if (str != null && str.length() != 0) {
                    // The split is at the first ';', so the secret may itself contain ';'. Without
                    // a ';', both auth fields keep their earlier values.
                    int semi = str.indexOf(";");
                    if (semi != -1) {
                        authAccount = str.substring(0, semi);
                        authSecret = str.substring(semi + 1);
                    }
                }
            }

            if (count < 4) {
                return;
            }

            // There is one slot for each record from 4 to count; record i lands at index i-4. An
            // empty record leaves its slot null.
            userIds = new String[count - 3];
            userPasswords = new String[count - 3];

            // Each entry: two-digit id length, the id, then the optional password
            for(i = 4; i <= count; ++i) {
                String entry = store.getString(i);
                if (entry != null && entry.length() != 0) {
                    // Example: "05alicepw1" gives idLen 0*10+5=5, id "alice" and pwdOffset 7, so
                    // pwd is "pw1". The entry "05alice" yields a null pwd. A non-digit prefix or
                    // an entry too short for its length throws, which aborts the whole load.
                    String ph1 = entry.substring(0, 1);
                    String ph2 = entry.substring(1, 2);
                    int idLen = Integer.parseInt(ph1) * 10 + Integer.parseInt(ph2);
                    String id = entry.substring(2, idLen + 2);
                    String pwd = null;
                    int pwdOffset = idLen + 2;
                    if (pwdOffset < entry.length()) {
                        pwd = entry.substring(pwdOffset);
                    }

                    userIds[i - 4] = id;
                    userPasswords[i - 4] = pwd;
                }
            }

            // The first stored account becomes current, because saveUserAccounts writes the
            // current user at record 4. If that record was empty, currentUserId becomes null.
            currentUserId = userIds[0];
            if (userPasswords[0] == null || userPasswords[0].length() <= 0) {
                hasValidCredentials = false;
                return;
            }

            currentPassword = userPasswords[0];
            hasSavedCredentials = true;
            hasValidCredentials = true;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * The store is deleted before being recreated, so no stale account records outlive a shorter
     * list. Records 1 to 3 mirror the layout that loadUserAccounts reads.
     */
    public static void saveUserAccounts() {
        try {
            RecordStore.deleteRecordStore("userid_pw");
        } catch (Exception e) {
        }

        try {
            RecordStoreManager store = new RecordStoreManager("userid_pw");
            store.setString(1, loginEnabled ? "1" : "0");
            String binVal;
            if (userName != null) {
                binVal = autoLogin ? "1" : "0";
                store.setString(2, userName + ";" + binVal);
            } else {
                // An empty record 2 is skipped on load, leaving userName unchanged there.
                store.setString(2, "");
            }

            binVal = "";
            if (authAccount != null && authSecret != null) {
                binVal = authAccount + ";" + authSecret;
            }
            store.setString(3, binVal);

            // Finds the current user among the saved ids. A match gets its password replaced, or
            // cleared when credentials are not saved, and that index is written first instead of
            // adding a new entry.
            int savedCount = 0;
            int reuseIdx = -1;
            boolean needSaveCurrent = true;
            if (userIds != null) {
                savedCount = userIds.length;
                for(int i = 0; i < savedCount; ++i) {
                    if (userIds[i] != null && userIds[i].length() != 0 && userIds[i].equals(currentUserId)) {
                        needSaveCurrent = false;
                        if (hasSavedCredentials) {
                            userPasswords[i] = currentPassword;
                        } else {
                            userPasswords[i] = null;
                        }
                        reuseIdx = i;
                        break;
                    }
                }
            }

            int recordIdx = 4;
            // Example with saved ids {a,b,c}: current b writes 4:b, 5:a, 6:c, and current d writes
            // 4:d, 5:a, 6:b, 7:c. A password is kept only when hasSavedCredentials is true.
            if (needSaveCurrent) {
                String pass = hasSavedCredentials ? currentPassword : null;
                // encodeEntry returns null for a null id, so nothing is written and recordIdx does
                // not advance.
                if ((binVal = encodeEntry(currentUserId, pass)) != null) {
                    store.setString(recordIdx++, binVal);
                }
            }

            if (savedCount != 0) {
                String entry;
                if (reuseIdx != -1) {
                    entry = encodeEntry(userIds[reuseIdx], userPasswords[reuseIdx]);
                    if (entry != null) {
                        store.setString(recordIdx++, entry);
                    }
                }

                // The reused entry was already written above, so it is skipped here to avoid
                // storing it twice.
                for(int i = 0; i < savedCount; ++i) {
                    if (i != reuseIdx) {
                        entry = encodeEntry(userIds[i], userPasswords[i]);
                        if (entry != null) {
                            store.setString(recordIdx++, entry);
                        }
                    }
                }
            }
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Prefixes the id with its length as two digits, for example ("bob", "pw") becomes "03bobpw",
     * and a 12-character id gets "12". The loader reads exactly two digits, so the format holds
     * for ids shorter than 100 characters. A null pass adds nothing.
     */
    private static String encodeEntry(String id, String pass) {
        if (id == null) {
            return null;
        } else {
            String result;
            if (id.length() < 10) {
                result = "0" + id.length() + id;
            } else {
                result = id.length() + id;
            }

            if (pass != null) {
                result = result + pass;
            }

            return result;
        }
    }

    /**
     * Only a first byte of 0 in record 1 means not confirmed. A missing record is treated as -1,
     * which gives true.
     */
    public static boolean loadLoginFlag() {
        RecordStoreManager store = new RecordStoreManager("RMS_LOGIN_CONFIG_INFO");
        byte[] record = store.getRecord(1);
        if ((record == null ? (byte)-1 : record[0]) == 0) {
            loginConfirmed = false;
        } else {
            loginConfirmed = true;
        }

        return loginConfirmed;
    }

    /**
     * Record 1 becomes 1 when record 2 is missing or differs from lastLoginInfo, and 0 otherwise.
     * After this runs, loadLoginFlag reports whether a change was seen. A change resets
     * LoginManager to state 0 before starting a new request.
     */
    public final void saveLoginFlag() {
        RecordStoreManager store = new RecordStoreManager("RMS_LOGIN_CONFIG_INFO");
        String str = readConfigRecord(2);
        byte configChanged = (str == null || !str.equals(lastLoginInfo)) ? (byte)1 : (byte)0;
        byte[] flag = new byte[]{configChanged};

        try {
            store.setRecord(1, flag);
        } catch (Exception e) {
        }

        if (configChanged == 1) {
            LoginManager.getInstance().setState((byte)0);
            LoginManager.getInstance().startRequest();
        }
    }

    /**
     * Index 1 holds the flag byte rather than text, so useful indices start at 2.
     */
    public static String readConfigRecord(int index) {
        RecordStoreManager store = new RecordStoreManager("RMS_LOGIN_CONFIG_INFO");
        return store.getString(index);
    }

    /**
     * The intended layout is record 1 as a flag byte of 0, extra entries from record 2, and
     * host:port strings from record 5, which getServerAddress reads. The append branch writes the
     * same items in order with no gaps, so addresses start at 5 only when exactly three extra
     * entries are non-null.
     */
    public static void saveLoginConfig() {
        try {
            RecordStore.deleteRecordStore("RMS_LOGIN_CONFIG_INFO");
        } catch (Exception e) {
        }

        try {
            RecordStoreManager store = new RecordStoreManager("RMS_LOGIN_CONFIG_INFO");
            int count = store.getRecordCount();
            int i;
            int len;
            int recIdx;
            if (count > 0) {
                if (count > 0) {
                    store.setRecord(1, new byte[]{0});
                }

                recIdx = 2;
                if (extraEntries != null) {
                    // The byte cast wraps lengths over 127 to negative values, and then the loop
                    // writes nothing.
                    len = (byte)extraEntries.length;

                    for(i = 0; i < len; ++i) {
                        if (extraEntries[i] != null) {
                            store.setString(recIdx++, extraEntries[i]);
                        }
                    }
                }

                recIdx = 5;
                if (serverHosts != null && serverPorts != null) {
                    len = (byte)serverHosts.length;

                    for(i = 0; i < len; ++i) {
                        // Null pairs are skipped without using an index. A serverPorts array
                        // shorter than serverHosts throws, which ends saving through the outer
                        // catch.
                        if (serverHosts[i] != null && serverPorts[i] != null) {
                            String addr = serverHosts[i] + ":" + serverPorts[i];
                            store.setString(recIdx++, addr);
                        }
                    }
                }
            } else {
                store.addRecord(new byte[]{0});
                if (extraEntries != null) {
                    len = (byte)extraEntries.length;

                    for(i = 0; i < len; ++i) {
                        if (extraEntries[i] != null) {
                            store.addString(extraEntries[i]);
                        }
                    }
                }

                if (serverHosts != null && serverPorts != null) {
                    len = (byte)serverHosts.length;

                    for(i = 0; i < len; ++i) {
                        if (serverHosts[i] != null && serverPorts[i] != null) {
                            String addr = serverHosts[i] + ":" + serverPorts[i];
                            store.addString(addr);
                        }
                    }
                }
            }
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Layout: record 1 is the version, record 2 is twice the host count, and then host and port
     * alternate. For example, 3 hosts write "6" followed by six records. The count is written even
     * when the array lengths differ, but no pairs follow in that case.
     */
    public static void saveNoticesList(String version, String[] hosts, String[] ports) {
        try {
            RecordStore.deleteRecordStore("RMS_NOTICES_LIST");
        } catch (Exception e) {
        }

        try {
            RecordStoreManager store = new RecordStoreManager("RMS_NOTICES_LIST");
            store.addString(version);
            byte count = 0;
            if (hosts != null) {
                count = (byte)hosts.length;
            }

            store.addString((count << 1) + "");
            if (hosts != null && ports != null && hosts.length == ports.length) {
                for(int i = 0; i < count; ++i) {
                    store.addString(hosts[i]);
                    store.addString(ports[i]);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns {host, port}. GameConfig.serverAddress split on ':' takes priority. Otherwise,
     * unconfirmed login picks a stored address record, confirmed login picks a random in-memory
     * host, and fixed defaults cover a short store, a null record, a missing ':' or absent host
     * lists. If reading throws, the entries may stay null.
     */
    public static String[] getServerAddress() {
        if (GameConfig.serverAddress != null) {
            return StringUtils.splitToArray(GameConfig.serverAddress, ":");
        }
        String[] servers = new String[2];
        int idx = 0;
        if (!loginConfirmed) {
            RecordStoreManager store = new RecordStoreManager("RMS_LOGIN_CONFIG_INFO");

            try {
                int total = store.getRecordCount();
                if (total < 5) {
                    servers[0] = "203.0.113.216";
                    servers[1] = "30002";
                } else {
                    // Records from 5 upward are the host:port strings written by saveLoginConfig.
                    String addr = store.getString(StringUtils.randomInt(5, total));
                    if (addr == null) {
                        servers[0] = "203.0.113.215";
                        servers[1] = "30001";
                    } else {
                        idx = addr.indexOf(":");
                        servers[0] = idx >= 0 ? addr.substring(0, idx) : "203.0.113.215";
                        servers[1] = idx >= 0 ? addr.substring(idx + 1, addr.length()) : "30000";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (serverHosts != null && serverPorts != null) {
            int randomIndex = StringUtils.randomInt(0, serverHosts.length - 1);
            // An out-of-range random index falls back to the first host.
            if (randomIndex >= 0 && randomIndex < serverHosts.length) {
                servers[0] = serverHosts[randomIndex];
                servers[1] = serverPorts[randomIndex];
            } else {
                servers[0] = serverHosts[0];
                servers[1] = serverPorts[0];
            }
        } else {
            servers[0] = "203.0.113.216";
            servers[1] = "29999";
        }

        return servers;
    }

    /**
     * Sends only when the seat data is absent or its seatState is 1, the login type is 4 (or 3
     * with autoLogin), userName is non-empty, and binding is enabled and not busy.
     */
    public static void sendWhitelistBinding() {
        RecordData data = GameConfig.getInstance().getData();
        if (data == null || data.seatState == 1) {
            boolean canBind = false;
            if (GameConfig.getInstance().getLoginType() == 4) {
                canBind = true;
            } else if (GameConfig.getInstance().getLoginType() == 3 && autoLogin) {
                canBind = true;
            }

            if (canBind && userName != null && userName.length() != 0 && !whitelistBusy && whitelistEnabled) {
                MessageSender sender = MessageSender.getInstance();
                int serverId = 0;
                boolean debug = false;

                try {
                    PacketWriter pw = new PacketWriter(debug);
                    pw.writeInt(serverId);
                    // A null or non-numeric accountId throws here. The packet is then not sent,
                    // but the log line below is still appended.
                    pw.writeInt(Integer.parseInt(accountId));
                    pw.writeByteString(token);
                    pw.writeByteString(userName);
                    Packet packet = new Packet((short) 12, (short) 14, pw);
                    sender.send(packet);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DebugPanel.appendLog("发送白名单绑定请求");
            }
        }
    }
}
