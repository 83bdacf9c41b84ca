/*
 * Listener told when a user settings sync round has ended.
 */
package no.evralia.parko.facade.settings;

public interface UserSettingsCallback {
    void onUserSettingsFinished();
}
