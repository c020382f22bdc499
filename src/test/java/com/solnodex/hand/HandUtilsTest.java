/*
 * Tests the static HandUtils card logic: sorting each hand into a type and key rank, the order in
 * which one play beats another, and the hint marker that steps through the plays that can answer
 * the last one. Helpers build card bytes from face letters and sort them the way the game keeps
 * hands. They also drive loadAndMark and selectMarked in a loop to collect hints. HandUtils keeps
 * state between these static calls, so each test starts by clearing its cache and marks, and
 * scenarios within one test reset the cache again.
 */
package com.solnodex.hand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class HandUtilsTest {

    /** "3".."9", T, J, Q, K, A, 2 by face; w/W the black/red joker. Repeats get the next suit. */
    private static byte[] cards(String faces) {
        byte[] out = new byte[faces.length()];
        int[] seen = new int[14];
        for (int i = 0; i < out.length; i++) {
            char c = faces.charAt(i);
            if (c == 'w' || c == 'W') {
                out[i] = (byte) (c == 'w' ? 0x4E : 0x4F);
                continue;
            }
            // A maps to 1, 2 to 2 and K to 13 here; these are face numbers only, since
            // classifyHand keys A as 14 and 2 as 15.
            int rank = "A23456789TJQK".indexOf(c) + 1;
            // The high nibble counts earlier copies of the face, so "33" becomes 0x03 then 0x13
            // (19).
            out[i] = (byte) ((seen[rank]++ << 4) | rank);
        }
        HandUtils.sortByRank(out, 0, out.length - 1); // hands are kept in this order by the game
        return out;
    }

    private static byte[] classify(String faces) {
        byte[] hand = cards(faces);
        return HandUtils.classifyHand(hand, 0, hand.length);
    }

    private static boolean beats(String challenger, String target) {
        byte[] c = cards(challenger), t = cards(target);
        // beatsHand takes the target play first and the challenger second, with their lengths in
        // the same order.
        return HandUtils.beatsHand(t, c, t.length, c.length);
    }

    /** Every hint the game would mark in turn for this hand, as the marked cards. */
    private static List<byte[]> hints(byte[] hand, byte[] last) {
        List<byte[]> out = new ArrayList<byte[]>();
        int lastCount = last == null ? 0 : last.length;
        // Stops once loadAndMark fails or marks nothing; the cap of 20 also ends the loop if
        // marking keeps cycling through the same hints.
        while (out.size() < 20 && HandUtils.loadAndMark(hand, last, lastCount) && HandUtils.hasAnyMark()) {
            out.add(HandUtils.selectMarked(hand));
        }
        return out;
    }

    /** Asserts that hints exist, that each one beats last, and that the first has last's type. */
    private static void assertHintsBeat(String hand, String last) {
        byte[] lastCards = cards(last);
        List<byte[]> found = hints(cards(hand), lastCards);
        assertFalse(hand + " vs " + last + ": no hint", found.isEmpty());
        for (byte[] hint : found) {
            assertTrue(hand + " vs " + last + ": hint does not beat",
                    HandUtils.beatsHand(lastCards, hint, lastCards.length, hint.length));
        }
        byte[] first = found.get(0);
        assertEquals(hand + " vs " + last + ": first hint type", classify(last)[0],
                HandUtils.classifyHand(first, 0, first.length)[0]);
        // Resets the cache so the next scenario's hints start again from the first.
        HandUtils.resetCache();
    }

    @Before
    public void clearState() {
        HandUtils.resetCache();
        HandUtils.clearMarks();
    }

    @Test
    public void classifiesEachHandTypeWithItsKeyRank() {
        String[] hands = { "5", "KK", "777", "7773", "77733", "34567", "334455", "333444",
                "33344457", "3334445577", "333356", "33335566", "8888", "wW" };
        // Each pair is {type, key}: "33344457" is type 9 keyed by its higher triple 4, and
        // "333356" is type 11 keyed by the four 3s.
        int[][] expected = { { 1, 5 }, { 2, 13 }, { 3, 7 }, { 4, 7 }, { 5, 7 }, { 6, 7 }, { 7, 5 },
                { 8, 4 }, { 9, 4 }, { 10, 4 }, { 11, 3 }, { 12, 3 }, { 13, 8 }, { 14, 17 } };
        for (int i = 0; i < hands.length; i++) {
            byte[] got = classify(hands[i]);
            assertEquals(hands[i] + " type", expected[i][0], got[0]);
            assertEquals(hands[i] + " key", expected[i][1], got[1]);
        }
        // A, 2 and the jokers rank above K.
        assertEquals(14, classify("A")[1]);
        assertEquals(15, classify("2")[1]);
        assertEquals(16, classify("w")[1]);
    }

    @Test
    public void rejectsInvalidHands() {
        // Shapes close to valid ones: two unmatched singles, a run reaching 2, four of a kind with
        // one kicker, and non-adjacent pairs.
        String[] invalid = { "34", "JQKA2", "33334", "3355" };
        for (int i = 0; i < invalid.length; i++) {
            assertEquals(invalid[i], 0, classify(invalid[i])[0]);
        }
    }

    @Test
    public void airplanesMayNotUseTriple2s() {
        assertEquals(0, classify("AAA22234")[0]);
        assertEquals(0, classify("AAA2223344")[0]);
    }

    @Test
    public void beatsHandFollowsRocketBombTypeAndRankOrder() {
        assertTrue("rocket beats bomb", beats("wW", "2222"));
        assertFalse("nothing beats rocket", beats("2222", "wW"));
        assertTrue("bomb beats non-bomb", beats("3333", "2"));
        assertFalse("non-bomb does not beat bomb", beats("22", "3333"));
        assertTrue("higher key, same type", beats("2", "A"));
        assertFalse("equal key", beats("KK", "KK"));
        // Both are straights, but a play must match the target's card count to beat it.
        assertFalse("different count", beats("456789", "34567"));
        assertFalse("different type", beats("55", "4"));
        assertFalse("invalid challenger", beats("34", "3"));
    }

    @Test
    public void hintsBeatTheLastPlayOfEachType() {
        assertHintsBeat("3579K", "8");
        assertHintsBeat("3355KK", "44");
        assertHintsBeat("333777", "555");
        assertHintsBeat("7775", "3334");
        assertHintsBeat("77755", "33344");
        assertHintsBeat("456789", "34567");
        assertHintsBeat("5566778", "334455");
        assertHintsBeat("555666777", "333444");
        assertHintsBeat("666689", "333345");
        assertHintsBeat("66668899", "33334455");
        // The hand also holds a rocket, but the first hint must be a bomb, the same type as the
        // four 5s.
        assertHintsBeat("66669999wW", "5555");
    }

    @Test
    public void airplaneHintsCarryRealWings() {
        // The wings here are two singles, one pair taken as two cards, and two pairs.
        assertHintsBeat("55566689", "3334449T");
        assertHintsBeat("55566677", "3334449T");
        assertHintsBeat("5556667788", "33344499TT");
    }

    @Test
    public void hintsWhenLeadingTooShortOrFacingARocket() {
        List<byte[]> lead = hints(cards("3557779999"), null);
        // With no last play, every hint is just a valid lead; this hand yields four.
        assertEquals(4, lead.size());
        for (byte[] hint : lead) {
            assertTrue(HandUtils.classifyHand(hint, 0, hint.length)[0] != 0);
        }
        HandUtils.resetCache();
        List<byte[]> shortHand = hints(cards("39wW"), cards("34567"));
        assertEquals(1, shortHand.size());
        // Only the rocket can answer a five-card straight from this hand, and its first two cards
        // classify as type 14.
        assertEquals(14, HandUtils.classifyHand(shortHand.get(0), 0, 2)[0]);
        HandUtils.resetCache();
        // A rocket cannot be beaten, not even by a bomb of 2s, so no hint is marked.
        assertTrue(hints(cards("2222"), cards("wW")).isEmpty());
    }
}
