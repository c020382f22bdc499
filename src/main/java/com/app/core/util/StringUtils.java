package com.app.core.util;

import com.app.draw.TextStyle;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * String utility methods for text processing, manipulation, and formatting.
 */
public final class StringUtils {

    private static final Random RANDOM = new Random(System.currentTimeMillis());

    /** CJK punctuation characters, measured as full-width characters. */
    private static char[] CJK_PUNCTUATION = {
        '\uff0c',  // fullwidth comma
        '\u3001',  // ideographic comma
        '\uff1a'   // fullwidth colon
    };

    // -- Text wrapping ------------------------------------------------------

    /**
     * Wrap a string into lines that fit within the given pixel width.
     *
     * @param text   the input string
     * @param indent  not used
     * @param width  maximum pixel width per line
     * @param font   the font to use for width measurement
     * @return array of wrapped lines
     */
    public static String[] wrapText(String text, int indent, int width, Font font) {
        // Null text yields a one-element array holding null.
        if (text == null || font == null) {
            return new String[]{text};
        }

        int currentWidth = 0;
        int lineCount = 1;
        Vector lines = new Vector();
        int lineStart = 0;

        // Breaks on '\n', dropping it, and before any character that would overflow width, which
        // then starts the next line. With characters 4 pixels wide and width 10, "abcde" gives
        // "ab", "cd", "e".
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                currentWidth = 0;
                lineCount++;
                lines.addElement(text.substring(lineStart, i));
                lineStart = i + 1;
            } else {
                // The listed punctuation is measured as one full-width ideograph rather than by
                // its own glyph width.
                int charWidth = isCjkPunctuation(c) ? font.charWidth('\u56fd') : font.charWidth(c);
                if (width - currentWidth < charWidth) {
                    currentWidth = 0;
                    lineCount++;
                    lines.addElement(text.substring(lineStart, i));
                    lineStart = i;
                }
                currentWidth += charWidth;
            }
        }

        // The tail is always added, so text ending in '\n' yields a final empty line, and
        // lineCount stays equal to lines.size().
        lines.addElement(text.substring(lineStart));

        // Build final array
        String[] result = new String[lineCount];
        for (int i = 0; i < lines.size(); i++) {
            result[i] = (String) lines.elementAt(i);
        }

        return result;
    }

    private static boolean isCjkPunctuation(char c) {
        for (int i = 0; i < CJK_PUNCTUATION.length; i++) {
            if (c == CJK_PUNCTUATION[i]) {
                return true;
            }
        }
        return false;
    }

    // -- Split --------------------------------------------------------------

    /**
     * Split a string using delimiter characters (not strings).
     *
     * @param text      the input string
     * @param delimiters characters to split on
     * @return Vector of non-delimiter segments
     */
    public static Vector split(String text, String delimiters) {
        // text must be non-empty and delimiters non-null, since "" fails at charAt(0). Runs of
        // delimiters collapse, so "a,,b" gives "a" and "b". A leading delimiter yields a first
        // element of " " (",a" gives " " and "a"). A trailing one becomes a space on the last
        // element ("a," gives "a ").
        Vector result = new Vector();
        char[] delimChars = delimiters.toCharArray();
        StringBuffer sb = new StringBuffer();

        // Prepend a space if the first char is a delimiter
        if (containsChar(text.charAt(0), delimChars)) {
            sb.append(' ');
        }

        char c = '\0';
        boolean inDelimStream = false;
        for (int i = 0; i < text.length(); i++) {
            // After the run, c holds the first character past it, which starts the next segment.
            // If the run reaches the end, c is a delimiter and the flush below drops that segment.
            while (i < text.length() && containsChar(c = text.charAt(i), delimChars)) {
                inDelimStream = true;
                i++;
            }
            if (inDelimStream) {
                inDelimStream = false;
                if (sb.length() > 0) {
                    result.addElement(sb.toString());
                    sb = new StringBuffer();
                    sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }

        // Flush remaining
        if (sb.length() > 0 && !containsChar(sb.charAt(0), delimChars)) {
            result.addElement(sb.toString());
        }

        // Append space if the string ends with a delimiter
        if (result.size() > 0
                && containsChar(text.charAt(text.length() - 1), delimChars)) {
            String last = (String) result.lastElement();
            result.removeElementAt(result.size() - 1);
            result.addElement(last + " ");
        }

        return result;
    }

    private static boolean containsChar(char c, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            if (c == chars[i]) return true;
        }
        return false;
    }

    // -- Character removal --------------------------------------------------

    /**
     * Remove all occurrences of any character in charsToRemove from text.
     */
    public static String removeChars(String text, String charsToRemove) {
        if (text == null || charsToRemove == null) return null;

        StringBuffer sb = new StringBuffer(text);
        for (int i = 0; i < sb.length(); i++) {
            for (int j = 0; j < charsToRemove.length(); j++) {
                if (sb.charAt(i) == charsToRemove.charAt(j)) {
                    // i is stepped back so the character shifted into position i is checked too.
                    sb.deleteCharAt(i);
                    i--;
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Remove control characters (< 0x20) except those in exceptions.
     */
    public static String removeControlChars(String text, String exceptions) {
        // Null exceptions returns null even for non-null text; pass "" to remove every control
        // character.
        if (text == null || exceptions == null) return null;

        StringBuffer sb = new StringBuffer(text);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c >= 0x00 && c <= 0x1F) {
                boolean isException = false;
                for (int j = 0; j < exceptions.length(); j++) {
                    if (c == exceptions.charAt(j)) {
                        isException = true;
                        break;
                    }
                }
                if (!isException) {
                    sb.deleteCharAt(i);
                    i--;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Check if an Object array contains a given element.
     */
    public static boolean contains(Object[] array, Object element) {
        if (array == null || array.length <= 0) return false;
        for (int i = 0; i < array.length; i++) {
            // Elements must be non-null, since equals is called on each one.
            if (array[i].equals(element)) return true;
        }
        return false;
    }

    // -- Ellipsize ----------------------------------------------------------

    /**
     * Shorten a string to fit within maxWidth pixels, inserting ".." in middle.
     *
     * @param text       the input string
     * @param font       the font for width measurement
     * @param maxWidth   maximum pixel width
     * @return the ellipsized string
     */
    public static String ellipsize(String text, Font font, int maxWidth) {
        if (text == null || font == null
                || text.length() <= 0 || maxWidth <= 0) {
            return text;
        }

        if (maxWidth >= font.stringWidth(text)) {
            return text;
        }

        String ellipsis = "..";
        // This is the budget for each side: maxWidth 50 with ".." 6 pixels wide gives 22. The fit
        // test above measures the untrimmed text, while both pieces come from the trimmed text.
        int halfWidth = (maxWidth - font.stringWidth(ellipsis)) >> 1;
        String trimmed = text.trim();
        int totalLen = trimmed.length();

        // Build leading portion
        StringBuffer leading = new StringBuffer();
        int leadingWidth = 0;
        for (int i = 0; i < totalLen; i++) {
            char c = trimmed.charAt(i);
            leadingWidth += font.charWidth(c);
            // The first character that overflows the budget ends the piece; no later character is
            // tried.
            if (leadingWidth > halfWidth) break;
            leading.append(c);
        }
        leading.append(ellipsis);

        // If the leading portion already reaches maxWidth, return it
        int leadingFullWidth = font.stringWidth(leading.toString());
        // When the leading piece plus ".." already fills maxWidth, the trailing piece is left out.
        if (leadingFullWidth >= maxWidth) {
            return leading.toString();
        }

        // Build trailing portion
        int trailingWidth = 0;
        StringBuffer trailing = new StringBuffer();
        // Built backwards from the end with the same half budget.
        for (int i = totalLen - 1; i >= 0; i--) {
            char c = trimmed.charAt(i);
            trailingWidth += font.charWidth(c);
            if (trailingWidth > halfWidth) break;
            trailing.insert(0, c);
        }
        leading.append(trailing.toString());
        return leading.toString();
    }

    // -- Misc utilities -----------------------------------------------------

    /**
     * Replace all occurrences of old with newStr in orig.
     */
    public static String replaceAll(String orig, String old, String newStr) {
        if (orig == null || old == null || newStr == null) return null;
        StringBuffer sb = new StringBuffer(orig);
        // An empty old returns orig unchanged because the loop guard stops at once.
        int idx = 0;
        // Search on after each inserted replacement so it is not matched again
        while (old.length() > 0 && (idx = sb.toString().indexOf(old, idx)) != -1) {
            // replaceAll("aaa", "a", "aa") gives "aaaaaa".
            sb.delete(idx, idx + old.length());
            sb.insert(idx, newStr);
            idx += newStr.length();
        }
        return sb.toString();
    }

    /**
     * Split a string by delimiter characters into a String array.
     */
    public static String[] splitToArray(String text, String delim) {
        if (text == null) return null;
        // Follows split's rules: empty text or null delim throws, while null text returns null.
        Vector tokens = split(text, delim);
        String[] result = new String[tokens.size()];
        tokens.copyInto(result);
        tokens.removeAllElements();
        return result;
    }

    /**
     * Split text at startDelim into the part before it and the part after it,
     * up to endDelim when one is given.
     */
    public static String[] splitBetween(String text, String startDelim, String endDelim) {
        if (text == null) return null;
        if (startDelim == null) return null;

        // Only one character past startDelim's index is skipped, so a longer delimiter leaves its
        // tail in the second element. "k=v;x" with "=" and ";" gives "k" and "v"; without endDelim
        // it gives "k" and "v;x".
        int startIdx = text.indexOf(startDelim);
        String result;
        if (endDelim == null) {
            if (startIdx == -1 || startIdx > text.length() - 1) return null;
            result = text.substring(startIdx + 1);
            return new String[]{text.substring(0, startIdx), result};
        }

        // The end is searched for only after the start, so an endDelim that appears earlier is
        // ignored.
        int endIdx = text.indexOf(endDelim, startIdx + 1);
        if (startIdx == -1 || endIdx == -1 || endIdx > text.length() - 1) return null;
        result = text.substring(startIdx + 1, endIdx);
        return new String[]{text.substring(0, startIdx), result};
    }

    /**
     * Generate a random integer in [min, max].
     */
    public static final int randomInt(int min, int max) {
        // One generator serves every call, so calls within the same millisecond differ.
        // The mask clears the sign bit so the remainder is never negative; min 1 and max 6 gives 1
        // to 6. max - min + 1 must be positive.
        return (RANDOM.nextInt() & 0x7FFFFFFF) % (max - min + 1) + min;
    }

    /**
     * Space out a two- or three-character string.
     */
    public static final String spaceOutShortText(String text) {
        if (text == null || text.length() == 0) return text;
        String result = text;
        // Strings of any other length come back unchanged.
        switch (text.length()) {
            case 2: {
                // Enough spaces to span two ideographs: an ideograph 12 pixels wide and a space 4
                // wide give 6. Integer division rounds down.
                int spaces = 2 * TextStyle.smallFont.charWidth('\u56fd')
                              / TextStyle.smallFont.charWidth(' ');
                StringBuffer sb = new StringBuffer();
                sb.append(result.charAt(0));
                for (int i = 0; i < spaces; i++) sb.append(" ");
                sb.append(result.charAt(1));
                result = sb.toString();
                break;
            }
            case 3: {
                StringBuffer sb = new StringBuffer();
                sb.append(result.charAt(0));
                sb.append(" ");
                sb.append(result.charAt(1));
                sb.append(" ");
                sb.append(result.charAt(2));
                result = sb.toString();
                break;
            }
        }
        return result;
    }

    /**
     * Check if text contains characters outside printable ASCII ('!' to '~').
     */
    public static boolean containsNonPrintable(String text) {
        if (text == null || text.length() == 0) return false;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            // Space (0x20) counts as non-printable here.
            if (c < 0x21 || c > 0x7E) return true;
        }
        return false;
    }

    /**
     * Check if text contains characters outside [0-9], [@-Z], [a-z], [_.].
     */
    public static boolean containsNonIdentifierChar(String text) {
        if (text == null || text.length() == 0) return false;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            // '@' is accepted along with digits, A-Z, a-z, '_' and '.'.
            if (!((c >= 0x30 && c <= 0x39)
                    || (c >= 0x40 && c <= 0x5A)
                    || (c >= 0x61 && c <= 0x7A)
                    || c == 0x5F || c == 0x2E)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if a string consists of only digits.
     */
    public static boolean isDigits(String text) {
        // No sign or decimal point is accepted, and an empty string does not count as digits.
        if (text == null || text.length() == 0) return false;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (c < 0x30 || c > 0x39) return false;
        }
        return true;
    }

    /**
     * Check if a string looks like an IPv4 address with a port (a.b.c.d:port).
     */
    public static boolean isIpAddress(String text) {
        if (text == null || text.length() == 0) return false;
        String[] ipv4 = splitToArray(text, ".");
        if (ipv4 == null || ipv4.length != 4) return false;
        String[] hostPort = splitToArray(text, ":");
        if (hostPort == null || hostPort.length != 2) return false;
        return true;
    }

    /**
     * Format a value as lowercase hex, left-padded with zeros to 8 digits.
     */
    public static String toPaddedHex(int value) {
        // A non-negative int needs at most 8 hex digits, so the padding covers every such value;
        // 255 gives "000000ff".
        String hex = Long.toString(value, 16);
        String zeros = "00000000";
        int padding = zeros.length() - hex.length();
        if (padding > 0) {
            return zeros.substring(0, padding) + hex;
        }
        return hex;
    }

    /**
     * Format a duration in milliseconds to "HH:MM:SS", or to whole days
     * once it reaches 24 hours.
     */
    public static String formatDuration(int ms) {
        String result = "";
        // 24 hours or more returns whole days plus a one-character suffix, with no time part.
        // 90061000 ms gives "1" plus the suffix, and 3723000 ms gives "01:02:03".
        int totalHours = ms / 3600000;

        if (totalHours >= 24) {
            return result + totalHours / 24 + "\u5929";
        }

        int minutes = ms / 60000 - totalHours * 60;
        int seconds = ms / 1000 - totalHours * 60 * 60
                       - minutes * 60;

        result += twoDigits(totalHours);
        result += ":";
        result += twoDigits(minutes);
        result += ":";
        result += twoDigits(seconds);
        return result;
    }

    private static String twoDigits(int value) {
        String prefix = "";
        // Pads single digits only; values of 100 or more print in full.
        if (value > 9) {
            return prefix + value;
        }
        return prefix + "0" + value;
    }

    /**
     * Extract the quoted value following a key, e.g. key="value".
     *
     * @param key      the key to find
     * @param text     the input string
     * @return the value between quotes
     */
    public static String getQuotedValue(String key, String text) {
        if (key == null || text == null) return null;
        int keyIdx = text.indexOf(key);
        if (keyIdx == -1) return null;

        // The first quote anywhere after the key's start is taken, so key name on name="Bob" gives
        // "Bob". The value is trimmed.
        int startQuote = text.indexOf("\"", keyIdx) + 1; // skip opening quote char
        int endQuote = text.indexOf("\"", startQuote);

        if (startQuote <= 0 || endQuote < 0 || startQuote > endQuote) {
            return null;
        }
        return text.substring(startQuote, endQuote).trim();
    }

    /**
     * Extract content between &lt;tag&gt;&lt;/tag&gt;.
     */
    public static String getTagContent(String tag, String rawXml) {
        if (rawXml == null || tag == null) return null;
        String openTag = "<" + tag;
        String closeTag = "</" + tag + ">";
        int openIdx = rawXml.indexOf(openTag);
        int closeIdx = rawXml.indexOf(closeTag);

        if (openIdx < 0 || closeIdx < 0 || openIdx > closeIdx) {
            return null;
        }
        // The +1 skips the '>' of a bare "<tag>", so "<a>hi</a>" with "a" gives "hi". With
        // attributes the result starts inside them. Only the first element is read.
        int contentStart = openIdx + openTag.length() + 1;
        return rawXml.substring(contentStart, closeIdx);
    }

    /**
     * Get all &lt;tag&gt;...&lt;/tag&gt; elements, including their tags.
     */
    public static Vector getAllTagContents(String tag, String rawXml) {
        if (rawXml == null || tag == null) return null;
        Vector results = new Vector();
        String openTag = "<" + tag;
        String closeTag = "</" + tag + ">";
        // Equals the length of the closing tag, so closeIdx moves to just past it.
        int skipLen = tag.length() + 3;
        String remaining = rawXml;

        // The loop checks only for the bare tag name and stops at the first element it cannot
        // match.
        while (remaining.indexOf(tag) != -1) {
            int openIdx = remaining.indexOf(openTag);
            int closeIdx = remaining.indexOf(closeTag);
            closeIdx += skipLen;
            // closeIdx below skipLen means the closing tag was not found
            if (openIdx < 0 || closeIdx < skipLen || openIdx > closeIdx) break;

            // "<b>1</b><b>2</b>" with "b" gives "<b>1</b>" and then "<b>2</b>".
            results.addElement(remaining.substring(openIdx, closeIdx).trim());
            remaining = remaining.substring(closeIdx);
        }
        return results;
    }
}
