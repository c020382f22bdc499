package com.b.a.packet;

/**
 * Implementations receive failures (a code and a message), packets or raw bytes, plus a notice
 * that the connection is made.
 */
public abstract interface PacketHandler {

	public void handleConnected();

	public boolean handleFailure(final int code, String message);

	public boolean handlePacket(final Packet packet);

	public boolean handleBytes(byte[] data);

}
