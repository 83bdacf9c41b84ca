package no.evralia.parko.domain;

/**
 * A duration split into whole hours and the minutes left over.
 */
public class RemainingTime {
    private final Integer hours;
    private final Integer minutes;

    public RemainingTime(Integer hours, Integer minutes) {
        this.hours = hours;
        this.minutes = minutes;
    }

    public Integer getHours() {
        return hours;
    }

    public Integer getMinutes() {
        return minutes;
    }
}
