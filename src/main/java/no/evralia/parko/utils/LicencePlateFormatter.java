package no.evralia.parko.utils;

import java.util.Locale;

/**
 * Puts a licence plate in the one form it is stored, sent and compared in.
 */
public class LicencePlateFormatter {

    /**
     * Upper case without whitespace and dashes, e.g. "ab 123-45" gives "AB12345". Null gives "".
     */
    public static String normalize(String regNumber) {
        if (regNumber == null) {
            return "";
        }
        return regNumber.replaceAll("[\\s-]", "").toUpperCase(Locale.ENGLISH);
    }
}
