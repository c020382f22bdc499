/*
 * Checks that a thread blocked in waitForWork on the TaskScheduler singleton returns true once
 * addPacket hands the scheduler a packet.
 */
package com.b.a.j.scheduler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.b.a.packet.Packet;

public class TaskSchedulerTest {

    @Test
    public void aPacketWakesTheSchedulerWaitingForWork() throws Exception {
        final TaskScheduler scheduler = TaskScheduler.getInstance();
        final boolean[] work = new boolean[1];
        // A one-element array carries the result out of the lambda, which cannot assign a local
        // variable.
        Thread waiter = new Thread(() -> work[0] = scheduler.waitForWork());
        // A daemon thread, so a waiter that is never woken does not keep the JVM running.
        waiter.setDaemon(true);
        waiter.start();
        long deadline = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds until the waiter is WAITING, so the packet arrives after the
        // wait has begun and the test covers the wake-up rather than work found at once.
        while (waiter.getState() != Thread.State.WAITING && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }

        scheduler.addPacket(new Packet((short) 100, (short) 16));
        waiter.join(10000);
        assertFalse(waiter.isAlive());
        assertTrue(work[0]);
    }
}
