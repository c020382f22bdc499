/*
 * Base class for packet handlers keyed by pairs of first and second codes. register adds the
 * filter to the PacketDispatcher singleton only when there is at least one pair and the first pair
 * has two entries. The dispatcher calls matches and then handle, and removes the filter once
 * handle returns true.
 */
package com.game.engine.app.messaging;

import com.b.a.packet.Packet;

public abstract class MessageFilter {
	private short[][] codePairs;

	public MessageFilter(short[][] pairs) {
		this.codePairs = pairs;
	}

	public final boolean register() {
		if (this.codePairs != null && this.codePairs.length > 0
				&& this.codePairs[0].length == 2) {
			PacketDispatcher.getInstance().addFilter(this);
			return true;
		} else {
			return false;
		}
	}

	protected final boolean matches(Packet pkt) {
		if (this.codePairs != null && this.codePairs.length > 0) {
			short code1 = pkt.getFirst();
			short code2 = pkt.getSecond();

			for (int i = this.codePairs.length - 1; i >= 0; --i) {
				if (this.codePairs[i][0] == code1
						&& this.codePairs[i][1] == code2) {
					return true;
				}
			}

			return false;
		} else {
			// A filter whose pairs were cleared removes itself the next time it is asked to
			// match.
			this.unregister();
			return false;
		}
	}

	protected final void unregister() {
		PacketDispatcher.getInstance().removeFilter(this);
		this.codePairs = null;
	}

	public abstract boolean handle(Packet packet);
}
