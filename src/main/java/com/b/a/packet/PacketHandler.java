package com.b.a.packet;

/**
 * Implementations receive text, packets or raw bytes, plus an end notification.
 */
public abstract interface PacketHandler {

	public void handleEnd();

	public boolean handleText(final int type, String text);

	public boolean handlePacket(final Packet packet);

	public boolean handleBytes(byte[] data);

}
