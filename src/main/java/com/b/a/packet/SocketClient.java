/*
 * Keeps a TCP connection to one host, reading incoming data on its own thread while a SocketWriter
 * thread sends queued packets. start launches run, which connects if needed and sleeps
 * pollInterval. It then reads either one length-prefixed packet for TaskScheduler or one 20-byte
 * block for the listener, and repeats while active. Failed connects give up after maxErrors in a
 * row. Any read or send failure sets errorCount to maxErrors so handleError reports at once. reset
 * closes the socket, empties sendQueue and clears active, which ends both threads.
 */
package com.b.a.packet;

import com.b.a.io.PacketReader;
import com.b.a.log.Logger;
import com.b.a.j.scheduler.TaskScheduler;
import com.app.core.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * TCP Socket连接(解析完整数据包)
 * 
 */
public final class SocketClient implements Runnable {

    private String host = "";

    /**
     * Set by start and cleared by stop or reset; the reader and writer threads both loop while it
     * is true.
     */
    boolean active = false;

    /**
     * FIFO of outgoing packets shared with SocketWriter, which sends the head and only then
     * removes it. reset empties it.
     */
    Vector sendQueue = null;

    /**
     * Counts failed connects since the last good read cycle. Read and send failures set it
     * straight to maxErrors.
     */
    int errorCount = 0;

    private SocketConnection socket = null;

    private InputStream input = null;

    OutputStream output = null;

    /**
     * Volatile because the writer thread reads it. It is set only after the streams and writer
     * exist, and disconnect clears it first.
     */
    volatile boolean connected = false;

    /**
     * Milliseconds slept before each read cycle, and by the writer before each queue check. The
     * constructor keeps it at 10 or more.
     */
    int pollInterval = 45;

    int maxErrors = 3;

    private PacketHandler listener = null;

    /**
     * Created for each new connection and dropped by disconnect, so it is non-null only while
     * connected.
     */
    SocketWriter writer;

    /**
     * True reads length-prefixed packets and false reads fixed 20-byte blocks, as run shows.
     */
    private boolean packetMode;

    /**
     * Static, so all clients share it; it holds the time of start and of the last data received.
     */
    public static long lastActivity = 0;

    private Thread thread = null;

    public SocketClient(String domain, int port, int domainType) {
        this.host = domain;
        this.maxErrors = 3;

        if (10 > this.pollInterval)
            this.pollInterval = 10;

        if (this.sendQueue == null)
            this.sendQueue = new Vector();
    }

    /**
     * Synchronized so that callers running at the same time create at most one reader thread. A
     * reader that has ended, after stop() or an error, is replaced by a new one.
     */
    public final synchronized void start() {
        if (this.active)
            return;
        this.active = true;
        lastActivity = System.currentTimeMillis();
        if (this.thread == null || !this.thread.isAlive()) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    /**
     * A packet is queued when a connection has created a writer, or when force is set, in which
     * case it waits for the next connection; otherwise it is refused. Queued packets are lost if
     * reset runs before they are sent.
     */
    public final boolean enqueue(Packet packet, boolean force) {
        if ((packet == null) || (this.sendQueue == null)) {
            return false;
        }
        if (this.writer != null) {
            this.sendQueue.addElement(packet);
            return true;
        }
        if (force) {
            this.sendQueue.addElement(packet);
            return true;
        }
        return false;
    }

    /**
     * Opens the socket and both streams, then creates the writer and sets connected, in that
     * order, so the writer never starts before output exists. A failure closes the socket, counts
     * one error and goes through handleError, which reports and resets only on the maxErrors-th
     * failure in a row. A false return makes run try again.
     */
    private boolean connect() {
        if (this.connected)
            return true;
        try {
            // A host that StringUtils.isIpAddress rejects resets the client and reports code 53 to
            // the listener.
            if (!StringUtils.isIpAddress(this.host)) {
                reset();
                if (this.listener != null) {
                    this.listener.handleFailure(53, "网络链接建立失败,地址格式不对,请退出重新登录.");
                    return false;
                }
            }
            this.socket = (SocketConnection) Connector.open(new StringBuffer().append("socket://").append(this.host)
                    .toString(), 3, true);
            this.input = this.socket.openInputStream();
            this.output = this.socket.openOutputStream();
            this.writer = new SocketWriter(this);
            this.connected = true;
            if (this.listener != null)
                this.listener.handleConnected();
        } catch (SecurityException err) {
            try {
                if (this.socket != null) {
                    this.socket.close();
                    this.socket = null;
                }
            } catch (IOException ignored) {
            }
            disconnect();
            this.errorCount += 1;
            handleError(52, "你已取消网络链接.");
            return false;
        } catch (Exception err) {
            Logger.logDiagnose(new StringBuffer().append("建立=").append(err).toString());
            try {
                if (this.socket != null) {
                    this.socket.close();
                    this.socket = null;
                }
            } catch (IOException ignored) {
            }
            disconnect();
            this.errorCount += 1;
            handleError(54, "网络链接建立失败，请切换网络(cmnet或cmwap)再试试看.");
            return false;
        } finally {
            // The 10 ms pause runs after every attempt, successful or not, so repeated failures
            // are spaced out.
            try {
                Thread.sleep(10L);
            } catch (InterruptedException interrupted) {
                interrupted.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Does nothing unless connected. The writer is stopped through its flag rather than joined,
     * and all four references are cleared.
     */
    private void disconnect() {
        if (!this.connected)
            return;
        this.connected = false;
        try {
            if (this.input != null)
                this.input.close();
            if (this.output != null)
                this.output.close();
            if (this.socket != null)
                this.socket.close();
            if (this.writer != null) {
                this.writer.stopped = true;
            }
        } catch (Exception ignored) {
        }
        this.socket = null;
        this.writer = null;
        this.input = null;
        this.output = null;
    }

    /**
     * Clearing active is what ends both threads, and errorCount goes back to 0 for the next start.
     */
    private void reset() {
        disconnect();
        if (this.sendQueue != null)
            this.sendQueue.removeAllElements();
        this.errorCount = 0;

        this.active = false;
    }

    public final void run() {
        byte[] lengthBytes = new byte[2];
        byte[] head = new byte[12];

        // Each pass checks active first. A failed connect continues to the while test and so
        // retries for as long as the client is active.
        do {
            if (!this.active) {
                reset();
                return;
            }

            try {
                if (!connect())
                    continue;
                Thread.sleep(this.pollInterval);

                if (!this.active) {
                    reset();
                    return;
                }

                // If the input stream is gone, the thread ends. When the client still counts as
                // connected, the error is first reported as final with code 56.
                if (this.input == null) {
                    if (!this.connected)
                        return;
                    this.errorCount = this.maxErrors;
                    disconnect();
                    if (this.active) {
                        handleError(56, new StringBuffer().append("网络异常,请重试.").append(this.connected).toString());
                        return;
                    }
                    return;
                }
                if (this.packetMode) {
                    // Zeroing first means a stream that ends before any length byte gives a length
                    // of 0, which the check below rejects.
                    lengthBytes[0] = 0;
                    lengthBytes[1] = 0;
                    int i = 0;
                    int j;
                    for (; (i < 2) && (this.active); i += j) {
                        j = this.input.read(lengthBytes, i, 2 - i);
                        if (j == -1)
                            break;
                    }

                    if (!this.active)
                        break;
                    // The length is little-endian and counts the whole packet, header included.
                    // Example: bytes 0x34 0x01 give 0x0134 = 308, so 296 body bytes follow the
                    // 12-byte header.
                    j = (lengthBytes[1] & 0xFF) << 8 | lengthBytes[0] & 0xFF;
                    // A total length shorter than the header is rejected and reported as fatal.
                    if (j < head.length) {
                        this.errorCount = this.maxErrors;
                        disconnect();
                        handleError(56, new StringBuffer().append("网络接收异常,请重试.").append(this.connected).toString());
                        return;
                    }
                    // The other 10 header bytes; head becomes the 2 length bytes followed by
                    // these.
                    byte[] headRest = new byte[10];
                    int k = 0;
                    int m;
                    for (; (k < headRest.length) && (this.active); k += m) {
                        m = this.input.read(headRest, k, headRest.length - k);
                        if (m == -1)
                            break;
                    }

                    if (!this.active)
                        break;
                    head[0] = lengthBytes[0];
                    head[1] = lengthBytes[1];
                    System.arraycopy(headRest, 0, head, 2, headRest.length);

                    // The reader is given the stream and the body length j - 12.
                    PacketReader reader = new PacketReader(this.input, j - head.length);
                    if (!this.active)
                        break;
                    reader.setBigEndian(false);

                    Packet packet = new Packet(head, reader);

                    Logger.logSocket(new StringBuffer().append("recv：").append(packet.getFirst()).append("_")
                            .append(packet.getSecond()).toString());

                    lastActivity = System.currentTimeMillis();
                    // Complete packets go to TaskScheduler rather than to the listener.
                    TaskScheduler.getInstance().addPacket(packet);
                } else {
                    // In this mode exactly 20 bytes are read, one at a time, then passed to
                    // handleBytes. A stream that ends first fails like a read error.
                    byte[] data = new byte[20];
                    int k = 0;
                    while ((k < data.length) && (this.active)) {
                        int read = this.input.read();
                        if (read == -1)
                            throw new IOException("stream closed");
                        data[k] = (byte) read;
                        k++;
                    }
                    if (this.listener != null)
                        try {
                            lastActivity = System.currentTimeMillis();
                            this.listener.handleBytes(data);
                        } catch (Exception err) {
                            this.errorCount = this.maxErrors;
                            disconnect();
                            handleError(57, "网络异常,请重试.");
                            return;
                        }
                }
                // A full read cycle clears the error count, so only failed connects in a row add
                // up to maxErrors.
                this.errorCount = 0;
            } catch (Exception err) {
                if (this.connected) {
                    Logger.logDiagnose(new StringBuffer().append("网络异常 接收数据--").append(err).append("/isConnection=")
                            .append(this.connected).toString());
                    this.errorCount = this.maxErrors;
                    disconnect();
                    if (this.active) {
                        handleError(56, "网络异常,请重试.");
                    }
                }
                return;
            }

        } while (this.active);
        reset();
    }

    public final void stop() {
        this.active = false;
        if (this.connected)
            reset();
    }

    /**
     * Returns true when the error is final. Example with maxErrors 3: the first two failed
     * connects return false and are retried, and the third resets and calls
     * listener.handleFailure. SocketWriter also calls this after a failed send.
     */
    boolean handleError(int code, String message) {
        boolean isMax = this.errorCount < this.maxErrors ? false : true;
        if (isMax) {
            reset();
            if (this.listener != null)
                this.listener.handleFailure(code, message);
        }
        return isMax;
    }

    /**
     * Forces a final error: an errorCount above maxErrors makes handleError reset the client and
     * report code 64 with errorMessage.
     */
    public final void failWith(int errorCode, String errorMessage) {
        this.errorCount = (this.maxErrors + 1);
        handleError(64, errorMessage);
    }

    public final void setListener(PacketHandler listener) {
        this.listener = listener;
    }

    /**
     * run reads this at the start of each read cycle.
     */
    public final void setPacketMode(boolean packetMode) {
        this.packetMode = packetMode;
    }
}
