/*
 * Data for one menu row; a null iconResource hides the icon and separator.
 */
package no.evralia.parko.activity.main.menu;

public class MenuElement {
    public String title;
    public MenuAction action;
    public Integer iconResource;
}
