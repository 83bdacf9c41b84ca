/*
 * Callback a menu row runs when clicked, with no arguments or result.
 */
package no.evralia.parko.activity.main.menu;

public interface MenuAction {
    void execute();
}
