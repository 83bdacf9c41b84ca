/*
 * Describes a parking facility with its location, capacity, availability, trend and image. Helper
 * methods guard the optional fields.
 */
package no.evralia.parko.domain;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class ParkingFacility implements Serializable {
    public String name;
    public String description;
    public String address;
    /**
     * Boxed, so a coordinate can be absent. getLatLng unboxes both values, so check hasLatLng
     * first.
     */
    public Double lat;
    public Double lon;
    public Integer capacity;
    public Integer availability;
    public String notification;
    public ParkingFacilityTrend trend;
    public String imageUrl;
    public String priceInformation;

    public boolean hasNotification() {
        return !TextUtils.isEmpty(notification);
    }

    public boolean hasLatLng() {
        return lat != null && lon != null;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lon);
    }

    public boolean hasImage() {
        return !TextUtils.isEmpty(imageUrl);
    }

    /**
     * Returns null for a missing or empty URL and returns http or https URLs unchanged. Any other
     * value is treated as a path and appended to a fixed host with no separator added, so a value
     * like "/img/a.png" must begin with a slash.
     */
    public String getImageUrl() {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        } else {
            return imageUrl.startsWith("http://") || imageUrl.startsWith("https://") ? imageUrl : "https://parking.example" + imageUrl;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ParkingFacility that = (ParkingFacility) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (lat != null ? !lat.equals(that.lat) : that.lat != null) return false;
        if (lon != null ? !lon.equals(that.lon) : that.lon != null) return false;
        if (capacity != null ? !capacity.equals(that.capacity) : that.capacity != null) return false;
        if (availability != null ? !availability.equals(that.availability) : that.availability != null) return false;
        if (notification != null ? !notification.equals(that.notification) : that.notification != null) return false;
        return !(trend != null ? !trend.equals(that.trend) : that.trend != null);

    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, which keeps equal facilities at equal
        // hash codes.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (lat != null ? lat.hashCode() : 0);
        result = 31 * result + (lon != null ? lon.hashCode() : 0);
        result = 31 * result + (capacity != null ? capacity.hashCode() : 0);
        result = 31 * result + (availability != null ? availability.hashCode() : 0);
        result = 31 * result + (notification != null ? notification.hashCode() : 0);
        result = 31 * result + (trend != null ? trend.hashCode() : 0);
        return result;
    }
}
