/*
 * One parking-restriction category, made of a title, an icon and its image references.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

public class TClientServiceParkingRulesCategory implements Serializable {
	public String title;
	public String icon;
	public String[] images;
}
