/*
 * Parallel arrays give each menu item's id, icon and title at the same index, and itemCount says
 * how many are filled.
 */
package app.ui;

public class MenuItems {
    public int[] itemIcons;
    public String[] itemTitles;
    public int[] itemIds;
    public int itemCount;

    public MenuItems() {}
}
