package no.evralia.parko.transport;

import java.io.Serializable;

/**
 * Both fields are optional. This type is used for both payex and ccpay in
 * TClientServiceDefinitions.
 */
public class TClientServiceCCPay implements Serializable {
	/**
	 * Optional agreement title
	 */
	public String agreementTitle;
	
	/**
	 * Optional agreement url (link to a website with agreement text)
	 */
	public String agreementUrl;                
}
