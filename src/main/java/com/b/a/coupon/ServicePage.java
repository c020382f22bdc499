/*
 * Service center page. It fetches a list of service entries over HTTP, keeps the reply text in a
 * static cache, and shows each item of type 0 or 4 as a bubble in a scrolling list. It is both the
 * request handler (validate, onError, pass-through encode and decode) and the listener for the
 * list and panel commands. show fetches when nothing is cached or needsFetch is set; otherwise it
 * rebuilds from the cache, and validate builds the page once a reply arrives. Leaving goes back
 * through the stored callback or the hall screen, and release drops the loader, request and list.
 */
package com.b.a.coupon;

import com.app.draw.DecoratedPanel;
import com.app.draw.GameScreen;
import com.app.draw.ScrollContainer;
import com.app.draw.layout.LinearLayout;
import com.app.draw.visitor.LayoutVisitor;
import com.game.core.app.hall.HallManager;
import com.b.a.game.ui.ByteTest;
import com.b.a.game.ui.PopupUtil;
import com.b.a.game.ui.SpeechBubble;
import com.b.a.j.widget.TextLabel;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.b.a.log.Logger;
import com.b.a.packet.HttpRequest;
import com.b.a.packet.RequestHandler;
import com.b.a.packet.RequestInfo;
import com.game.sdk.update.GameConfig;
import com.game.sdk.update.RecordData;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Service center list page.
 *
 */
public final class ServicePage implements RequestHandler, LayoutVisitor
{
    /**
     * Created lazily; bubbles and the panel register this instance as their listener.
     */
    private static ServicePage instance = null;

    //连接到支持页面的URL
    private static String host = "portal.example";
    /**
     * Replaced in show by a path carrying query parameters before every fetch.
     */
    private static String url = "help/ServiceConfig.aspx";

    private byte requestType = 1;
    private byte state = 0;

    private ScrollContainer screen;

    private DecoratedPanel view;

    private ByteTest callback;
    private RequestInfo request;
    private HttpRequest loader = null;
    /**
     * Set to 4 while the info text view is shown, so back returns to the list instead of leaving
     * the page.
     */
    private int stage;

    /**
     * Set when no reply is cached or after an error, so the next show fetches instead of
     * reusing the cached reply.
     */
    public static boolean needsFetch;
    /**
     * Trimmed reply text shared across shows. release keeps it, so a later show can rebuild
     * without a fetch; it is set to null when it yields no items.
     */
    private static String response = null;

    /**
     * Created again on every list build; visit compares commands by identity against these, so
     * buttons from an older build no longer match.
     */
    private TextWidget openButton = null;
    private TextWidget backButton = null;

    private ServicePage()
    {
    }

    public static ServicePage getInstance()
    {
        if (instance == null)
        {
            instance = new ServicePage();
        }
        return instance;
    }

    public final void show(ByteTest current)
    {
        // The callback is replaced on every show, and the back, retry and error paths all return
        // through it.
        callback = current;
        if (response == null)
        {
            needsFetch = true;
        }
        if (needsFetch)
        {
            {
                // The query passes the signature, the channel id, a game id of 0, and the count
                // value from the config data as uid.
                StringBuffer sb = new StringBuffer();
                sb.append("help/ServiceConfig.aspx");
                sb.append("?at=");
                sb.append(RecordData.SIGNATURE);
                sb.append("&cid=");
                sb.append(GameConfig.cid);
                sb.append("&gameid=0");
                sb.append("&uid=");
                sb.append(GameConfig.getInstance().getData().count);
                url = sb.toString();
            }

            requestType = 1;
            request = new RequestInfo(requestType, host, url, null);
            loader = new HttpRequest(null, 0, 6);

            // While the request is pending, the waiting notice's action lets the user back out
            // through ServiceRetryAction.
            PopupUtil.showNoticeWithCallback("请稍候..", new ServiceRetryAction(this));
            // Registers this page as the request's handler; encode and decode pass bytes through
            // unchanged.
            loader.setCodec(this);
            loader.send(request, true);
            // Cleared once the request is sent, so a later show with a cached reply reuses it
            // unless onError sets the flag again.
            needsFetch = false;
        }
        else
        {
            // A cached reply rebuilds the list with no network round trip.
            buildPage(0);
        }
    }

    /**
     * Mode 4 shows the config info text in its own scroller; any other mode rebuilds the service
     * list from the cached reply. Both paths end by laying out the panel, making this page its
     * listener and installing it as the focused top view.
     */
    private void buildPage(int mode)
    {
        view = HallManager.getInstance().openHallPanelWithLogo();
        view.layout();
        if (mode != 4)
        {
            // The scroller is kept between builds until release, so later builds only replace its
            // children.
            if (screen == null)
            {
                screen = new ScrollContainer();
                screen.setLinearLayout(new LinearLayout(1, 10, false));
                screen.setCustomSize(view.innerWidth, view.innerHeight);
                screen.setFlags((byte) 1);
                screen.dragEnabled = true;
                screen.layout();
            }
            backButton = new TextWidget("返回");
            openButton = new TextWidget("打开");
            // Each element is the raw text of one item element, from "<item" through its closing
            // tag.
            Vector items = ServicePage.decodeXml(response, "item");
            if (items != null && items.size() != 0)
            {
                SpeechBubble bubble;
                bubble = null;
                if (screen != null)
                {
                    // Removes the previous build's bubbles so entries are not added twice.
                    screen.removeAllChildren();
                }
                final int size;
                final int width;
                width = screen.prefWidth;
                final int lineHeight = screen.getRenderer().getFontHeight();
                size = items.size();
                for (int i = 0; i < size; i++)
                {
                    final String itemXml = (String) items.elementAt(i);
                    final int type;
                    // If an item has no quoted type attribute, extractAttr returns null and
                    // parseInt throws, so every item needs one.
                    type = Integer.parseInt(ServicePage.extractAttr("type", itemXml));
                    // Only types 0 and 4 become bubbles. The bubble keeps the type in mode and
                    // target_url in text, which visit later reads.
                    if ((type == 0 || type == 4))
                    {
                        bubble = new SpeechBubble(width, lineHeight);
                        bubble.mode = type;
                        bubble.showMessage(ServicePage.extractAttr("title", itemXml));
                        bubble.text = ServicePage.extractAttr("target_url", itemXml);
                        bubble.setListener(ServicePage.instance);
                        bubble.setCommand(openButton);
                        bubble.setCommands(openButton, backButton);
                        screen.addChild(bubble);
                    }
                }
            }
            else
            {
                // When there are no items, the notice's action leaves the page. Clearing the cache
                // makes the next show fetch again.
                PopupUtil.showMessage("暂时没有服务信息！", new ServiceCancelAction(this));
                response = null;
            }
            view.setCommands(openButton, backButton);
            screen.layout();
            view.addChild(screen);
            view.repaint();
        }
        else
        {
            final ScrollContainer container;
            container = new ScrollContainer();
            container.setCustomSize(view.innerWidth, view.innerHeight);
            container.setFlags((byte) 1);
            container.dragEnabled = true;
            container.layout();

            final TextLabel label;
            // The label's width and centering come from the list scroller, so this branch relies
            // on the screen set by an earlier list build.
            label = new TextLabel(screen.prefWidth - 10);
            label.setInteractive(true);
            label.setText(GameConfig.infoText);
            label.setHighlightFocus(false);
            label.layout();
            label.setCustomSize(label.prefWidth, label.prefHeight);
            // Centers the label; a screen width of 240 and a label width of 200 give x = 20.
            label.offsetX = label.posX = screen.width - label.prefWidth >> 1;
            container.addChild(label);
            // Marks the info view so that back rebuilds the list.
            stage = 4;
            view.addChild(container);
            // Only back is offered here, using the button made by the last list build.
            view.setCommands(null, backButton);
        }
        view.layout();
        view.setListener(ServicePage.instance);
        GameScreen.getInstance().setView1(view);
        GameScreen.getInstance().focusTopView();
    }

    static ByteTest getCallback(ServicePage page)
    {
        return page.callback;
    }

    /**
     * Back from the info view rebuilds the list. Back from the list returns code 3 through the
     * callback, or shows the hall, and then releases the page. Open on a bubble asks to open its
     * URL in a browser for mode 0, or shows the info view for mode 4.
     */
    public final void visit(TextWidget command, Widget source)
    {
        if (command == backButton)
        {
            if (stage == 4)
            {
                // stage is reset after the rebuild, because buildPage(0) does not change it.
                buildPage(0);
                stage = 0;
                return;
            }
            if (callback != null)
            {
                callback.onReturn((byte) 3);
            }
            else
            {
                HallScreen.getInstance().show();
            }
            release();
            return;
        }
        if (command == openButton && source != null && source instanceof SpeechBubble)
        {
            final SpeechBubble bubble;
            final String url;
            final int mode;
            bubble = (SpeechBubble) source;
            url = bubble.text;
            if ((mode = bubble.mode) == 0)
            {
                PopupUtil.confirmOpenBrowser(url);
                return;
            }
            if (mode == 4)
            {
                buildPage(4);
            }
        }
    }

    /**
     * Outgoing bytes are returned unchanged.
     */
    public final byte[] encode(byte[] data)
    {
        return data;
    }

    /**
     * The request has been failure and unable to connect to the server.
     * 
     * @param code  the error code
     * @param error  the error message
     */
    public final void onError(int code, String error)
    {
        PopupUtil.closeDialog();
        // Forces a fresh fetch on the next show.
        needsFetch = true;
        Logger.logInfo("服务中心列表获取失败！error code=" + code + " error=" + error);
        final TextWidget okButton;
        okButton = new TextWidget("返回");
        // The dialog's only button leaves the page through ServiceDialogAction, which returns code
        // 2.
        PopupUtil.showConfirm("提示", error, null, okButton, new ServiceDialogAction(this, okButton));
    }

    /**
     * The request has been received and cached data coming from server, the
     * handler to handle these data.
     * 
     * @param request  the finished request
     * @return always returns true
     */
    public final boolean validate(RequestInfo request)
    {
        PopupUtil.closeDialog();
        // A null request still closes the dialog but builds no page.
        if (request == null)
        {
            return true;
        }
        try
        {
            response = new String(request.getReply(), "UTF-8").trim();
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.logInfo(e.toString());
            onError(0, e.toString());
        }
        buildPage(0);
        return true;
    }

    /**
     * Divide one string into serials of string blocks. The string divided
     * by value of the specific tag.
     * 
     * @param text  a string to be parsed
     * @param tag  the tag name
     * @return a Vector instance composed of parsed items which in the form
     * of string
     */
    private static Vector decodeXml(String text, String tag)
    {
        // Returns null only when both arguments are null; otherwise text must be non-null for
        // indexOf.
        if (text == null && tag == null)
        {
            return null;
        }
        final Vector items;
        items = new Vector();
        String remaining;
        final String beginTag;
        final String endTag;
        int nextTagIndex;
        int endTagIndex;
        int offset;
        beginTag = "<" + tag;
        endTag = "</" + tag + ">";
        nextTagIndex = 0;
        offset = 0;
        // For text <list><item type="0"></item></list>, the first pass cuts characters 6 to 28,
        // which is the whole item element. The rest, </list>, no longer contains "item", so the
        // loop ends.
        while ((nextTagIndex = (remaining = text).indexOf(tag)) != -1)
        {
            nextTagIndex = remaining.indexOf(beginTag);
            endTagIndex = remaining.indexOf(endTag) + endTag.length();
            if (nextTagIndex < 0 || endTagIndex < 0 || nextTagIndex > endTagIndex)
            {
                return items;
            }

            items.addElement(remaining.substring(nextTagIndex, endTagIndex).trim());
            text = remaining.substring(endTagIndex);
        }
        return items;
    }

    /**
     * Returns the the attribute value when parsing the string.
     * 
     * @param attr  the attribute needed
     * @param text  the value of attribute
     * @return return the value of attribute or null if it is in wrong form
     */
    private static String extractAttr(String attr, String text)
    {
        if (attr == null || text == null)
        {
            return null;
        }
        int startIndex = 0;
        // Matches the first place the name appears anywhere in the text; the value is what lies
        // between the next pair of double quotes. For <item type="0"> with attr type, this gives
        // "0".
        if ((startIndex = text.indexOf(attr)) == -1)
        {
            return null;
        }
        startIndex = text.indexOf("\"", startIndex) + 1;
        final int nextQuoteIndex;
        nextQuoteIndex = text.indexOf("\"", startIndex);
        // Returns null when no closing quote follows the opening one.
        if (startIndex < 0 || startIndex > nextQuoteIndex)
        {
            return null;
        }
        else
        {
            return text.substring(startIndex, nextQuoteIndex).trim();
        }
    }

    /**
     * Incoming bytes are returned unchanged.
     */
    public final byte[] decode(byte[] data)
    {
        return data;
    }

    /**Releases all of allocated resources of this container. */
    public final void release()
    {
        // The callback and the cached response are left alone; the actions read the callback after
        // calling release, and the next show can reuse the cache.
        if (this.loader != null)
        {
            this.loader.reset();
            this.loader = null;
        }
        if (request != null)
        {
            request.clear();
            request = null;
        }
        if (screen != null)
        {
            screen.release();
            screen.removeAllChildren();
            screen = null;
        }
        openButton = null;
        backButton = null;
    }
}
