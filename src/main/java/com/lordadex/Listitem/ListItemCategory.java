/*
 * An immutable pair of a family's id and display name, set once by the constructor and read
 * through the two getters.
 */
package com.lordadex.Listitem;

/**
 * Holder for one product family (category) chip.
 */
public class ListItemCategory {
    private int family_id;
    private String family;

    public ListItemCategory(int family_id, String family) {
        this.family_id = family_id;
        this.family = family;
    }

    public int getFamily_id() {
        return family_id;
    }

    public String getFamily() {
        return family;
    }
}
