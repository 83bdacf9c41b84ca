package no.evralia.parko.domain;

/**
 * A registered payment card: its masked number for display and the reference the server knows it
 * by.
 */
public class CreditCard {
    private static final int DIGIT_GROUP_SIZE = 4;
    private final String maskedCreditCardNumber;
    private final String creditCardReference;

    public CreditCard(String maskedCreditCardNumber, String creditCardReference) {
        this.maskedCreditCardNumber = maskedCreditCardNumber;
        this.creditCardReference = creditCardReference;
    }

    public String getMaskedCreditCardNumber() {
        return maskedCreditCardNumber;
    }

    public String getCreditCardReference() {
        return creditCardReference;
    }

    /**
     * The masked number in groups of four, e.g. "492500******0004" gives "4925 00** **** 0004".
     */
    public String getMaskedCreditCardNumberSeparated() {
        String digits = maskedCreditCardNumber.replace(" ", "");
        StringBuilder separated = new StringBuilder();
        for (int i = 0; i < digits.length(); i += DIGIT_GROUP_SIZE) {
            if (i > 0) {
                separated.append(' ');
            }
            separated.append(digits, i, Math.min(i + DIGIT_GROUP_SIZE, digits.length()));
        }
        return separated.toString();
    }
}
