package com.tortevio.aquarius.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Random;

/**
 * The class is final and has only static members, so it is used only through its static methods.
 */
@SuppressWarnings("UnusedDeclaration")
public final class StringUtils {

    /**
     * Converts a string stream to a string.
     *
     * @param is the stream to use.
     * @return string or empty string if stream is null.
     * @throws IOException in case of error.
     */
    public static String convertStreamToString(final InputStream is) throws IOException {
        // To convert the InputStream to String we use the
        // Reader.read(char[] buffer) method. We iterate until the
        // Reader return -1 which means there's no more data to
        // read. We use the StringWriter class to produce the string.
        String s = "";
        // A null stream gives the empty string and nothing is closed.
        if (is != null) {
            final Writer writer = new StringWriter();
            final char[] buffer = new char[8192];
            try {
                // Bytes are always decoded as UTF-8, whatever the source encoding, and read in
                // chunks of up to 8192 chars.
                final Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                // The stream is closed even when reading throws. The exception still propagates
                // and no string is returned.
                is.close();
            }
            s = writer.toString();
        }
        return s;
    }

    public static boolean isEmpty(final String string) {
        // Only null and length 0 count as empty. A whitespace-only string is not empty here; use
        // trimToNull for that.
        return string == null || string.length() == 0;
    }

    public static boolean notEmpty(final String string) {
        return !isEmpty(string);
    }

    /**
     * Returns null if the string is null or empty after trimming.
     *
     * @param str string to return null value for.
     * @return null if string is null or empty after trimming (else returns the trimmed string).
     */
    public static String trimToNull(final String str) {
        // A whitespace-only string trims to length 0 and so also gives null.
        if (str != null) {
            final String s = str.trim();
            if (s.length() != 0) {
                return s;
            }
        }
        return null;
    }

    /**
     * @param s1 a string.
     * @param s2 another string.
     * @return true if s1.equals(s2), plus it returns true for null/null.
     */
    public static boolean areEqual(final String s1, final String s2) {
        // Two nulls are equal. Exactly one null is never equal and never throws.
        return (s1 == null && s2 == null) ? true : (s1 != null && s2 != null) ? s1.equals(s2) : false;
    }

    public static boolean notEqual(final String s1, final String s2) {
        return !areEqual(s1, s2);
    }

    /**
     * Generate a random String of numbers.
     *
     * @param generator  random number generator to use.
     * @param length     length of string to generate.
     *
     * @return string with random numbers.
     */
    public static String randomNumberString(final Random generator, final int length) {
        return randomStringWithCharacterInInclusiveRange(generator, length, '0', '9');
    }

    /**
     * Generate a random string.
     *
     * @param generator  random number generator to use.
     * @param length     length of string to generate.
     *
     * @return string.
     */
    public static String randomString(final Random generator, final int length) {
        return randomStringWithCharacterInInclusiveRange(generator, length, 'A', 'Z');
    }

    /**
     * Generate a random string from the given range of characters.
     *
     * @param generator     random number generator to use.
     * @param length        length of string to generate.
     * @param lowerChar     inclusive lower char to start at.
     * @param upperChar     inclusive upper char to end at.
     *
     * @return string.
     */
    protected static String randomStringWithCharacterInInclusiveRange(final Random generator, final int length,
                                                                      final char lowerChar, final char upperChar) {
        // A length of 0 gives the empty string. A negative length throws from the StringBuffer
        // constructor.
        final StringBuffer sb = new StringBuffer(length);
        // Both ends are included. For '0' to '9' the range is 10, and nextInt(10) returns 0..9,
        // which added to '0' gives '0'..'9'. If upperChar is below lowerChar the range is not
        // positive and nextInt throws IllegalArgumentException.
        final int range = upperChar - lowerChar + 1;

        for (int i = 0; i < length; i++) {
            final char c = (char) (generator.nextInt(range) + lowerChar);
            sb.append(c);
        }

        return sb.toString();
    }

    /**
     * Is source equal to at least one of the items in the list.
     *
     * @param source      source string.
     * @param otherItems  others items to iterate.
     * @return  true if source equals at least one of the items in the list of others.
     */
    public static boolean equalsOneOf(final String source, final String... otherItems) {

        // Only source is checked for null. Null entries in otherItems never match, because
        // source.equals(null) is false.
        if (source == null) {
            throw new IllegalArgumentException("Source may not be null");
        }
        for (final String s : otherItems) {
            if (source.equals(s)) {
                return true;
            }
        }
        // Also reached when no items are passed.
        return false;
    }

}
