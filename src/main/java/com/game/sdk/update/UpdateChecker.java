package com.game.sdk.update;

import com.app.draw.visitor.LayoutVisitor;
import com.b.a.game.ui.PopupUtil;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.b.a.quest.protocol.QuestDetail;
import com.game.core.app.GameManager;
import com.game.platform.DeviceInfo;

import java.util.Vector;

/**
 * The update notices of the version reply (12,8): each names the version it offers (name), its
 * download page (title) and a description. A notice offering a newer version than the running
 * client is shown with a button that opens its page.
 */
public final class UpdateChecker implements LayoutVisitor {

    /** Notices of the last version reply not shown yet. */
    public static Vector pendingUpdates = new Vector();

    private final String url;

    private UpdateChecker(String url) {
        this.url = url;
    }

    /**
     * Whether the notice offers a version newer than this client's MIDlet-Version and at least
     * major.minor.
     */
    public static boolean matchesVersion(QuestDetail notice, int major, int minor) {
        if (notice == null || notice.name == null) {
            return false;
        }
        return compare(notice.name, DeviceInfo.version) > 0
                && compare(notice.name, major + "." + minor) >= 0;
    }

    /** Shows the notice when it matches, and takes it off the pending list. */
    public static void checkUpdate(QuestDetail notice, int major, int minor) {
        if (!matchesVersion(notice, major, minor)) {
            return;
        }
        pendingUpdates.removeElement(notice);
        PopupUtil.showConfirm("发现新版本" + notice.name, notice.description, new TextWidget("升级"),
                new TextWidget("取消"), new UpdateChecker(notice.title));
    }

    /** Compares dotted version numbers part by part; a missing part counts as 0. */
    private static int compare(String a, String b) {
        int i = 0;
        int j = 0;
        while (i < a.length() || (b != null && j < b.length())) {
            int x = 0;
            int y = 0;
            for (; i < a.length() && a.charAt(i) != '.'; i++) {
                x = x * 10 + Character.digit(a.charAt(i), 10);
            }
            for (; b != null && j < b.length() && b.charAt(j) != '.'; j++) {
                y = y * 10 + Character.digit(b.charAt(j), 10);
            }
            if (x != y) {
                return x < y ? -1 : 1;
            }
            i++;
            j++;
        }
        return 0;
    }

    public final void visit(TextWidget button, Widget target) {
        PopupUtil.refreshHall();
        if (button != null && "升级".equals(button.name)) {
            GameManager.getInstance().openUrl(url);
        }
    }
}
