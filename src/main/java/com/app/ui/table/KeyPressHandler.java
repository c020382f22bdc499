/*
 * Return-key callback that closes the tournament screen and resets the table's commands: menu and
 * cancel while in trustee, otherwise menu alone. It ignores the key and always reports it as
 * handled.
 */
package com.app.ui.table;

import com.app.ui.rank.MenuManager;
import com.app.ui.rank.RankScreen;
import com.app.ui.rank.TournamentScreen;
import com.b.a.j.widget.TextWidget;
import com.b.a.game.ui.ByteTest;

final class KeyPressHandler implements ByteTest {
    private final CardTable owner;

    KeyPressHandler(CardTable owner) {
        this.owner = owner;
    }

    public final boolean onReturn(byte key) {
        TournamentScreen.getInstance().close();
        if (RankScreen.isUserInTrustee()) {
            // The cancel command is offered only while the user's seat is in trustee.
            owner.setCommands(MenuManager.menuCommand, MenuManager.cancelCommand);
        } else {
            owner.setCommands((TextWidget) MenuManager.menuCommand, (TextWidget) null);
        }
        return true;
    }
}
