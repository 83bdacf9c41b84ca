/*
 * Describes the card payment service: a client service under a fixed id that carries an agreement
 * link and title, with equality over the id, URL and title.
 */
package no.evralia.parko.domain.services;

public class ClientServiceCCPay extends ClientServiceDefinition {
    /**
     * Passed to the base constructor, so every instance has this same id and instances differ only
     * by agreement URL and title.
     */
    public static final String SERVICE_ID_CCPAY = "SERVICE_ID_CCPAY";
    private final String agreementUrl;
    private final String agreementTitle;

    public ClientServiceCCPay(String agreementUrl, String agreementTitle) {
        super(SERVICE_ID_CCPAY);
        this.agreementUrl = agreementUrl;
        this.agreementTitle = agreementTitle;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public String getAgreementTitle() {
        return agreementTitle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base check compares ids, which match for any two instances of this class, so the
        // result here rests on the two agreement fields.
        if (!super.equals(o)) return false;

        ClientServiceCCPay that = (ClientServiceCCPay) o;

        if (agreementTitle != null ? !agreementTitle.equals(that.agreementTitle) : that.agreementTitle != null)
            return false;
        if (agreementUrl != null ? !agreementUrl.equals(that.agreementUrl) : that.agreementUrl != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the base id hash first, then URL, then title, each step multiplying by 31; a null
        // field adds 0, in line with equals treating two nulls as equal.
        int result = super.hashCode();
        result = 31 * result + (agreementUrl != null ? agreementUrl.hashCode() : 0);
        result = 31 * result + (agreementTitle != null ? agreementTitle.hashCode() : 0);
        return result;
    }
}
