package no.evralia.parko.transport;

import java.io.Serializable;

/**
 * Columbia and Parko specific error codes
 */
public class TErrorCode implements Serializable {
    /**
     * Generic response returned by Columbia when something really bad happened,
     * such as an illegal requestId being provided
     */
    public static final String UNEXPECTED_SERVER_ERROR = "UNEXPECTED_SERVER_ERROR";

    /**
     * Generic response in case there is something wrong with the ongoing parking or the input data
     */
    public static final String GENERIC_PARKING_ERROR = "GENERIC_PARKING_ERROR";

    /**
     * Generic parking error code
     */
    public static final String UNKNOWN_PARKING_ERROR = "UNKNOWN_PARKING_ERROR";

    /**
     * The registration is not supported (invalid registration number, blocked vehicle
     * type, multiple registrations not allowed etc
     */
    public static final String REGISTRATION_NOT_SUPPORTED = "REGISTRATION_NOT_SUPPORTED";

    /**
     * An error occurred during registration
     */
    public static final String REGISTRATION_ERROR = "REGISTRATION_ERROR";           

    /**
     * Check-in via account is not supported (e.g. the account holder may not have a valid payment method,
     * the vehicle registration number may be missing etc)
     */
    public static final String FUTURE_PARKING_NOT_SUPPORTED = "FUTURE_PARKING_NOT_SUPPORTED";

    /**
     * Multiple parking sessions are not supported/active
     */
    public static final String MULTIPLE_PARKING_ATTEMPTS_ERROR = "MULTIPLE_PARKING_ATTEMPTS_ERROR";

    /**
     * User does not have enough money on account
     */
    public static final String INSUFFICIENT_FUNDS_ERROR = "INSUFFICIENT_FUNDS_ERROR";

    /**
     * Parking service rejects zone identifier. This means it cannot map an identifier to an official 
     * zone for use in the parking account system.
     */
    public static final String INVALID_ZONE_ERROR = "INVALID_ZONE_ERROR";

    /**
     * Your credit card has expired. Please update your credit card information in Account settings
     */
    public static final String PAYMENT_METHOD_EXPIRED = "PAYMENT_METHOD_EXPIRED";

    /**
     * The payment method is not registered. Please check your Account settings.
     */
    public static final String PAYMENT_METHOD_NOT_FOUND = "PAYMENT_METHOD_NOT_FOUND";

    /**
     * An internal error occurred
     */
    public static final String UNKNOWN_PAYMENT_METHOD = "UNKNOWN_PAYMENT_METHOD";

    /**
     * The parking has already been stopped
     */
    public static final String PARKING_ENDED_ERROR = "PARKING_ENDED_ERROR";

    /**
     * Every code here is a String whose value spells its constant name exactly; keep the two
     * identical when adding or renaming codes. This one covers a rejected TExtendParkingRequest in
     * general, while TOO_LATE_FOR_TIME_EXTENSION and TOO_SHORT_TIME_EXTENSION name narrower cases.
     */
    public static final String ILLEGAL_PARKING_EXTENSION = "ILLEGAL_PARKING_EXTENSION";

    /**
     * Applies to a parking service id, as sent in TRegistrationRequest.parkingServiceId, that the
     * server does not recognise.
     */
    public static final String UNKNOWN_PARKING_SERVICE = "UNKNOWN_PARKING_SERVICE";

    /**
     * If attempting to get session status, for example, but the given session is unknown to the system
     */
    public static final String SESSION_NOT_FOUND = "SESSION_NOT_FOUND";

    /**
     * Applies to a parkingId that has no matching TParkingHistoryItem.
     */
    public static final String NO_SUCH_PARKING_HISTORY_ITEM = "NO_SUCH_PARKING_HISTORY_ITEM";

    /**
     * The email address provided is not in a valid format
     */
    public static final String INVALID_EMAIL_FORMAT = "INVALID_EMAIL_FORMAT";

    /**
     * No such credit card
     */
    public static final String CC_NOT_FOUND = "CC_NOT_FOUND";

    /**
     * Credit card in use
     */
    public static final String CC_IN_USE = "CC_IN_USE";

    /**
     * CCPay generic parking error
     */
    public static final String CCPAY_ERROR_RESPONSE = "CCPAY_ERROR_RESPONSE";

    /**
     * Distinct from CCPAY_ERROR_RESPONSE and CCPAY_INCOMPLETE_TRANSACTION; each is its own string,
     * so callers must handle them separately.
     */
    public static final String CCPAY_TRANSACTION_FAILURE = "CCPAY_TRANSACTION_FAILURE";

    /**
     * The journal id could not be matched with a parking
     */
    public static final String CCPAY_INCOMPLETE_TRANSACTION = "CCPAY_INCOMPLETE_TRANSACTION";

    /**
     * The registration of a new credit card was cancelled (i.e. no credit card has been added)
     */
    public static final String CC_REG_CANCELLED_BY_USER = "CC_REG_CANCELLED_BY_USER";

    /**
     * The vehicle registration number is not a valid/accepted vehicle registration number
     * Note: An obvious example is if the registration number is blocked by the system.
     */
    public static final String INVALID_PLATE_NUMBER = "INVALID_PLATE_NUMBER";

    /**
     * Applies to TExtendParkingRequest, where timing rather than length is the problem, unlike
     * TOO_SHORT_TIME_EXTENSION.
     */
    public static final String TOO_LATE_FOR_TIME_EXTENSION = "TOO_LATE_FOR_TIME_EXTENSION";

    /**
     * Applies to timeExtensionMinutes in TExtendParkingRequest, which counts minutes.
     */
    public static final String TOO_SHORT_TIME_EXTENSION = "TOO_SHORT_TIME_EXTENSION";

    /**
     * Relates to TRegistrationRequest and is separate from the broader REGISTRATION_ERROR.
     */
    public static final String PARKING_ACCOUNT_ALREADY_EXISTS = "PARKING_ACCOUNT_ALREADY_EXISTS";

    /**
     * Internal error
     */
    public static final String INVALID_POSITION_FORMAT = "INVALID_POSITION_FORMAT";

    /**
     * The client verification was not found/unknown
     */
    public static final String UNKNOWN_CLIENT_VERIFICATION_KEY = "UNKNOWN_CLIENT_VERIFICATION_KEY";


}
