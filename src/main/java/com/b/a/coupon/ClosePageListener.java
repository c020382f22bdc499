/*
 * Handles a return callback by triggering the sign-up screen's release, clearing its error
 * handler, and reporting the return as handled.
 */
package com.b.a.coupon;

import com.b.a.game.ui.ByteTest;

final class ClosePageListener
    implements ByteTest
{

    ClosePageListener(SignUpScreen signUpPage)
    {
        owner = signUpPage;
    }

    public final boolean onReturn(byte func)
    {
        SignUpScreen.triggerRelease(owner);
        SignUpScreen.clearErrorHandler(owner, null);
        return true;
    }

    private final SignUpScreen owner;
}
