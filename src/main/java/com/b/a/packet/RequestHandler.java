/*
 * Callbacks HttpRequest uses to encode bodies, decode and validate replies, and report final
 * errors.
 */
package com.b.a.packet;

/**
 * 数据解析处理
 * 
 */
public interface RequestHandler {

    public abstract byte[] decode(byte[] data);

    public abstract boolean validate(RequestInfo info);

    public abstract void onError(int code, String message);

    public abstract byte[] encode(byte[] data);
}
