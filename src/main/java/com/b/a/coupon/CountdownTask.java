/*
 * Counts the sign-up screen's countdown down by one about once per second while the scheduler
 * keeps calling execute. When the count reaches zero it finishes itself and clears the screen's
 * reference to it.
 */
package com.b.a.coupon;

import com.b.a.j.scheduler.ThrottledTask;

final class CountdownTask extends ThrottledTask
{
    private long lastTick;
    private final SignUpScreen owner;

    CountdownTask(SignUpScreen page)
    {
        this.owner = page;
        lastTick = System.currentTimeMillis();
    }

    public final boolean execute()
    {
        long currentTime = System.currentTimeMillis();
        // Calls less than 1000 ms after the last tick do nothing; e.g. calls at 600 ms and 1000 ms
        // after construction skip and then tick.
        if (currentTime - lastTick >= 1000L)
        {
            SignUpScreen.decrementCountdown(owner, 1);
            SignUpScreen.triggerRefresh(owner);
            lastTick = currentTime;
            if (SignUpScreen.getCountdown(owner) <= 0)
            {
                finish();
                SignUpScreen.clearCountdownTask(owner, null);
            }
        }
        return true;
    }
}
