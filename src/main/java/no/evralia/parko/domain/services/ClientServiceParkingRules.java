/*
 * Describes the parking rules service under its fixed id: an image path and an ordered list of
 * rule categories, compared by value. The list is kept as passed in and handed out as the same
 * reference.
 */
package no.evralia.parko.domain.services;

import java.util.List;

public class ClientServiceParkingRules extends ClientServiceDefinition {
    public static final String SERVICE_ID_PARKING_RULES = "SERVICE_ID_PARKING_RULES";
    private final String imagePath;
    /**
     * The getter returns this same list, so a caller who changes it changes what equals and
     * hashCode see.
     */
    private final List<ParkingRulesCategory> categories;

    public ClientServiceParkingRules(String imagePath, List<ParkingRulesCategory> categories) {
        super(SERVICE_ID_PARKING_RULES);
        this.imagePath = imagePath;
        this.categories = categories;
    }

    public String getImagePath() {
        return imagePath;
    }

    public List<ParkingRulesCategory> getCategories() {
        return categories;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Unlike the card payment service, this does not call the base equals, but every instance
        // carries the same constant id, so the result is the same.
        if (o == null || getClass() != o.getClass()) return false;

        ClientServiceParkingRules that = (ClientServiceParkingRules) o;

        // List equality is element by element in order, using the category equals on each pair.
        if (categories != null ? !categories.equals(that.categories) : that.categories != null) return false;
        if (imagePath != null ? !imagePath.equals(that.imagePath) : that.imagePath != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The image path hash times 31 plus the list hash; with both null the result is 0.
        return (imagePath != null ? imagePath.hashCode() : 0) * 31 + (categories != null ? categories.hashCode() : 0);
    }
}
