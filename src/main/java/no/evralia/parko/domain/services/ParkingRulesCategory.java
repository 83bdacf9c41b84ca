/*
 * Describes one parking rules category: a title, an icon and an array of image names, with
 * equality and hashing by content. The array is stored and returned as the same reference, with no
 * copy made.
 */
package no.evralia.parko.domain.services;

import java.util.Arrays;

public class ParkingRulesCategory {
    /**
     * Getter and constructor share this array reference, so changes to its elements show up in
     * equals and hashCode.
     */
    private final String[] images;
    private final String title;
    private final String icon;

    public ParkingRulesCategory(String[] images, String title, String icon) {
        this.images = images;
        this.title = title;
        this.icon = icon;
    }

    public String[] getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ParkingRulesCategory that = (ParkingRulesCategory) o;

        if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
        // Arrays.equals compares length and each element; plain equals on arrays would only
        // compare references. Two null arrays count as equal.
        if (!Arrays.equals(images, that.images)) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes by content to match Arrays.equals, so equal categories hash
        // alike; a null array gives 0.
        int result = images != null ? Arrays.hashCode(images) : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        return result;
    }
}
