package com.b.a.coupon;

import com.b.a.game.ui.ByteTest;
import com.game.core.app.GameManager;

final class ErrorCallback implements ByteTest {
    ErrorCallback(CloseActionListener cb) {
    }

    /**
     * Any response byte exits the app. The constructor argument is ignored.
     */
    @Override
    public final boolean accepts(byte response) {
        GameManager.getInstance().getMidlet().exit();
        return false;
    }
}
