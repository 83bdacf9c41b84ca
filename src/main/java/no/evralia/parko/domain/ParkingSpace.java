package no.evralia.parko.domain;

/**
 * Live availability of one parking place: its name and the number of free spaces, null when
 * unknown.
 */
public class ParkingSpace {
    private final Integer count;
    private final String name;

    public ParkingSpace(Integer count, String name) {
        this.count = count;
        this.name = name;
    }

    public Integer getCount() {
        return count;
    }

    public String getName() {
        return name;
    }
}
