/*
 * Reads the MIDlet's application properties at start-up and copies them into static fields of
 * GameConfig and DeviceInfo, then turns the Channel property into a numeric channel code and a
 * checked four-digit sub-channel. initGame registers the CardTable singleton as the GameManager
 * listener. startGame reads the properties and calls applyChannel, then builds the config strings,
 * starts auto login and releases the hall panel, so the config fields are filled before those
 * three calls run.
 */
package com.belsanex.midlet;

import com.app.ui.table.CardTable;
import com.game.core.app.BaseMidlet;
import com.game.core.app.GameManager;
import com.game.client.app.shop.LoginManager;
import com.game.sdk.update.GameConfig;
import com.game.core.app.hall.HallManager;
import com.app.net.session.LoginScreen;
import com.b.a.log.Logger;
import com.app.core.util.StringUtils;

public class CGameMidlet extends BaseMidlet {

    public final boolean initGame() {
        GameManager.getInstance().setListener(CardTable.getInstance());
        return true;
    }

    /**
     * ******************************************************************
     * 开始游戏
     * *******************************************************************
     */
    public final void startGame() {
        String version;
        if ((version = getAppProperty("MIDlet-Version")) != null && version.length() != 0)
            com.game.platform.DeviceInfo.version = version;

        String mainChannelId;
        if ((mainChannelId = getAppProperty("Channel")) != null)
            GameConfig.mainChannelId = mainChannelId;
        String mode;
        if ((mode = getAppProperty("GameOperate")) != null) {
            // A non-numeric GameOperate throws NumberFormatException here, since nothing catches
            // it; the byte cast keeps only the low eight bits, so "300" becomes 44.
            GameConfig.gameOperate = (byte) Integer.parseInt(mode);
        } else {
            GameConfig.gameOperate = 0;
        }
        // Assigned even when the property is absent, so a missing Game-Server stores null.
        GameConfig.serverAddress = getAppProperty("Game-Server");
        if (getAppProperty("Http-Proxy") != null)
            GameConfig.proxyAddress = getAppProperty("Http-Proxy");
        applyChannel(GameConfig.mainChannelId);
        GameConfig.initConfigStrings();
        LoginScreen.getInstance().autoLogin();
        HallManager.getInstance().releasePanel();
    }

    private final void applyChannel(String mainChannelId) {
        // Without a Channel property, the sub-channel ids and the channel code are left
        // unchanged.
        if (mainChannelId == null) {
            return;
        }
        // Kept when parsing fails, so a Channel of "abc" yields code 8001.
        int mainChannel = 2;
        try {
            mainChannel = Integer.parseInt(mainChannelId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // 主渠道号映射为 8000 起的渠道编码
        int ysqChannelCode;
        if (mainChannel == 2) {
            ysqChannelCode = 8001;
        } else if (mainChannel == 28) {
            ysqChannelCode = 8002;
        } else {
            // For example, Channel "15" gives 8015, while 2 and 28 are remapped to 8001 and 8002
            // instead of 8002 and 8028.
            ysqChannelCode = 8000 + mainChannel;
        }

        if (ysqChannelCode == 8066) {
            LoginManager.serviceCode = "420120024000";
        }

        // 子渠道须为4位，否则默认为0000
        String subChannelId;
        // "0012" passes, but "12" or "12a4" fall back to "0000".
        if ((subChannelId = getAppProperty("subChannel")) != null && subChannelId.length() == 4 && StringUtils.isDigits(subChannelId)) {
            this.subChannelId = subChannelId;
        } else {
            Logger.logInfo("子渠道异常=" + subChannelId);
            this.subChannelId = "0000";
        }
        // Reached on both branches, so GameConfig always gets either a valid sub-channel or
        // "0000".
        GameConfig.subChannelId = this.subChannelId;
        GameConfig.channelCode = Integer.toString(ysqChannelCode);
    }
}
