/*
 * Sends one SMS text to a number through the Wireless Messaging API, on a new thread for each
 * call. The single instance from getInstance holds the text and number: send stores them under the
 * object lock and starts a thread, and run copies them under the same lock before it opens the
 * connection. A failure is logged, and the connection is closed whether the send worked or not.
 */
package com.game.sdk.update;

import com.b.a.game.ui.PopupUtil;
import com.b.a.log.DebugPanel;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import javax.microedition.io.Connector;

/**
 * Sends the text of an SMS payment to the service number, on a thread of its own; a failure is
 * shown to the user.
 */
public final class SmsSender implements Runnable {

    /**
     * Created by the first getInstance call and then returned to every later caller.
     */
    private static SmsSender instance = null;

    private String text;

    private String number;

    private SmsSender() {
    }

    public static SmsSender getInstance() {
        if (instance == null) {
            instance = new SmsSender();
        }
        return instance;
    }

    /**
     * Both fields are written under the object lock, and then a thread is started that runs run on
     * this same object.
     */
    public final synchronized void send(String text, String number) {
        this.text = text;
        this.number = number;
        new Thread(this).start();
    }

    public final void run() {
        String text;
        String number;
        // Copies the pair under the lock that send holds while it writes them, so the thread reads
        // a matching text and number.
        synchronized (this) {
            text = this.text;
            number = this.number;
        }
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
        } catch (Throwable e) {
            DebugPanel.appendLog("sms failed:" + e);
            PopupUtil.showMessage("短信发送失败，购买未完成，请稍后再试！");
        } finally {
            // An error while closing is ignored, so it does not replace the outcome already
            // handled above.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
