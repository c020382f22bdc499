/*
 * Sends queued packets for one SocketClient connection on a thread that its constructor starts.
 * Every pollInterval ms, run peeks at the head of sendQueue, writes its toBytes to the client's
 * output, then removes and releases it. The thread stops when its stopped flag, set by disconnect,
 * or the client's active flag is cleared. A failed write while connected is reported as final
 * error 55.
 */
package com.b.a.packet;

import com.b.a.log.Logger;

final class SocketWriter implements Runnable {
  private Thread thread;
  /**
   * Set by SocketClient.disconnect and checked after each sleep, before any send.
   */
  boolean stopped;
  private final SocketClient client;

  SocketWriter(SocketClient client) {
    this.client = client;
    this.stopped = false;
    this.thread = new Thread(this);
    this.thread.start();
  }

  public final void run() {
    while (this.client.active) {
      Packet packet = null;
      try {
        Thread.sleep(this.client.pollInterval);

        // Removing only after the write keeps the packet queued if the write throws. A packet
        // whose bytes are null or empty is removed without being written.
        if ((this.client.sendQueue != null) && (0 < this.client.sendQueue.size()))
          packet = (Packet)this.client.sendQueue.elementAt(0);
        if (this.stopped)
          return;
        if (!this.client.active)
          return;
        if ((packet == null) || (this.client.output == null))
          continue;
        byte[] data = packet.toBytes();
        if ((this.client.active) && (data != null) && (0 < data.length)) {
          Logger.logSocket(new StringBuffer().append("send： ").append(packet.getFirst()).append("_").append(packet.getSecond()).toString());

          this.client.output.write(data);
          this.client.output.flush();
        }
        if ((this.client.sendQueue != null) && (this.client.sendQueue.size() > 0)) {
          this.client.sendQueue.removeElementAt(0);
        }
        packet.release();
      } catch (Exception err) {
        if (this.client.connected) {
          Logger.logDiagnose(new StringBuffer().append("网络异常 send--").append(err).append("/isConnection=").append(this.client.connected).toString());

          this.client.errorCount = this.client.maxErrors;
          this.client.handleError(55, "发送数据失败");
        }
      }
    }
  }
}
