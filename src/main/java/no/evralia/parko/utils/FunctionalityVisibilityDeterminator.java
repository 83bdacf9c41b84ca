package no.evralia.parko.utils;

/**
 * Which optional features this build offers. Features that depend on the parking service are
 * checked separately against its definitions.
 */
public class FunctionalityVisibilityDeterminator {

    public static boolean showEmailReceipt() {
        return true;
    }

    public static boolean showFindMyCarInOptionsMenu() {
        return true;
    }

    public static boolean showTabsInMainActivity() {
        return true;
    }

    public static boolean showVehicleAdminInOptionsMenu() {
        return true;
    }

    public static boolean showZoneAssist() {
        return true;
    }
}
