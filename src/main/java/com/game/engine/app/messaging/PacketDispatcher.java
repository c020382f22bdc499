/*
 * Routes socket events through filters, listeners, a login path and a fallback PacketHandler, in
 * that order, and stops at the first that reports the packet handled. Filters and listeners are
 * kept in Vectors created on first use and are tried newest first. Failures go to the listeners
 * and then to the fallback. Connect events and raw bytes go only to the fallback. reset clears
 * every registration.
 */
package com.game.engine.app.messaging;

import com.app.net.session.GameConnection;
import com.b.a.packet.Packet;
import com.b.a.packet.PacketHandler;

import java.util.Vector;

public final class PacketDispatcher implements PacketHandler {
	private static PacketDispatcher instance;
	private PacketHandler fallbackHandler;
	private Vector listeners;
	private Vector filters;

	public static PacketDispatcher getInstance() {
		if (instance == null) {
			instance = new PacketDispatcher();
		}
		return instance;
	}

	private PacketDispatcher() {
	}

	public final void setFallbackHandler(PacketHandler handler) {
		this.fallbackHandler = handler;
	}

	public final void handleConnected() {
		if (this.fallbackHandler != null) {
			this.fallbackHandler.handleConnected();
		}
	}

	public final boolean handleFailure(int code, String text) {
		boolean handled = false;
		int i;
		if (listeners != null) {
			// The first listener whose onFailure returns true ends the search, and the fallback is
			// asked only when none does.
			for (i = this.listeners.size() - 1; i >= 0; --i) {
				if (((MessageListener) this.listeners.elementAt(i)).onFailure(
						code, text)) {
					handled = true;
					break;
				}
			}
		}

		if (handled) {
			return true;
		} else {
			if (this.fallbackHandler != null) {
				handled = this.fallbackHandler.handleFailure(code, text);
			}

			return handled;
		}
	}

	public final boolean handlePacket(Packet packet) {
		boolean handled = false;
		if (packet != null) {
			dispatch: {
				if (filters != null) {
					for (int i = this.filters.size() - 1; i >= 0; --i) {
						MessageFilter filter = (MessageFilter) this.filters.elementAt(i);
						if (filter != null && filter.matches(packet)) {
							if (filter.handle(packet)) {
								// The filter is removed after its first successful handle, so it
								// serves only one packet.
								filter.unregister();
								handled = true;
								break dispatch;
							}
							// Only the newest matching filter is tried. If its handle returns
							// false, the older filters are skipped and the packet goes on to the
							// listeners.
							break;
						}
					}
				}

				for (int i = listeners == null ? -1 : this.listeners.size() - 1; i >= 0; --i) {
					if (((MessageListener) this.listeners.elementAt(i)).onPacket(packet)) {
						handled = true;
						break;
					}
				}
			}
		}

		if (handled) {
			return true;
		}

		// A packet whose first code is 12 and that nothing above handled is offered to the login
		// dispatch before it reaches the fallback.
		if (packet != null && packet.getFirst() == 12) {
			handled = GameConnection.dispatchLoginPacket(packet);
		}

		if (handled) {
			return true;
		}

		if (this.fallbackHandler != null) {
			handled = this.fallbackHandler.handlePacket(packet);
		}

		return handled;
	}

	public final boolean handleBytes(byte[] bytes) {
		if (this.fallbackHandler != null && this.fallbackHandler.handleBytes(bytes)) {
			return true;
		} else {
			return false;
		}
	}

	public final void addListener(MessageListener listener) {
		if (listener == null) {
			return;
		}

		if (this.listeners == null) {
			this.listeners = new Vector(4);
		}

		// Listeners are never added twice. addFilter does not check, so a filter added twice
		// appears in the list twice.
		if (!this.listeners.contains(listener)) {
			this.listeners.addElement(listener);
		}
	}

	public final void removeListener(MessageListener listener) {
		if (listener == null) {
			return;
		}

		if (this.listeners == null) {
			return;
		}

		if (this.listeners.contains(listener)) {
			this.listeners.removeElement(listener);
		}
	}

	protected final boolean addFilter(MessageFilter filter) {
		if (filter == null) {
			return false;
		}

		if (this.filters == null) {
			this.filters = new Vector();
		}

		this.filters.addElement(filter);
		return true;
	}

	protected final boolean removeFilter(
			MessageFilter filter) {
		if (filter == null) {
			return false;
		}

		if (this.filters != null) {
			this.filters.removeElement(filter);
		}

		return true;
	}

	public final void reset() {
		if (this.filters != null) {
			this.filters.removeAllElements();
		}

		if (this.listeners != null) {
			this.listeners.removeAllElements();
		}

		if (this.fallbackHandler != null) {
			this.fallbackHandler = null;
		}
	}
}
