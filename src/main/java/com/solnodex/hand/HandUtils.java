/*
 * Card logic for a shedding game with bombs, a two-joker rocket, straights and airplanes. Each
 * card is a byte with the suit in the high nibble and the rank in the low nibble, and
 * normalizeRank turns it into one comparable strength value. tallyGroups groups a hand by rank and
 * feeds both classifyHand (type and key rank of a play) and generateSolutions (plays that beat a
 * previous one, stored as normalized ranks). The load methods keep those suggestions in a static
 * cache, and markNextSolution and markMatching show them one per call as flags in the shared
 * marked array. resetCache must run when the hand or the play to beat changes.
 */
package com.solnodex.hand;

public final class HandUtils{
    /**
     * One flag per position in the hand array, read and written by index. The public array is
     * shared by every caller, and markMatching clears it before setting a new selection. Its 20
     * slots bound the hand positions that can be marked.
     */
    public static boolean[] marked = new boolean[20];

    // Cached suggestions and the index of the next one to mark (-1 after the last one)
    private static byte[][] cachedSolutions = null;
    /**
     * Position in cachedSolutions of the next suggestion markNextSolution will mark; -1 means the
     * last one was just shown and the next call clears the marks instead. Rows of cachedSolutions
     * hold normalized ranks (3 to 17), not card bytes, which is why matching compares them with
     * normalizeRank of each hand card.
     */
    private static byte cacheIndex = 0;

    /**
     * Scans all 20 flags in order and returns 0 both when position 0 is the first marked one and
     * when nothing is marked, so a caller that must tell these apart should check hasAnyMark
     * first.
     */
    public static int firstMarkedIndex() {
        for (int i = 0; i < 20; i++) {
            if (marked[i])
                return i;
        }
        return 0;
    }
    /**
     * Out-of-range indexes read as unmarked instead of throwing.
     */
    public static boolean isMarked(int index) {
        if (index < 0 || index >= marked.length)
            return false;
        return marked[index];
    }
    /**
     * Out-of-range writes are silently ignored.
     */
    public static void setMarked(int index, boolean value) {
        if (index < 0 || index >= marked.length)
            return;
        marked[index] = value;
    }
    /**
     * Resets every flag to false; markMatching calls this first so that a new suggestion never
     * mixes with earlier marks.
     */
    public static void clearMarks() {
        if (marked == null)
            return;
        int length = marked.length;
        for(int i = 0; i < length; i++){
            if(marked[i]){
                marked[i] = false;
            }
        }
    }

    /**
     * Collects the cards at marked positions, in hand order, looking only at positions below
     * cards.length. Returns null for a null or empty hand and also when no position in range is
     * marked, so one null check tells a caller whether anything is selected.
     */
    public static byte[] selectMarked(byte[] cards) {
        if (cards == null || cards.length <= 0)
            return null;
        int selectedCount = 0;
        int length = cards.length;
        // The first pass only counts, so the result array can be sized exactly before copying.
        for (int i = 0; i < length; i++) {
            if (marked[i]) {
                selectedCount++;
            }
        }
        if (selectedCount == 0)
            return null;
        byte[] selectedCards = new byte[selectedCount];
        int index = 0;
        // The second pass copies the marked cards and stops as soon as the result is full.
        for(int i = 0; i < length; i++) {
            if (marked[i]) {
                selectedCards[index] = cards[i];
                if (++index >= selectedCount)
                    break;
            }
        }
        return selectedCards;
    }

    // True for a bomb (13) or a rocket (14)
    public static boolean isSpecialHand(byte[] cards) {
        // Classifies the whole array as one play; every other type, including an unrecognized one
        // (0), gives false.
        if (cards == null)
            return false;
        byte[] cardTypeAndValue = classifyHand(cards, 0, cards.length);
        if (cardTypeAndValue[0] == 13 || cardTypeAndValue[0] == 14) {
            return true;
        }
        return false;
    }

    /**
     * Accepts suits 0 to 3 with ranks 1 to 13, and suit 4 only with rank 0x0E or 0x0F, which
     * normalizeRank maps to 16 and 17. Example: 0x4E is valid, while 0x40 (suit 4, rank 0) and
     * 0x0E (suit 0, rank 14) are not.
     */
    private static boolean isValidCard(byte card) {
        byte suit = getSuit(card);
        byte rank = getRank(card);

        if (suit == 4 && (rank == 0x0E || rank == 0x0F)) {
            return true;
        }
        if (suit >= 0x00 && suit <= 0x03 && rank > 0 && rank <= 13) {
            return true;
        }
        return false;
    }

    /**
     * Returns the very same array when every card is valid, otherwise a new array with only the
     * valid cards in their original order, so callers must not assume they got a copy. Example:
     * {0x13, 0x4E, 0x50} gives a new {0x13, 0x4E}, because suit 5 is rejected.
     */
    public static byte[] filterValidCards(byte[] cards) {
        if (cards == null) {
            return null;
        }
        int length = cards.length;
        int validCount = 0;
        for (int i = 0; i < length; i++) {
            if (isValidCard(cards[i])) {
                validCount++;
            }
        }
        // Shortcut when nothing was dropped: no allocation, the input itself is returned.
        if (validCount == length) {
            return cards;
        }
        byte[] filtered = new byte[validCount];
        int index = 0;
        for (int i = 0; i < length; i++) {
            if (isValidCard(cards[i])) {
                filtered[index++] = cards[i];
            }
        }
        return filtered;
    }

    /**
     * True when the count cards starting at start form any recognized play; a bad range classifies
     * as type 0 and so gives false.
     */
    public static boolean hasPattern(byte[] cards, int start, int count) {
        byte[] cardTypeAndValue = classifyHand(cards, start, count);
        if (cardTypeAndValue[0] != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns {type, key rank}. Types: 0 none, 1 single, 2 pair, 3 triple, 4 triple + one,
     * 5 triple + pair, 6 straight, 7 pair straight, 8 triple straight, 9 airplane with single wings,
     * 10 airplane with pair wings, 11 four + two, 12 four + two pairs, 13 bomb, 14 rocket.
     */
    public static byte[] classifyHand(byte[] hand, int start, int cardCount) {
        // Null input, a slice running past the end and non-positive counts all classify as {0, 0},
        // which callers treat as no valid play.
        if (hand == null || start + cardCount > hand.length || cardCount <= 0) {
            return new byte[] { 0, 0 };
        }

        // Works on a copy so the caller's array keeps its order. Sorting descending by normalized
        // rank makes the groups come out highest first.
        byte[] cards = new byte[cardCount];
        System.arraycopy(hand, start, cards, 0, cardCount);
        if (cards.length > 1) {
            sortByRank(cards, 0, cards.length - 1);
        }

        // Single
        if (cardCount == 1) {
            // A lone card is always a single, and its key is its normalized rank; for example an
            // ace 0x01 gives {1, 14}.
            return new byte[] { 1, normalizeRank(cards[0]) };
        }

        // Rows are {normalized rank, count}, ordered by count descending and then rank descending,
        // so tally[0] is the biggest group and, among equal sizes, the highest. Example: 5,5,5,K,3
        // gives {{5,3},{13,1},{3,1}}. The tests below rely on that order and run in sequence, and
        // the first match wins.
        byte[][] tally = tallyGroups(cards);
        int pairCount = tally.length;

        byte type = 0;
        byte keyRank = 0;

        if (pairCount == 1 && tally[0][1] == 1) {
            type = 1;
        }
        // Rocket (both jokers)
        else if (pairCount == 2 && tally[0][0] > 0x0F && tally[1][0] > 0x0F) {
            // Two groups both ranked above 15 can only be the two jokers, 16 and 17.
            type = 14;
        }
        // Bomb
        else if (pairCount == 1 && tally[0][1] == 4) {
            type = 13;
        }
        // Pair
        else if (pairCount == 1 && tally[0][1] == 2) {
            type = 2;
        }
        // Three
        else if (pairCount == 1 && tally[0][1] == 3) {
            type = 3;
        }
        // Three + 1
        else if (pairCount == 2 && tally[0][1] == 3 && tally[1][1] == 1) {
            type = 4;
        }
        // Three + Pair
        else if (pairCount == 2 && tally[0][1] == 3 && tally[1][1] == 2 && tally[1][0] <= 0x0F) {
            // The rank limit on the second group stops jokers (16, 17) from serving as the pair.
            type = 5;
        }
        // Sequence (5+ singles, no 2s)
        else if (pairCount >= 5 && isExactRun(tally, 1)) {
            // Example: 3,4,5,6,7 tallies to {{7,1},{6,1},{5,1},{4,1},{3,1}}, each rank one below
            // the last, giving type 6 with key 7. Replacing the 7 with a 2 (15) fails the no-2
            // test.
            type = 6;
        }
        // Double sequence (3+ pairs, no 2s)
        else if (pairCount >= 3 && isExactRun(tally, 2)) {
            // Three or more consecutive pairs, for example 55 66 77, which gives key 7.
            type = 7;
        }
        // Triple sequence (no 2s)
        else if (pairCount >= 2 && isExactRun(tally, 3)) {
            // Two or more consecutive triples with no other cards, for example 888 999 with key 9.
            type = 8;
        }
        // Four + 2
        else if (tally[0][1] == 4 && pairCount == 3 && tally[1][1] == 1 && tally[2][1] == 1) {
            // A four plus two single cards of different ranks, six cards in all. A four with one
            // pair as kickers has only two groups and does not match here.
            type = 11;
        }
        // Four + 2 pairs
        else if (tally[0][1] == 4 && ((pairCount == 2 && tally[1][1] == 4)
                || (pairCount == 3 && tally[1][1] == 2 && tally[1][0] <= 0x0F
                && tally[2][1] == 2 && tally[2][0] <= 0x0F))) {
            // Either two fours (eight cards; 5555 9999 tallies to {{9,4},{5,4}} and gets key 9) or
            // a four plus two pairs, neither of them jokers.
            type = 12;
        }
        // Airplane with single wings
        else if (pairCount >= 3 && isAirplaneWithSingles(tally)) {
            // Tried only after the four-based types. Example: 333 444 5 6 tallies to
            // {{4,3},{3,3},{6,1},{5,1}}: two consecutive triples and two wing cards, so type 9
            // with key 4.
            type = 9;
        }
        // Airplane with pair wings
        else if (pairCount >= 4 && isAirplaneWithPairs(tally)) {
            // Example: 333 444 55 66 fails the single-wing test, because it has four wing cards
            // for two triples, and passes here with one pair per triple.
            type = 10;
        }

        // Determine key rank by type
        if (type == 10) {
            // For type 10, when tally[0] holds four cards the key is taken from tally[1]. For
            // every other type the key is the rank of the first group, such as the top of a
            // straight or the triple in triple plus one.
            keyRank = (tally[0][1] == 4) ? tally[1][0] : tally[0][0];
        } else if (type != 0) {
            keyRank = tally[0][0];
        }

        return new byte[] { type, keyRank };
    }

    // All groups have exactly `count` cards, consecutive ranks, no 2s or jokers
    private static boolean isExactRun(byte[][] groups, int count) {
        // Each step compares a group with the next, which must be exactly one rank lower, since
        // equal-size groups are in descending rank. The loop stops one short, so the last group's
        // size and rank are checked in the final step.
        for (int i = 0; i < groups.length - 1; i++) {
            if (groups[i][1] != count)
                return false;
            if (groups[i][0] - 1 != groups[i + 1][0])
                return false;
            if (groups[i][0] >= 0x0F)
                return false;
            if (i + 1 == groups.length - 1 && (groups[i + 1][1] != count || groups[i + 1][0] >= 0x0F))
                return false;
        }
        return true;
    }

    private static boolean isAirplaneWithSingles(byte[][] tally) {
        // Counts triples and wing cards: a pair adds two wing cards and a single adds one, while
        // four-card groups add nothing. An airplane here needs at least two triples, none of rank
        // 15, and exactly one wing card per triple.
        int tripleCount = 0;
        int extraCards = 0;
        for (int i = 0; i < tally.length; i++) {
            if (tally[i][1] == 3){
                tripleCount++;
            }
            if (tally[i][1] == 2){
                extraCards += 2;
            }
            if (tally[i][1] == 1){
                extraCards += 1;
            }
        }
        if (tripleCount < 2)
            return false;
        // 检查是否有三连，不允许2
        for (int i = 0; i < tally.length; i++) {
            if (tally[i][0] == 0x0F && tally[i][1] == 3)
                return false;
        }
        // When no group has four cards, the count-first order puts the triples at the front of the
        // tally, so the first tripleCount rows are checked as a descending run.
        for (int i = 0; i < tripleCount - 1; i++) {
            if (tally[i][0] - 1 != tally[i + 1][0])
                return false;
        }
        // Example: 333 444 9 9 counts the pair as two wing cards and passes; 333 444 9 fails with
        // one wing card for two triples.
        return tripleCount == extraCards;
    }

    /**
     * Any single card rejects the hand at once. Otherwise it needs at least two triples, none of
     * rank 15, consecutive at the front of the tally, and exactly one pair per triple. Four-card
     * groups count neither as triples nor as pairs.
     */
    private static boolean isAirplaneWithPairs(byte[][] tally) {
        int tripleCount = 0;
        int pairs = 0;
        for (int i = 0; i < tally.length; i++) {
            if (tally[i][1] == 3){
                tripleCount++;
            }
            if (tally[i][1] == 2){
                pairs++;
            }
            if (tally[i][1] == 1){
                return false;
            }
        }
        if (tripleCount < 2)
            return false;
        for (int i = 0; i < tally.length; i++) {
            if (tally[i][0] == 0x0F && tally[i][1] == 3)
                return false;
        }
        for (int i = 0; i < tripleCount - 1; i++) {
            if (tally[i][0] - 1 != tally[i + 1][0] || tally[i][0] == 0x02)
                return false;
        }
        return tripleCount == pairs;
    }

    // True if challenger beats target
    public static boolean beatsHand(byte[] target, byte[] challenger, int targetCount, int challengerCount) {
        // Each count says how many cards from index 0 of its array form the play. A null array or
        // a negative count gives false.
        if (target == null || challenger == null || targetCount < 0 || challengerCount < 0) {
            return false;
        }

        // Both plays are classified independently, and the decision uses only their types, key
        // ranks and card counts.
        byte[] targetInfo = classifyHand(target, 0, targetCount);
        byte targetType = targetInfo[0];
        byte targetRankVal = targetInfo[1];
        byte[] challengerInfo = classifyHand(challenger, 0, challengerCount);
        byte challengerType = challengerInfo[0];
        byte challengerRankVal = challengerInfo[1];

        // An unrecognized challenger never wins. Against an empty or unrecognized target (type 0),
        // only a bomb or the rocket can win, because the same-type test below needs equal types.
        if (challengerType == 0) {
            return false;
        }
        // Rocket beats everything
        if (challengerType == 14) {
            return true;
        }
        if (targetType == 14) {
            return false;
        }
        // A bomb beats any non-bomb
        if (targetType != 13 && challengerType == 13) {
            return true;
        }
        if (targetType == 13 && challengerType != 13) {
            return false;
        }
        // Same hand type and length required from here
        if (challengerType == targetType && targetCount == challengerCount) {
            // Strictly greater to beat
            if (challengerRankVal > targetRankVal){
                // Example: a target of 5 6 7 8 9 (type 6, key 9, five cards) loses to 6 7 8 9 10
                // (key 10) but not to a six-card straight, since the counts must match. An equal
                // key does not win.
                return true;
            }
            return false;
        }

        // Two different types, neither a bomb nor the rocket, never beat each other.
        return false;
    }

    /**
     * Sorts a copy descending by normalized rank, merges runs of equal rank into {rank, count}
     * rows, then orders the rows by count descending while keeping rank order within equal counts.
     * Returns null for null or empty input.
     */
    private static byte[][] tallyGroups(byte[] cards) {
        if (cards == null || cards.length <= 0)
            return null;
        int length = cards.length;

        byte[] sortedCards = new byte[length];
        System.arraycopy(cards, 0, sortedCards, 0, length);
        if (sortedCards.length > 1)
            sortByRank(sortedCards, 0, sortedCards.length - 1);

        // Fifteen rows suffice for valid cards, whose normalized ranks take the fifteen values 3
        // through 17.
        byte[][] workTally = new byte[15][2];

        // Because the cards are sorted, equal ranks are adjacent, so a new row starts exactly when
        // the rank changes. Example: K,5,5,5,3 fills {13,1}, {5,3}, {3,1}.
        for (int i = 0, workIndex = 0; i < length; i++) {
            if (i == 0) {
                workTally[workIndex][0] = normalizeRank(sortedCards[i]);
                workTally[workIndex][1] = 1;
                continue;
            }
            byte normalizedRank = normalizeRank(sortedCards[i]);
            if (normalizedRank == workTally[workIndex][0]) {
                workTally[workIndex][1]++;
            } else {
                workIndex++;
                workTally[workIndex][0] = normalizedRank;
                workTally[workIndex][1] = 1;
            }
        }
        // Used rows are always the leading ones, so counting the non-empty rows gives the number
        // of rows to copy.
        int count = 0;
        for (int i = 0; i < workTally.length; i++) {
            if (workTally[i][1] <= 0)
                continue;
            count++;
        }
        byte[][] tallyResult = new byte[count][2];
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                tallyResult[i][0] = workTally[i][0];
                tallyResult[i][1] = workTally[i][1];
            }
        }
        // Ranks are already descending from the card sort. This pass states that order explicitly
        // before the count sort, which depends on it.
        if (count > 1)
            sortGroupsByValue(tallyResult, 0, count - 1);
        // Order groups by card count, largest first
        if (count > 1 && tallyResult != null) {
            // Bubble sort that swaps only on a strictly smaller count, so rows with equal counts
            // keep their descending rank order. For example, {13,1},{5,3},{3,1} becomes
            // {5,3},{13,1},{3,1}.
            for (int i = tallyResult.length - 1; i > 0; i--) {
                for (int j = 0; j < i; j++) {
                    if (tallyResult[j][1] < tallyResult[j + 1][1]) {
                        byte temp = tallyResult[j + 1][0];
                        tallyResult[j + 1][0] = tallyResult[j][0];
                        tallyResult[j][0] = temp;
                        temp = tallyResult[j + 1][1];
                        tallyResult[j + 1][1] = tallyResult[j][1];
                        tallyResult[j][1] = temp;
                    }
                }
            }
        }
        return tallyResult;
    }

    /**
     * The high nibble is the suit: 0 to 3 for ordinary cards and 4 for jokers, as isValidCard
     * accepts them.
     */
    public static byte getSuit(byte card) {
        return (byte) ((card & 0xF0) >> 4);
    }

    /**
     * The low nibble is the rank: 1 for an ace, 2 to 13 for the others, and 14 or 15 for the
     * jokers.
     */
    public static byte getRank(byte card) {
        return (byte) (card & 0x0F);
    }

    // Map ranks so that 2 is highest and black/red jokers are above
    private static byte normalizeRank(byte card) {
        // Result scale: 3 to 13 keep their face rank, an ace becomes 14, a two 15 and the jokers
        // 16 and 17, so plain numeric comparison orders cards by strength. Example: 0x21 (suit 2,
        // ace) gives 14, and 0x4F gives 17.
        byte suit = getSuit(card);
        byte rank = getRank(card);
        // Jokers: rank 14/15 => add 2 to get 16/17
        if (suit == 4)
            return (byte) (rank + 2);
        // Non-joker ranks above 13 are shifted like jokers; cards accepted by isValidCard never
        // take this branch.
        if (rank > 0x0D)
            return (byte) (rank + 2);
        if (rank <= 2) // A->14, 2->15
            return (byte) (rank + 13);
        return rank;
    }

    /**
     * Returns a new array without one occurrence of each card in cards, matched by exact byte
     * value and ordered by descending byte value, not by rank or original position. A null or
     * empty removal list, or one longer than the hand, returns hand itself.
     */
    public static byte[] removeCards(byte[] hand, byte[] cards) {
        if (hand == null || cards == null || cards.length <= 0)
            return hand;
        if (hand.length < cards.length)
            return hand;
        // Both inputs are copied and sorted descending by raw byte, so one forward pass can match
        // them in step. A removed slot is set to -1, which valid card bytes (0x01 to 0x4F) never
        // equal.
        byte[] handCopy = new byte[hand.length];
        System.arraycopy(hand, 0, handCopy, 0, handCopy.length);
        byte[] removeCopy = new byte[cards.length];
        System.arraycopy(cards, 0, removeCopy, 0, removeCopy.length);
        // 排序
        sortBytes(handCopy, 0, handCopy.length - 1);
        if (cards.length > 1)
            sortBytes(removeCopy, 0, cards.length - 1);
        // Example: the hand {0x13,0x05,0x23} minus {0x05} sorts to {0x23,0x13,0x05}, marks the
        // last slot, and yields {0x23,0x13}.
        for (int i = 0, k = 0; i < handCopy.length; i++) {
            if (handCopy[i] == removeCopy[k]) {
                handCopy[i] = (byte) -1;
                k++;
                if(k<  removeCopy.length) continue;
                break;
            }
        }
        // Counts the surviving slots to size the result before copying them across.
        int count = 0;
        for (int i = 0; i < handCopy.length; i++) {
            if (handCopy[i] < 0) continue;
            count++;
        }
        byte[] result = new byte[count];
        for (int i = 0, j = 0; i < handCopy.length; i++) {
            if(handCopy[i]==-1) continue;
            result[j] = handCopy[i];
            if (++j < count) continue;
            break;
        }
        return result;
    }

    /**
     * If any card in added fails isValidCard, nothing is added and hand is returned as is.
     * Otherwise the result is hand plus added, sorted by descending normalized rank, the order
     * markMatching expects.
     */
    public static byte[] appendCards(byte[] hand, byte[] added) {
        if (hand == null || added == null)
            return hand;
        if (added.length <= 0)
            return hand;
        boolean allValid = true;
        for (int i = 0; i < added.length; i++) {
            if (!isValidCard(added[i])) {
                allValid = false;
                break;
            }
        }
        if (!allValid)
            return hand;
        // The combined array is new, and only it is sorted, so neither input array is changed.
        byte[] combined = new byte[hand.length + added.length];
        System.arraycopy(hand, 0, combined, 0, hand.length);
        System.arraycopy(added, 0, combined, hand.length, added.length);
        sortByRank(combined, 0, combined.length - 1);
        return combined;
    }

    /**
     * Quicksort on column 0, descending, that moves each count together with its rank. It recurses
     * into the left part and loops over the right part instead of recursing twice.
     */
    private static void sortGroupsByValue(byte[][] groups, int left, int right) {
        if (groups == null)
            return;
        while (true) {
            int i = left;
            int j = right;
            // The middle row's rank is the pivot; larger ranks gather on the left and smaller ones
            // on the right.
            byte pivot = groups[(left + right) / 2][0];
            while (true) {
                while (groups[i][0] > pivot && i < right) {
                    i++;
                }
                while (groups[j][0] < pivot && j > left) {
                    j--;
                }

                if (i <= j) {
                    byte temp = groups[i][0];
                    groups[i][0] = groups[j][0];
                    groups[j][0] = temp;

                    temp = groups[i][1];
                    groups[i][1] = groups[j][1];
                    groups[j][1] = temp;

                    i++;
                    j--;
                }
                if (i > j)
                    break;
            }
            if (left < j) {
                sortGroupsByValue(groups, left, j);
            }
            if (right <= i)
                return;
            left = i;
        }
    }

    /**
     * Same partition scheme, in place over cards[left..right] inclusive and descending by
     * normalized rank, so callers pass the last index rather than the length. Cards of equal rank
     * end up in no set suit order.
     */
    public static void sortByRank(byte[] cards, int left, int right) {
        if (cards == null || cards.length <= 0)
            return;
        while (true) {
            int i = left;
            int j = right;
            byte pivot = normalizeRank(cards[(left + right) / 2]);
            do{
                while (normalizeRank(cards[i]) > pivot && i < right){
                    i++;
                }
                while (normalizeRank(cards[j]) < pivot && j > left){
                    j--;
                }
                if (i <= j) {
                    byte temp = cards[i];
                    cards[i] = cards[j];
                    cards[j] = temp;

                    i++;
                    j--;
                }
                if (i > j) break;
            }while (true);
            if (left < j) {
                sortByRank(cards, left, j);
            }
            if (right <= i)return;
            left = i;
        }
    }

    /**
     * Same scheme, but descending by raw signed byte value. It is used where exact card bytes or
     * normalized ranks are compared directly.
     */
    private static void sortBytes(byte[] cards, int left, int right) {
        if (cards == null)
            return;
        while (true) {
            int i = left;
            int j = right;
            byte pivot = cards[(left + right) / 2];
            do{
                while (cards[i] > pivot && i < right){
                    i++;
                }
                while (cards[j] < pivot && j > left){
                    j--;
                }
                if (i <= j) {
                    byte temp = cards[i];
                    cards[i] = cards[j];
                    cards[j] = temp;

                    i++;
                    j--;
                }
                if (i > j) break;
            }while (true);
            if (left < j) {
                sortBytes(cards, left, j);
            }
            if ( right<= i)
                return;
            left = i;
        }
    }
    /**
     * Build and cache the suggested plays for the given hand.
     * Later calls reuse the cache until it is reset.
     */
    public static boolean loadSolutions(byte[] hand, byte[] lastHand, int lastCount) {
        // A cache is built only when none exists. An existing one gives true at once without being
        // checked against the arguments; after a fresh build, the result is true only if at least
        // one suggestion was found.
        if (hand == null || hand.length <= 0)
            return false;
        if (cachedSolutions == null) {
            try {
                cachedSolutions = generateSolutions(hand, lastHand, lastCount);
            } catch (Exception e) {
                // A failure during generation leaves no cache and the index at 0, so the next call
                // simply tries again.
                e.printStackTrace();
                cacheIndex = 0;
                cachedSolutions = null;
                return false;

            }
            // Every fresh cache starts at its first suggestion.
            cacheIndex = 0;
            if (cachedSolutions != null && cachedSolutions.length > 0) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Builds the cache if it is missing, then marks the next suggestion in hand, so repeated calls
     * step through the suggestions. A null or empty hand gives true without marking. False means
     * no suggestion exists, and the marks are then left as they were.
     */
    public static boolean loadAndMark(byte[] hand, byte[] lastHand, int lastCount) {
        if (hand == null || hand.length <= 0)
            return true;
        if (cachedSolutions == null) {
            try {
                cachedSolutions = generateSolutions(hand, lastHand, lastCount);
            } catch (Exception e) {
                // After an exception cachedSolutions is still null, so the check below returns
                // false.
                e.printStackTrace();
            }
            cacheIndex = 0;
            if (cachedSolutions == null || cachedSolutions.length <= 0) {
                return false;
            }
        }
        markNextSolution(hand);
        return true;
    }

    /**
     * Like loadAndMark, but a missing cache is filled with one suggestion per rank group, the same
     * list generateSolutions makes when there is no previous play.
     */
    public static boolean loadDefaultAndMark(byte[] hand) {
        if (hand == null || hand.length <= 0)
            return true;
        if (cachedSolutions == null) {
            cachedSolutions = buildSingleGroups(hand);
            cacheIndex = 0;
            if (cachedSolutions == null)
                return false;
        }
        markNextSolution(hand);
        return true;
    }

    /**
     * Clear cached solutions.
     */
    public static void resetCache() {
        // The marks themselves are not cleared here; only the suggestions and the position in them
        // are reset.
        if (cachedSolutions != null) {
            cachedSolutions = null;
        }
        cacheIndex = 0;
    }

    /**
     * Mark next group in cachedSolutions.
     */
    private static void markNextSolution(byte[] handCards) {
        if (handCards == null || handCards.length <= 0)
            return;
        // Past the last solution: clear the marks and start over
        if (cacheIndex < 0) {
            // Cycle for three suggestions: with the index at 0 the call marks the first one; at 1
            // the second; at 2 the third, and the index becomes -1. The fourth call lands here and
            // clears all marks, and the fifth marks the first suggestion again.
            clearMarks();
            cacheIndex = 0;
            return;
        }else if (cacheIndex > cachedSolutions.length - 1) {
            // An index beyond the end wraps to 0 instead of being read.
            cacheIndex = 0;
        }
        // markMatching sorts its argument in place, so it gets a copy and the cached row keeps its
        // order.
        byte[] cacheRef = new byte[cachedSolutions[cacheIndex].length];
        System.arraycopy(cachedSolutions[cacheIndex], 0, cacheRef, 0, cacheRef.length);
        markMatching(handCards, cacheRef);
        cacheIndex++;
        // Reached the end: the next call clears the marks
        if (cacheIndex > cachedSolutions.length - 1) {
            cacheIndex = -1;
        }
    }

    /** Mark the cards in hand whose normalized ranks appear in chosen.
     * Matches by normalized rank; marks first matching occurrence in hand.
     */
    private static void markMatching(byte[] hand, byte[] chosen) {
        // Relies on hand being sorted descending by normalized rank, as appendCards leaves it.
        // chosen is sorted descending too, and one pass moves to the next wanted rank each time a
        // hand card matches. Example: hand ranks {15,14,9,9,9,3} and chosen {3,9,9,9} mark
        // positions 2 to 5.
        if (hand == null || chosen == null)
            return;
        if (chosen.length > 1)
            sortBytes(chosen, 0, chosen.length - 1);

        // Marks from any earlier suggestion are removed before the new ones are set.
        clearMarks();

        for (int i = 0, hitCount = 0; i < hand.length; i++) {
            if (chosen[hitCount] == normalizeRank(hand[i])) {
                marked[i] = true;
                hitCount++;
            }else continue;
            // Exit early when all needed cards found
            if (hitCount >= chosen.length){
                return;
            }
        }
    }

    /**
     * With exactly one card marked, finds the first suggestion containing that card's normalized
     * rank and marks the whole suggestion. Needs a previous play of at least two cards; otherwise,
     * with zero or several cards marked, or with no suggestion holding the rank, it returns false.
     * Example: after a pair of 5s, marking one 9 finds {9,9}.
     */
    public static boolean findMatchingGroup(byte[] hand, byte[] lastHand) {
        if (lastHand == null || lastHand.length <= 1 || hand == null || hand.length <= 0)
            return false;
        byte[] targets = selectMarked(hand);
        if (targets == null || targets.length != 1)
            return false;
        // An existing non-empty cache is used as it is. Otherwise one is generated from the whole
        // lastHand and stored, without resetting cacheIndex.
        if (cachedSolutions != null && cachedSolutions.length > 0 || (cachedSolutions = generateSolutions(hand, lastHand, lastHand.length)) != null && cachedSolutions.length > 0) {
            for (int i = 0; i < cachedSolutions.length; i++) {
                int count = 0;
                for (int j = 0; j < targets.length; j++) {
                    for (int k = 0; k < cachedSolutions[i].length; k++) {
                        if (cachedSolutions[i][k] == normalizeRank(targets[j])) {
                            count++;
                            break;
                        }
                    }
                }
                if (count >= targets.length) {
                    // This passes the cached row itself, so markMatching's in-place sort reorders
                    // that row.
                    markMatching(hand, cachedSolutions[i]);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lists the plays from hand that beat the first lastCount cards of lastHand, each as
     * normalized ranks. Same-type plays come first, then higher bombs from weakest to strongest,
     * then the rocket as {17, 16}. Returns null when there is no previous play to build from, when
     * the previous play is unrecognized or a rocket, or when nothing qualifies.
     */
    private static byte[][] generateSolutions(byte[] hand, byte[] lastHand, int lastCount) {
        if (hand == null || hand.length <= 0)
            return null;
        // With no previous play any group may lead, so the list has one row per rank group.
        if (lastHand == null || lastCount <= 0)
            return buildSingleGroups(hand);

        // Only the previous play's type and key rank steer the search; lastCount sets the length
        // of sequences and the row sizes.
        byte[] lastTypeRank = classifyHand(lastHand, 0, lastCount);
        byte prevType = lastTypeRank[0];
        byte prevRank = lastTypeRank[1];
        // Nothing beats the rocket
        if (prevType == 14)
            return null;
        // groups is in count-first order here, and the bomb scan and most cases below depend on
        // that; cases 6 to 8 re-sort it by rank.
        byte[][] groups = tallyGroups(hand);
        if (groups == null || groups.length <= 0)
            return null;
        // Pre-scan bombs and jokers
        int length = groups.length;
        byte bombsCount = 0;
        int jokersCount = 0;
        byte jokerCount = 0;
        byte[] bombValues = null;
        // Walks from the end, so fours are met in ascending rank. A four is skipped only when the
        // previous play is a bomb of equal or higher rank. A one-card group ranked 16 or more is a
        // joker, and both jokers together make one rocket.
        for (int i = length - 1; i >= 0; i--) {
            if (groups[i][1] == 4) {
                byte currentRank = groups[i][0];
                if (prevType == 13 && (prevType != 13 || currentRank <= prevRank))
                    continue;
                bombsCount++;
            }else if (groups[i][1] == 1 && groups[i][0] >= 0x10) {
                jokerCount++;
            }
        }
        if (jokerCount >= 2)
            jokersCount = 1;
        // A second pass with the same filter fills bombValues in the same ascending order; for
        // example, fours of 5 and 12 give {5, 12}.
        if (bombsCount > 0) {
            bombValues = new byte[bombsCount];
            byte count = 0;
            for (int i = length - 1; i >= 0; i--) {
                if (groups[i][1] == 4) {
                    byte bombValue = groups[i][0];
                    if (prevType == 13 && (prevType != 13 || bombValue <= prevRank))
                        continue;
                    bombValues[count] = groups[i][0];
                    count++;
                }
            }
        }
        // Not enough cards: only bombs and/or rocket possible
        if (hand.length < lastCount) {
            if (bombsCount + jokersCount > 0) {
                // The rows are allocated empty and then filled by appendBombsAndRocket.
                byte[][] moves = new byte[bombsCount + jokersCount][0];
                appendBombsAndRocket(moves, 0, bombsCount, bombValues, jokersCount);
                return moves;
            }
            return null;
        }
        byte count = 0;
        byte[][] resultSuggestion = null;
        // Find all possible next plays based on previous hand type
        switch (prevType) {
            case 1:
                // Singles higher than prevRank then bombs/jokers
                for (int i = 0; i < length; i++) {
                    // Any group except a four can supply a single, so a card may be taken out of a
                    // pair or a triple.
                    if (groups[i][1] == 4 || groups[i][0] <= prevRank)continue;
                    count++;
                }
                if (count == 0 && bombsCount + jokersCount == 0)
                    return null;
                resultSuggestion = new byte[count + (bombsCount + jokersCount)][1];
                byte index = 0;
                // Walking backward offers true singles before cards split from pairs and then
                // triples, each in ascending rank. Example: groups {9,3},{14,2},{13,1},{4,1}
                // against a single 8 give {13}, {14}, {9}, then any bombs and the rocket.
                for (int i = length - 1; i >= 0; i--) {
                    if (groups[i][1] == 4 || groups[i][0] <= prevRank)continue;
                    resultSuggestion[index][0] = groups[i][0];
                    if (++index >= count)break;
                }
                appendBombsAndRocket(resultSuggestion, count, bombsCount, bombValues, jokersCount);
                return resultSuggestion;
            case 2:
                // Pairs
                for (int i = 0; i < length; i++) {
                    // Pairs come from groups of two or three cards; fours are left to the bomb
                    // list.
                    if (groups[i][1] < 2 || groups[i][1] > 3 || groups[i][0] <= prevRank)continue;
                    count++;
                }
                if (count == 0 && bombsCount + jokersCount == 0)
                    return null;
                resultSuggestion = new byte[count + (bombsCount + jokersCount)][2];
                byte index2 = 0;
                // Same backward order as for singles: real pairs first, then pairs split from
                // triples, each in ascending rank.
                for (int i = length - 1; i >= 0; i--) {
                    if (groups[i][1] < 2 || groups[i][1] > 3 || groups[i][0] <= prevRank)continue;
                    resultSuggestion[index2][0] = groups[i][0];
                    resultSuggestion[index2][1] = groups[i][0];
                    if (++index2 >= count)break;
                }
                appendBombsAndRocket(resultSuggestion, count, bombsCount, bombValues, jokersCount);
                return resultSuggestion;
            case 3:
                // Triples (no bombs)
                for (int i = 0; i < length; i++) {
                    // Only groups of exactly three qualify, so a four is offered only as a bomb.
                    if (groups[i][1] != 3 || groups[i][0] <= prevRank)continue;
                    count++;

                }
                if (count == 0 && bombsCount + jokersCount == 0)
                    return null;
                resultSuggestion = new byte[count + (bombsCount + jokersCount)][3];
                byte index3 = 0;
                for (int i = length - 1; i >= 0; i--) {
                    if (groups[i][1] != 3 || groups[i][0] <= prevRank)continue;
                    resultSuggestion[index3][0] = groups[i][0];
                    resultSuggestion[index3][1] = groups[i][0];
                    resultSuggestion[index3][2] = groups[i][0];
                    if (++index3 >= count)break;
                }
                appendBombsAndRocket(resultSuggestion, count, bombsCount, bombValues, jokersCount);
                return resultSuggestion;
            case 4:
                // Triple + one kicker
                if (length < 2 && bombsCount + jokersCount == 0)
                    return null;
                // index4 counts the groups that can supply the kicker: every group that is not a
                // qualifying triple, including lower triples and fours.
                byte index4 = 0;
                for (int i = 0; i < length; i++) {
                    if (groups[i][1] == 3 && groups[i][0] > prevRank) {
                        count++;
                    }else{
                        index4++;
                    }
                }
                // With no qualifying triple or no kicker source, only bombs and the rocket remain.
                // count is zeroed when kickers are missing, so no half-built triple rows are
                // allocated.
                if (count == 0 || index4 == 0)
                    if (bombsCount + jokersCount == 0)
                        return null;
                if (index4 == 0)
                    count = 0;
                resultSuggestion = new byte[count + bombsCount + jokersCount][4];
                if(count > 0 && index4 > 0){
                    byte index_count = 0;
                    byte index_three_sign=0;
                    // One backward pass puts triples into slots 0 to 2 of successive rows and
                    // kicker ranks into slot 3 of successive rows, so kickers pair with triples by
                    // position. Example: groups {10,3},{7,3},{12,1},{4,1} against a triple plus
                    // one with key 6 give {7,7,7,4} and {10,10,10,12}.
                    for (int i = length - 1; i >= 0; i--) {
                        if (groups[i][1] == 3 && groups[i][0] > prevRank) {
                            for (int j = 0; j < 3; j++) {
                                resultSuggestion[index_count][j] = groups[i][0];
                            }
                            if (++index_count >= count)break;
                        }else{
                            if(index_three_sign<count){
                                resultSuggestion[index_three_sign][3] = groups[i][0];
                                index_three_sign++;
                            }
                        }
                    }
                    // If the pass hit its last triple before enough kickers were seen, all
                    // remaining rows take the first group from the end that is not a qualifying
                    // triple.
                    if (index_three_sign < count) {
                        for (int i = length - 1; i >= 0; i--) {
                            if (groups[i][1] == 3 && groups[i][0] > prevRank)
                                continue;
                            byte kicker = groups[i][0];
                            int j = index_three_sign;
                            for (; j < count; j++) {
                                resultSuggestion[j][3] = kicker;
                            }
                            break;
                        }
                    }
                }
                appendBombsAndRocket(resultSuggestion, count, bombsCount, bombValues, jokersCount);
                return resultSuggestion;
            case 5:
                // Triple + pair
                if (length < 2 && bombsCount + jokersCount == 0)
                    return null;
                // pair_index counts the groups of two or more cards that are not qualifying
                // triples, so fours and lower triples can also lend a pair.
                byte pair_index = 0;
                for (int i = 0; i < length; i++) {
                    if(groups[i][1] == 3 && groups[i][0] > prevRank){
                        count++;
                    }else if(groups[i][1] >= 2){
                        pair_index++;
                    }
                }
                if (count == 0 || pair_index == 0)
                    if (bombsCount + jokersCount == 0)
                        return null;
                if (pair_index == 0)
                    count = 0;
                resultSuggestion = new byte[count + bombsCount + jokersCount][5];
                if(count > 0 && pair_index > 0){
                    byte index6 = 0;byte index7 = 0;
                    // Same positional pairing as triple plus one, with slots 3 and 4 holding the
                    // pair's rank twice.
                    for (int i = length - 1; i >= 0; i--) {
                        if (groups[i][1] == 3 && groups[i][0] > prevRank) {
                            for (int j = 0; j < 3; j++) {
                                resultSuggestion[index6][j] = groups[i][0];
                            }
                            if (++index6 >= count)break;
                        }else if(groups[i][1] >= 2){
                            if(index7<count){
                                resultSuggestion[index7][3] = groups[i][0];
                                resultSuggestion[index7][4] = groups[i][0];
                                index7++;
                            }
                        }
                    }
                    // Rows still without a pair reuse the first suitable group from the end of the
                    // tally.
                    if (index7 < count) {
                        for (int i = length - 1; i >= 0; i--) {
                            if ((groups[i][1] == 3 && groups[i][0] > prevRank) ||groups[i][1] < 2)
                                continue;
                            for (int j = index7; j < count; j++) {
                                resultSuggestion[j][3] = groups[i][0];
                                resultSuggestion[j][4] = groups[i][0];
                            }
                            break;
                        }
                    }
                }
                appendBombsAndRocket(resultSuggestion, count, bombsCount, bombValues, jokersCount);
                return resultSuggestion;
            case 6:
                // Single straight
                if (length < 5 && bombsCount + jokersCount == 0)
                    return null;
                // Straights need the groups in rank order, so the tally is re-sorted descending by
                // rank. Each window of lastCount adjacent groups is a candidate whose first group
                // is its highest rank, the key compared with prevRank.
                if (length > 1)
                    sortGroupsByValue(groups, 0, length - 1);
                if (length >= lastCount) {
                    // Counts the windows whose top rank beats prevRank and that form an unbroken
                    // run without 2s or jokers.
                    for (int i = 0; i <= length - lastCount; i++) {
                        if (groups[i][0] <= prevRank)continue;

                        if (isConsecutiveRun(groups, i, i + lastCount)) {
                            count++;
                        }
                    }
                }
                if (count == 0 && bombsCount + jokersCount == 0)
                    return null;
                resultSuggestion = new byte[count + bombsCount + jokersCount][0];
                if(count > 0){
                    byte index5 = 0;
                    // The fill pass starts from the lowest window, so the lowest winning straight
                    // comes first. Example: ranks {14,9,8,7,6,5,3} against a five-card straight
                    // with key 7 give only {9,8,7,6,5}.
                    for (int i = length - lastCount; i >= 0; i--) {
                        if (groups[i][0] <= prevRank)continue;

                        if (isConsecutiveRun(groups, i, i + lastCount)) {
                            resultSuggestion[index5] = new byte[lastCount];
                            for (int j = 0; j < lastCount; j++) {
                                resultSuggestion[index5][j] = groups[i + j][0];
                            }
                            if (++index5 >= count)break;
                        }
                    }
                }
                appendBombsAndRocket(resultSuggestion, count, bombsCount, bombValues, jokersCount);
                return resultSuggestion;
            case 7:
                // Pairs straight
                if (length < 3 && bombsCount + jokersCount == 0)
                    return null;
                if (length > 1)
                    sortGroupsByValue(groups, 0, length - 1);
                
                // A pair straight of lastCount cards spans half as many consecutive ranks; for
                // example, 6 cards need 3 pairs.
                int requiredPairs = lastCount >> 1;
                if (length >= requiredPairs) {
                    for (int i = 0; i <= length - requiredPairs; i++) {
                        if (groups[i][0] <= prevRank)continue;

                        if (isConsecutivePairs(groups, i, i + requiredPairs)) {
                            count++;
                        }
                    }
                }
                
                if (count == 0 && bombsCount + jokersCount == 0)
                    return null;
                resultSuggestion = new byte[count + bombsCount + jokersCount][0];
                if (count > 0){
                    byte index8 = 0;
                    for(int i = length - requiredPairs; i >= 0; i--){
                        if(groups[i][0] <= prevRank)continue;

                        if (isConsecutivePairs(groups, i, i + requiredPairs)) {
                            // Each rank is written twice, at an even slot and the odd slot after
                            // it.
                            resultSuggestion[index8] = new byte[lastCount];
                            for (int j = 0; j < requiredPairs; j++) {
                                resultSuggestion[index8][j << 1] = groups[i + j][0];
                                resultSuggestion[index8][(j << 1) + 1] = groups[i + j][0];
                            }
                            if (++index8 >= count)break;
                        }
                    }
                }
                appendBombsAndRocket(resultSuggestion, count, bombsCount, bombValues, jokersCount);
                return resultSuggestion;
            case 8:
                // Triples straight
                if (length < 2 && bombsCount + jokersCount == 0)
                    return null;
                if (length > 1)
                    sortGroupsByValue(groups, 0, length - 1);
                
                // A triple straight spans lastCount / 3 ranks; for example, 6 cards need 2
                // triples.
                int requiredLen = lastCount / 3;
                if (length >= requiredLen) {
                    for(int i = 0; i <= length - requiredLen; i++){
                        if(groups[i][0] <= prevRank)continue;

                        if (isConsecutiveTriples(groups, i, i + requiredLen)) {
                            count++;
                        }
                    }
                }
                
                if (count == 0 && bombsCount + jokersCount == 0)
                    return null;
                resultSuggestion = new byte[count + bombsCount + jokersCount][0];
                if (count > 0){
                    byte index9 = 0;
                    for(int i = length - requiredLen; i >= 0; i--){
                        if(groups[i][0] <= prevRank)continue;

                        if (isConsecutiveTriples(groups, i, i + requiredLen)) {
                            resultSuggestion[index9] = new byte[lastCount];
                            for (int j = 0; j < requiredLen; j++) {
                                resultSuggestion[index9][j * 3] = groups[i + j][0];
                                resultSuggestion[index9][j * 3 + 1] = groups[i + j][0];
                                resultSuggestion[index9][j * 3 + 2] = groups[i + j][0];
                            }
                            if (++index9 >= count)break;
                        }
                    }
                }
                appendBombsAndRocket(resultSuggestion, count, bombsCount, bombValues, jokersCount);
                return resultSuggestion;
            case 9:
                // Consecutive triples with single wings
                if (length < 3 && bombsCount + jokersCount == 0)
                    return null;
                // Each triple carries one wing card, so an airplane of lastCount cards has
                // lastCount / 4 triples (8 cards give 2). The triple search runs on the
                // count-first order, where triples sit together in descending rank.
                byte seqLen = (byte) (lastCount >>> 2);
                for(int i = length - seqLen; i >= 0; i--){
                    if (groups[i][0] <= prevRank) continue;
                    if (isConsecutiveTriples(groups, i, i + seqLen)) {
                        count++;
                    }
                }
                
                int singleCount = 0;
                byte[] singleRanks = null;
                // Wing cards are counted from the end of the tally, with a pair counting as two.
                // Counting stops once the total exceeds seqLen.
                for(int i = length - 1; i >= 0; i--){
                    if (groups[i][1] < 3 && groups[i][1] > 0) {
                        singleCount += groups[i][1];
                    }
                    if(singleCount > seqLen)break;
                }
                
                // Without an airplane or without enough wing cards, only bombs and the rocket are
                // offered.
                if ((count <= 0 || singleCount < seqLen) && bombsCount + jokersCount == 0)
                    return null;
                if (singleCount < seqLen)
                    count = 0;
                if (count + bombsCount + jokersCount > 0)
                    resultSuggestion = new byte[count + bombsCount + jokersCount][0];
                
                if (count > 0){
                    byte index10 = 0;
                    for(int i = length - seqLen; i >= 0; i--){
                        if(groups[i][0] <= prevRank)continue;

                        if (isConsecutiveTriples(groups, i, i + seqLen)) {
                            resultSuggestion[index10] = new byte[lastCount];
                            for (int j = 0; j < seqLen; j++) {
                                resultSuggestion[index10][j * 3] = groups[i + j][0];
                                resultSuggestion[index10][j * 3 + 1] = groups[i + j][0];
                                resultSuggestion[index10][j * 3 + 2] = groups[i + j][0];
                            }
                            if (++index10 >= count)break;
                        }
                    }
                    // Example: groups {9,3},{8,3},{6,2},{12,1} against 333 444 5 6 give the
                    // airplane 999 888 and wing values 12, 6, 6, of which the first two are used:
                    // {9,9,9,8,8,8,12,6}.
                    singleRanks = new byte[singleCount];
                    byte singleIndex = 0;
                    for(int i = length - 1; i >= 0; i--){
                        if (groups[i][1] < 3 && groups[i][1] > 0) {
                            singleRanks[singleIndex] = groups[i][0];
                            if (++singleIndex >= singleCount)break;
                            // A pair gives two wing cards, as counted above.
                            if (groups[i][1] == 2) {
                                singleRanks[singleIndex] = groups[i][0];
                                if (++singleIndex >= singleCount)break;
                            }
                        }
                    }
                    // Every airplane row takes the same first seqLen wing values, written right
                    // after its seqLen * 3 triple cards.
                    for (int i = 0; i < count; i++) {
                        for(int j = 0; j < seqLen; j++){
                            // A row too short to hold its wings ends the whole search with null.
                            if((seqLen * 3) + j >= resultSuggestion[i].length){
                                System.out.println("Error 提示飞机带单翅膀 tmpfirstcount*3+j>=reCards[i].length");
                                return null;
                            }
                            resultSuggestion[i][(seqLen * 3) + j] = singleRanks[j];
                        }
                    }
                }
                appendBombsAndRocket(resultSuggestion, count, bombsCount, bombValues, jokersCount);
                return resultSuggestion;
            case 10:
                // Consecutive triples with pair wings
                if (length < 3 && bombsCount + jokersCount == 0)
                    return null;
                // Each triple carries a pair, five cards per triple, so 10 cards give 2 triples.
                byte seqLen2 = (byte) (lastCount / 5);
                for(int i = length - seqLen2; i >= 0; i--){
                    if(groups[i][0] <= prevRank)continue;

                    if(isConsecutiveTriples(groups, i, i + seqLen2)) {
                        count++;
                    }
                }
                
                singleCount = 0;
                singleRanks = null;
                // Counts wing pairs from the groups of two or four cards, skipping triples; a four
                // gives two pairs.
                for(int i = length - 1; i >=0; i--){
                    if (groups[i][1] != 3 && groups[i][1] >= 2) {
                        singleCount += groups[i][1] >>> 1;
                    }
                    if(singleCount > seqLen2)break;
                }
                
                if ((count <= 0 || singleCount < seqLen2) && bombsCount + jokersCount == 0)
                    return null;
                if (singleCount < seqLen2)
                    count = 0;
                if (count + bombsCount + jokersCount > 0)
                    resultSuggestion = new byte[count + bombsCount + jokersCount][0];
                
                if (count > 0){
                    byte index11 = 0;
                    for(int i = length - seqLen2; i >= 0; i--){
                        if (groups[i][0] <= prevRank) continue;
                        if (isConsecutiveTriples(groups, i, i + seqLen2)) {
                            resultSuggestion[index11] = new byte[lastCount];
                            for (int j = 0; j < seqLen2; j++) {
                                resultSuggestion[index11][j * 3] = groups[i + j][0];
                                resultSuggestion[index11][j * 3 + 1] = groups[i + j][0];
                                resultSuggestion[index11][j * 3 + 2] = groups[i + j][0];
                            }
                            if (++index11 >= count)break;
                        }
                    }
                    // One entry per wing pair, so a four enters its rank twice.
                    singleRanks = new byte[singleCount];
                    byte singleIndex2 = 0;
                    for(int i = length - 1; i >= 0 ; i--){
                        if(groups[i][1] != 3 && groups[i][1] >= 2){
                            singleRanks[singleIndex2] = groups[i][0];
                            if (++singleIndex2 >= singleCount)break;
                            if(groups[i][1] == 4){
                                singleRanks[singleIndex2] = groups[i][0];
                                if (++singleIndex2 >= singleCount)break;
                            }
                        }
                    }
                    // Each wing pair takes two slots after the triples
                    for (int i = 0; i < count; i++) {
                        for(int j = 0; j < seqLen2; j++){
                            if((seqLen2 * 3) + (j << 1) + 1 >= resultSuggestion[i].length){
                                System.out.println("Error 提示飞机带双翅膀 tmpfirstcount2*3+j+1>=reCards[i].length");
                                return null;
                            }
                            resultSuggestion[i][(seqLen2 * 3) + (j << 1)] = singleRanks[j];
                            resultSuggestion[i][(seqLen2 * 3) + (j << 1) + 1] = singleRanks[j];
                        }
                    }
                }
                appendBombsAndRocket(resultSuggestion, count, bombsCount, bombValues, jokersCount);
                return resultSuggestion;
            case 11:
                // Four + two singles
                if (length < 2 && bombsCount + jokersCount == 0)
                    return null;
                // index12 counts the groups that can supply a kicker: every group that is not a
                // qualifying four. At least two are needed.
                byte index12 = 0;
                for (int i = 0; i < length; i++) {
                    if (groups[i][1] == 4 && groups[i][0] > prevRank) {
                        count++;
                    }else{
                        index12++;
                    }
                }
                if (count == 0 || index12 < 2)
                    if (bombsCount + jokersCount == 0)
                        return null;
                if (index12 < 2)
                    count = 0;
                resultSuggestion = new byte[count + bombsCount + jokersCount][0];
                if (count > 0){
                    byte fourIndex = 0;
                    for(int i = length - 1; i >= 0; i--){
                        if (groups[i][1] == 4 && groups[i][0] > prevRank) {
                            resultSuggestion[fourIndex] = new byte[lastCount];
                            for (int j = 0; j < 4; j++) {
                                resultSuggestion[fourIndex][j] = groups[i][0];
                            }
                            if (++fourIndex >= count)break;
                        }
                    }
                    // Both kickers come from the front of the tally, as the first two groups that
                    // are not qualifying fours, and every row shares them. Example: groups
                    // {9,4},{11,2},{5,1} against a four plus two with key 6 give {9,9,9,9,11,5}.
                    byte[] singles = new byte[2];
                    byte singleIndex3 = 0;
                    for (int i = 0; i < length; i++) {
                        if(groups[i][1] == 4 && groups[i][0] > prevRank)continue;

                        singles[singleIndex3] = groups[i][0];
                        if (++singleIndex3 >= singles.length)break;
                    }
                    for (int i = 0; i < count; i++) {
                        resultSuggestion[i][4] = singles[0];
                        resultSuggestion[i][5] = singles[1];
                    }
                }
                appendBombsAndRocket(resultSuggestion, count, bombsCount, bombValues, jokersCount);
                return resultSuggestion;
            case 12:
                // Four + two pairs
                if (length < 2 && bombsCount + jokersCount == 0)
                    return null;
                // index13 counts the available pairs: a pair or a triple gives one, and a four
                // that does not qualify gives two.
                byte index13 = 0;
                for (int i = 0; i < length; i++) {
                    if(groups[i][1] == 4 && groups[i][0] > prevRank){
                        count++;
                    }else if(groups[i][1] >= 2){
                        index13+=groups[i][1] >> 1;
                    }
                }
                if (count == 0 || index13 < 2)
                    if (bombsCount + jokersCount == 0)
                        return null;
                if (index13 < 2)
                    count = 0;
                resultSuggestion = new byte[count + bombsCount + jokersCount][0];
                if (count > 0){
                    byte fourIndex2 = 0;
                    for(int i = length - 1; i >= 0; i--){
                        if (groups[i][1] == 4 && groups[i][0] > prevRank) {
                            resultSuggestion[fourIndex2] = new byte[lastCount];
                            for (int j = 0; j < 4; j++) {
                                resultSuggestion[fourIndex2][j] = groups[i][0];
                            }
                            if (++fourIndex2 >= count)break;
                        }
                    }
                    // Four wing entries are taken from the end of the tally, a pair's rank twice
                    // and a four's up to four times. Every row shares them in slots 4 to 7.
                    byte[] pairsPartial = new byte[4];
                    byte pairIndex = 0;
                    for(int i = length - 1; i >=0; i--){
                        if((groups[i][1] != 4||groups[i][0]<=prevRank) && groups[i][1] >= 2){
                            pairsPartial[pairIndex] = groups[i][0];
                            if (++pairIndex >= pairsPartial.length)break;
                            pairsPartial[pairIndex] = groups[i][0];
                            if (++pairIndex >= pairsPartial.length)break;
                            if(groups[i][1] == 4){
                                pairsPartial[pairIndex] = groups[i][0];
                                if (++pairIndex >= pairsPartial.length)break;
                                pairsPartial[pairIndex] = groups[i][0];
                                if (++pairIndex >= pairsPartial.length)break;
                            }
                        }
                    }
                    for (int i = 0; i < count; i++) {
                        for(int j = 0; j < 4; j++){
                            resultSuggestion[i][j + 4] = pairsPartial[j];
                        }
                    }
                }
                appendBombsAndRocket(resultSuggestion, count, bombsCount, bombValues, jokersCount);
                return resultSuggestion;
            case 13:
                // Bombs: higher bombs, then the rocket
                for (int i = 0; i < length; i++) {
                    // Only fours above the previous bomb count. The rows are built here from the
                    // end of the tally, weakest first, so only the rocket is appended afterwards
                    // rather than the bomb list again.
                    if (groups[i][1] != 4 || groups[i][0] <= prevRank)continue;
                    count++;
                }
                if (count == 0 && jokersCount == 0)
                    return null;
                resultSuggestion = new byte[count + jokersCount][0];
                if (count > 0){
                    byte fourIndex3 = 0;
                    for(int i = length - 1; i >= 0; i--){
                        if (groups[i][1] == 4 && groups[i][0] > prevRank) {
                            resultSuggestion[fourIndex3] = new byte[lastCount];
                            for (int j = 0; j < 4; j++) {
                                resultSuggestion[fourIndex3][j] = groups[i][0];
                            }
                            if (++fourIndex3 >= count)break;
                        }
                    }
                }
                // The rocket goes right after the higher bombs.
                appendRocket(resultSuggestion, count, jokersCount);
                return resultSuggestion;
            // A previous play of type 0 (unrecognized) falls through here and yields null.
            default:
                break;
        }
        return resultSuggestion;
    }
    
    /**
     * Append bombs and the rocket if available.
     */
    private static void appendBombsAndRocket(byte[][] resultSuggestion, int index, int bombCount, byte[] bombValues, int jokersCount) {
        // Writes each bomb value as a four-card row starting at index, then the rocket after the
        // bombs. Nothing is written when the rows would not fit. Example: with index 2, two bombs
        // and a rocket fill rows 2 and 3 with bombs and row 4 with {17, 16}.
        if (resultSuggestion == null)
            return;
        if (bombCount + jokersCount == 0)
            return; // Nothing to append
        if (index + bombCount + jokersCount > resultSuggestion.length)
            return; // Cannot fit
        // Add bombs
        {
            byte[] bombsRaw = bombValues;
            byte[][] bombsResult = resultSuggestion;
            if(bombsResult != null && bombCount != 0 && index + bombCount <= bombsResult.length){
                if(bombCount > 0){
                    for (int i = 0; i < bombCount; i++) {
                        bombsResult[index + i] = new byte[4];
                        byte bomb = bombsRaw[i];
                        for (int m = 0; m < 4; m++) {
                            bombsResult[index + i][m] = bomb;
                        }
                    }
                }
            }
        }
        // Add rocket if available
        appendRocket(resultSuggestion, index + bombCount, jokersCount);
    }

    // Puts the rocket (both jokers) at index
    private static void appendRocket(byte[][] resultSuggestion, int index, int jokersCount) {
        // jokersCount is 0 or 1, so at most one row is written: the two normalized joker ranks,
        // highest first.
        if (resultSuggestion == null)
            return;
        if (jokersCount == 0)
            return;
        if (index + jokersCount > resultSuggestion.length)
            return;
        if(jokersCount > 0){
            resultSuggestion[index] = new byte[2];
            resultSuggestion[index][0] = (byte) 0x11;
            resultSuggestion[index][1] = (byte) 0x10;
        }
    }

    /**
     * One row per rank group, so the array length equals the number of groups, and every row is
     * filled when no rank has more than four cards. Each size is listed from the end of the tally
     * in ascending rank: singles, then pairs, triples and fours. The two jokers appear as separate
     * singles, not as a rocket.
     */
    private static byte[][] buildSingleGroups(byte[] hand) {
        if (hand == null || hand.length <= 0)
            return null;
        byte[][] groups = tallyGroups(hand);
        if (groups == null || groups.length <= 0)
            return null;
        byte groupSize = (byte) groups.length;
        byte count = 0;
        byte[][] resultSuggestion = new byte[groupSize][0];
        // singles
        for (int i = groupSize - 1; i >= 0; i--) {
            if (groups[i][1] != 1)continue;

            resultSuggestion[count] = new byte[1];
            resultSuggestion[count][0] = groups[i][0];
            count++;
        }
        // pairs
        for (int i = groupSize - 1; i >= 0; i--) {
            if (groups[i][1] != 2)continue;

            resultSuggestion[count] = new byte[2];
            resultSuggestion[count][0] = groups[i][0];
            resultSuggestion[count][1] = groups[i][0];
            count++;
        }
        // triples
        for (int i = groupSize - 1; i >= 0; i--) {
            if (groups[i][1] != 3)continue;

            resultSuggestion[count] = new byte[3];
            resultSuggestion[count][0] = groups[i][0];
            resultSuggestion[count][1] = groups[i][0];
            resultSuggestion[count][2] = groups[i][0];
            count++;
        }
        // bombs
        for (int i = groupSize - 1; i >= 0; i--) {
            if (groups[i][1] == 4) {
                resultSuggestion[count] = new byte[4];
                resultSuggestion[count][0] = groups[i][0];
                resultSuggestion[count][1] = groups[i][0];
                resultSuggestion[count][2] = groups[i][0];
                resultSuggestion[count][3] = groups[i][0];
                count++;
            }
        }
        
        return resultSuggestion;
    }

    /**
     * Checks the window groups[start, end): each group non-empty and one rank above the next, with
     * no rank of 15 or more, the last group being checked in the final step. A window of one group
     * passes without any check.
     */
    private static boolean isConsecutiveRun(byte[][] groups, int start, int end) {
        for (int i = start; i < end - 1; i++) {
            if (groups[i][1] <= 0)
                return false;
            if (groups[i][0] - 1 != groups[i + 1][0])
                return false;
            // No 2 allowed
            if (groups[i][0] >= 0x0F)
                return false;
            // Last must be valid
            if (i + 1 == end - 1 && (groups[i + 1][1] <= 0 || groups[i + 1][0] >= 0x0F))
                return false;
        }
        return true;
    }

    /**
     * Same as isConsecutiveRun, but each group needs at least two cards, so a triple or a four can
     * lend a pair.
     */
    private static boolean isConsecutivePairs(byte[][] groups, int start, int end) {
        for (int i = start; i < end - 1; i++) {
            if (groups[i][0] - 1 != groups[i + 1][0])
                return false;
            if (groups[i][1] < 2)
                return false;
            // No 2 allowed
            if (groups[i][0] >= 0x0F)
                return false;
            // Last must be valid
            if (i + 1 == end - 1 && (groups[i + 1][1] < 2 || groups[i + 1][0] >= 0x0F))
                return false;
        }
        return true;
    }

    /**
     * Same as isConsecutiveRun, but each group needs at least three cards, so a four can lend a
     * triple.
     */
    private static boolean isConsecutiveTriples(byte[][] groups, int start, int end) {
        for (int i = start; i < end - 1; i++) {
            if (groups[i][0] - 1 != groups[i + 1][0])
                return false;
            if (groups[i][1] < 3)
                return false;
            // No 2 allowed
            if (groups[i][0] >= 0x0F)
                return false;
            // Last must be valid
            if (i + 1 == end - 1 && (groups[i + 1][1] < 3 || groups[i + 1][0] >= 0x0F))
                return false;
        }
        return true;
    }

    /** True if any card is currently marked. */
    public static boolean hasAnyMark() {
        // Scans the whole array, unlike selectMarked, which looks only at positions inside a given
        // hand.
        for (int i = 0; i < marked.length; i++) {
            if (marked[i])
                return true;
        }
        return false;
    }
}
