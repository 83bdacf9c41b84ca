package no.evralia.parko.transport;

import java.io.Serializable;

/**
 * Sent as the prules field of TClientServiceDefinitions.
 */
public class TClientServiceParkingRules implements Serializable {
	/**
	 * URL for images not explicitly referenced in the categories
	 */
	public String imagePath;
	
	/**
	 * Categories for parking restrictions
	 */
	public TClientServiceParkingRulesCategory[] categories;
}
