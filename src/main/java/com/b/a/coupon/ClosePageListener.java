package com.b.a.coupon;

import com.b.a.game.ui.ReturnListener;

final class ClosePageListener
    implements ReturnListener
{

    ClosePageListener(SignUpScreen signUpPage)
    {
        owner = signUpPage;
    }

    /**
     * Whatever code arrives, this releases the sign-up screen and clears its error handler, and
     * always returns true.
     */
    public final boolean onReturn(byte func)
    {
        SignUpScreen.triggerRelease(owner);
        SignUpScreen.clearErrorHandler(owner, (ReturnListener)null);
        return true;
    }

    private final SignUpScreen owner;
}
