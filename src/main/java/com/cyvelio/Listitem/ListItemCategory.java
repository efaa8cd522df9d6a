/*
 * Pairs a family id with its name as one entry of a category list; both are fixed at construction.
 */
package com.cyvelio.Listitem;

public class ListItemCategory {
    private int family_id;
    private String family;

    public ListItemCategory(int family_id,
                            String family) {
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
