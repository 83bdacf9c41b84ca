package no.evralia.parko.utils;

import com.tortevio.aquarius.utils.validation.InputValidator;
import com.tortevio.aquarius.utils.validation.InputValidatorRegexp;

/**
 * Checks of the registration and receipt fields. Each value must match as a whole; null and empty
 * values fail.
 */
public class FieldValidator {
    private static final InputValidator EMAIL_VALIDATOR = new InputValidatorRegexp("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");
    /**
     * At least two names of letters, apostrophes, dots or dashes, e.g. "Kari Nordmann".
     */
    private static final InputValidator FULL_NAME_VALIDATOR = new InputValidatorRegexp("[\\p{L}'.-]+( [\\p{L}'.-]+)+");
    /**
     * Norwegian postal codes have four digits.
     */
    private static final InputValidator ZIP_CODE_VALIDATOR = new InputValidatorRegexp("[0-9]{4}");
    /**
     * Checked on the normalized plate: 2 to 10 capital letters or digits, e.g. "AB12345".
     */
    private static final InputValidator REG_NUMBER_VALIDATOR = new InputValidatorRegexp("[\\p{Lu}0-9]{2,10}");

    /**
     * Trims the value and turns every run of whitespace into one space. Null stays null.
     */
    public static String singleWhitespaceOnly(String value) {
        return value == null ? null : value.trim().replaceAll("\\s+", " ");
    }

    public static boolean isValidEmail(String email) {
        return EMAIL_VALIDATOR.isValid(email);
    }

    /**
     * Extra whitespace is allowed, since the form keeps the name with single spaces only.
     */
    public static boolean isValidFullName(String name) {
        return FULL_NAME_VALIDATOR.isValid(singleWhitespaceOnly(name));
    }

    public static boolean isValidZipCode(String zip) {
        return ZIP_CODE_VALIDATOR.isValid(zip);
    }

    /**
     * Spaces, dashes and lower case are allowed, since the plate is stored normalized.
     */
    public static boolean isValidRegNumber(String regNumber) {
        return REG_NUMBER_VALIDATOR.isValid(LicencePlateFormatter.normalize(regNumber));
    }
}
