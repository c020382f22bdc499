/*
 * Holds one HTTP request (type, optional host, path and body) plus the reply bytes that
 * HttpRequest stores once a response arrives.
 */
package com.b.a.packet;

/**
 * 请求数据（type为0时是POST方式，type为1时是GET方式）
 * 
 */
public class RequestInfo {

    /**
     * HttpRequest sends GET when this is 1 and writes the body only when it is 0. Any other value
     * goes out as POST without a body.
     */
    private byte type;

    private String host;

    private String path;

    private byte[] body;

    private byte[] reply;

    public RequestInfo(byte type, String host, String path, byte[] body) {
        this.type = type;
        this.host = host;
        this.path = path;
        this.body = body;
    }

    
    public final byte[] getReply() {
        return reply;
    }

    public final void setReply(byte[] reply) {
        this.reply = reply;
    }

    
    public final byte getType() {
        return type;
    }

    public final byte[] getBody() {
        return body;
    }

    public final String getHost() {
        return host;
    }

    public final String getPath() {
        return path;
    }

    /**
     * Drops body and path but keeps host, type and reply.
     */
    public final void clear() {
        body = null;
        path = null;
    }

}
