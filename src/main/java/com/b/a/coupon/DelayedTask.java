/*
 * Scheduled task that asks the sign-up page to refresh its status each time it runs, always
 * returning true.
 */
package com.b.a.coupon;

import com.b.a.j.scheduler.ThrottledTask;

final class DelayedTask extends ThrottledTask
{
    private final SignUpScreen page;

    DelayedTask(SignUpScreen page, byte bnormal, int index, int index1)
    {
        super((byte) 3, -1, 3000);
        this.page = page;
    }

    public final boolean execute()
    {
        page.requestStatusRefresh();
        return true;
    }
}
