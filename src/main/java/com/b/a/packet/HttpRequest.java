/*
 * Sends one HTTP request at a time on a worker thread and repeats it until a reply is accepted or
 * the failures reach maxFails. send stores the RequestInfo and starts the thread only when no
 * request is running. run builds the URL, either direct or through GameConfig.proxyAddress with an
 * X-Online-Host header, and sends the body after optional encoding by the RequestHandler. It then
 * reads, decodes and validates the reply. The caller's thread and the worker share config,
 * response, failCount and running, and reset clears them to end the loop; failWith counts each
 * failed attempt and passes the final one to the handler's onError.
 */
package com.b.a.packet;

import com.b.a.log.Logger;
import com.game.sdk.update.GameConfig;
import com.game.platform.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HttpRequest(使用线程)
 *  
 */
public final class HttpRequest implements Runnable {

   /**
    * 1 opens the request host directly, and any other value goes through the proxy address. Both
    * public send methods start with 0.
    */
   private int hostMode = 1;

    /**
     * The request being sent. When it is null, the worker resets and stops on its next pass. A 301
     * replaces it with a copy aimed at the new host.
     */
    private RequestInfo config = null;

    /**
     * Set to config once a reply is decoded. It is cleared at the start of each attempt and when
     * validate rejects the reply.
     */
    private RequestInfo response = null;

    /**
     * Fallback host for a RequestInfo that has none; the constructor sets it to null.
     */
    private String host = "";

    /**
     * Volatile because reset may clear it from another thread; the worker loop runs while it is
     * true.
     */
    private volatile boolean running = false;

    private int retryDelayMs = 200;

    /**
     * Failed attempts of the current request, including decode and validate rejections. reset and
     * a 301 set it back to 0.
     */
    private int failCount = 0;

    private int maxFails = 3;

    /**
     * When true, every attempt after a failure flips hostMode, so retries alternate between the
     * proxy and the direct host.
     */
    private boolean toggleHost = false;

    private RequestHandler codec = null;

    private String userAgent = "NOK7370-";

    /**
     * Only maxFails is taken from the arguments; host and retryDelayMs start at null and 0.
     */
    public HttpRequest(String clientInfo, int hostMode, int maxFails) {
        this.host = null;
        this.retryDelayMs = 0;
        this.maxFails = maxFails;
    }

    public final void send(RequestInfo info)
    {
        send(info, 0, false);
    }

    public final void send(RequestInfo info, boolean toggleHost)
    {
        send(info, 0, toggleHost);
    }


    /**
     * Synchronized so two callers cannot both start a worker. While a request is running, or when
     * info is null, the call does nothing and the new request is dropped.
     */
    private synchronized void send(RequestInfo info, int hostMode, boolean toggleHost)
    {
        if (!running)
        {
            // The user agent is refreshed from DeviceInfo.modelPrefix on every accepted send.
            this.userAgent = DeviceInfo.modelPrefix;
            this.toggleHost = toggleHost;
            this.hostMode = hostMode;
            boolean ok = false;
            if (info != null) {
            	this.config = info;
                ok = true;
            }
            if (ok) {
                this.running = true;
                Thread thread = new Thread(this);
                thread.start();
            }
        }
    }

    private RequestInfo getResponse()
    {
        try
        {
            return this.response;
        } catch (Exception err) {
        }
        return null;
    }

    public final void run()
    {
        // Each pass is one attempt. A pass ends either in reset, which clears running and ends the
        // loop, or in a counted failure that leaves running set so the next pass tries again.
        for (; this.running; ) {
            HttpConnection httpcon = null;
            this.response = null;
            try
            {
                if (this.config == null)
                {
                    reset();
                    return;
                }

                String url = this.host;
                if (null != this.config.getHost()) {
                    url = this.config.getHost();
                }

                // Example with toggleHost set: the first attempt uses mode 0 (proxy), and after
                // one failure the next uses 1 (direct). The attempt after that uses 0 again, and
                // so on.
                if ((this.failCount > 0) && (this.toggleHost)) {
                    this.hostMode = (this.hostMode == 0 ? 1 : 0);
                }

                int code = 0;
                if (this.hostMode == 1) {
                    // Connector mode 3 is READ_WRITE, and the final true asks for timeout
                    // exceptions. The path is appended to the host after a "/".
                    httpcon = (HttpConnection)Connector.open(new StringBuffer().append("http://").append(url).append("/").append(this.config.getPath()).toString(), 3, true);
                }
                else {
                    // Through the proxy, the real host goes in X-Online-Host instead of in the
                    // URL.
                    httpcon = (HttpConnection)Connector.open(new StringBuffer().append("http://").append(GameConfig.proxyAddress).append("/").append(this.config.getPath()).toString(), 3, true);
                    httpcon.setRequestProperty("X-Online-Host", url);
                }

                httpcon.setRequestProperty("User-Agent", this.userAgent);

                if (this.config.getType() == 1)
                    httpcon.setRequestMethod("GET");
                else {
                    httpcon.setRequestMethod("POST");
                }

                httpcon.setRequestProperty("Content-Type", "application/octet-stream");

                byte[] requestData = null;
                if (this.codec != null)
                    requestData = this.codec.encode(this.config.getBody());
                else {
                    requestData = this.config.getBody();
                }

                if (requestData != null)
                    httpcon.setRequestProperty("Content-Length", new StringBuffer().append(requestData.length).toString());
                else {
                    httpcon.setRequestProperty("Content-Length", "0");
                }

                httpcon.setRequestProperty("Connection", "close");

                // The body is written only for type 0 and when there is one. Other types send
                // headers only, although Content-Length still gives the body size.
                if (this.config.getType() == 0 && requestData != null) {
                    OutputStream os = null;
                    try {
                        os = httpcon.openOutputStream();
                        os.write(requestData);
                        os.flush();
                    } finally {
                        try {
                            os.close();
                        } catch (Exception err) {
                        }
                    }
                }
                code = httpcon.getResponseCode();
                if (code == 301) {
                    String newURL = httpcon.getHeaderField("Location");
                    if (newURL.indexOf(":") < 0)
                    {
                        newURL = new StringBuffer().append(url).append("/").append(httpcon.getHeaderField("Location")).toString();
                    }

                    if (newURL.startsWith("http://")) {
                        newURL = newURL.substring(7);
                    }

                    this.config = new RequestInfo(this.config.getType(), newURL, this.config.getPath(), this.config.getBody());
                    this.failCount = 0;
                    // Thrown to end this attempt, and the catch below counts it. After a redirect
                    // failCount is therefore 1, and the next pass flips hostMode when toggleHost
                    // is set.
                    throw new Exception(new StringBuffer().append("redirect ").append(this.host).toString());
                }

                if (code != 200) {
                    throw new Exception(new StringBuffer().append("error Code:").append(code).toString());
                }
                DataInputStream dis = httpcon.openDataInputStream();
                if (dis == null) {
                    throw new Exception("http openDataInputStream error");
                }
                // getLength returns -1 when the length is unknown. The loop below then reads
                // until the stream ends.
                long len = httpcon.getLength();
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // The body is read in 20-byte chunks, and a read of 0 simply tries again.
                byte[] buffer = new byte[20];

                int recLen = 0;
                while (true) {
                    // Reading stops once len bytes have arrived or the stream returns -1. Both
                    // cases fall through to build the reply from what was read.
                    if (len < 0 || recLen < len) {
                        int read = dis.read(buffer);
                        if (read > 0) {
                            bao.write(buffer, 0, read);
                            recLen += read;
                            continue;
                        }
                        if (read != -1) {
                            continue;
                        }
                    }
                    byte[] data = bao.toByteArray();
                    try {
                        bao.close();
                        dis.close();
                    } catch (Exception err) {
                    }
                    // If reset ran on another thread while the reply was being read, the data is
                    // dropped. running is then false, so the outer loop ends too.
                    if (!this.running) {
                        break;
                    }

                    Logger.logDiagnose(new StringBuffer().append("HTTP请求ResponseCode:").append(code).toString());
                    // With a codec, decode returning null counts as a failure, and so does
                    // validate returning false below.
                    if (this.codec != null) {
                        data = this.codec.decode(data);
                    }
                    if (data == null) {
                        this.failCount += 1;
                        failWith(61, "服务器返回数据解码错误,请稍后再试...");
                        break;
                    }
                    // The reply is stored in the request object itself, and response points to
                    // that same object.
                    this.config.setReply(data);
                    this.response = this.config;

                    RequestInfo response = getResponse();

                    if (response != null) {
                        // If there is no codec or validate accepts the response, reset ends the
                        // request. If it rejects it, the response is cleared and the attempt
                        // counts as a failure.
                        if (this.codec == null || this.codec.validate(response)) {
                            reset();
                        } else {
                            this.response = null;
                            this.failCount += 1;
                            failWith(61, "服务器返回数据错误,请稍后再试...");
                        }
                    }
                    // After an accepted reply, running is false and the loop ends. After a
                    // rejected one, the loop retries once this delay has passed.
                    Thread.sleep(this.retryDelayMs);
                    break;
                }
            }
            catch (SecurityException err)
            {
                // A SecurityException, raised for instance when network access is refused, is
                // counted and reported as code 62. Any other exception, including the redirect
                // above and a non-200 code, is reported as 59.
                this.failCount += 1;
                failWith(62, "您已取消网络链接.");
            }
            catch (Exception err) {
                this.failCount += 1;
                failWith(59, "网络链接建立失败，请确认你的网络环境.");
            } finally {
                try {
                    if (httpcon != null)
                        httpcon.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * Public so a caller can abandon the request. Clearing running ends the worker at its next
     * check, and a null config ends it on the next pass.
     */
    public final void reset() {
        this.failCount = 0;
        this.config = null;
        this.response = null;
        this.running = false;
    }

    /**
     * Returns true when the failure is final. Example with maxFails 3: the first two failures
     * return false and the request is retried. The third resets and, if a codec is set, calls
     * onError with the code and message.
     */
    private boolean failWith(int code, String msg) {
        boolean isFailed = this.failCount < this.maxFails ? false : true;
        if (isFailed) {
            reset();
            if (this.codec != null)
                this.codec.onError(code, msg);
        }
        return isFailed;
    }

    /**
     * The worker reads this on each pass. Without a codec, the body and reply pass unchanged and
     * every 200 reply is accepted.
     */
    public final void setCodec(RequestHandler codec) {
        this.codec = codec;
    }
}
