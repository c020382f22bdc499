/*
 * Checks two StringUtils helpers. randomInt must give different values for two calls made within
 * the same millisecond, and isIpAddress must accept an address with a port and reject an empty
 * string.
 */
package com.app.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void randomIntDiffersBetweenCallsInOneMillisecond() {
        int first;
        int second;
        long at;
        // Repeated until both calls fall in the same millisecond of the clock.
        do {
            at = System.currentTimeMillis();
            first = StringUtils.randomInt(0, Integer.MAX_VALUE - 1);
            second = StringUtils.randomInt(0, Integer.MAX_VALUE - 1);
        } while (System.currentTimeMillis() != at);
        // Two draws from 0 to Integer.MAX_VALUE - 1 match by chance only very rarely, so an equal
        // pair here points to values tied to the clock.
        assertNotEquals(first, second);
    }

    @Test
    public void isIpAddressTakesAnAddressWithPortOnly() {
        assertTrue(StringUtils.isIpAddress("127.0.0.1:9000"));
        assertFalse(StringUtils.isIpAddress(""));
    }
}
