/*
 * Holds one line of a placed order: the product it names, its quantity and its totals, set once by
 * the constructor and read through getters. Its fields mirror ListItemCart, less the commission.
 */
package com.cyvelio.Listitem;

public class ListItemListCommand {
    private int cart_id;
    private int command_id;
    private int client_id;
    private int product_id;
    private int family_id;
    private String marker_id;
    private String name;
    private String reference;
    private String marker;
    private String family;
    private String detail;
    /**
     * The unit price is text, while the totals are numbers.
     */
    private String price;
    private String image;
    private String state_stock;
    private int quantity;
    /**
     * price_total is a boxed Double and may be null. Assigning the getter's result to a double
     * then throws a NullPointerException.
     */
    private Double price_total;
    private String updated_at;
    private String created_at;
    /**
     * sub_commission is a primitive and cannot be null, unlike price_total.
     */
    private double sub_commission;

    /**
     * The order differs from ListItemCart's constructor: sub_commission comes last, after the
     * dates, and there is no commission argument, so the two types cannot share one argument list.
     */
    public ListItemListCommand(int cart_id,
                               int command_id,
                               int client_id,
                               int product_id,
                               int family_id,
                               String marker_id,
                               String name,
                               String reference,
                               String marker,
                               String family,
                               String detail,
                               String price,
                               String image,
                               String state_stock,
                               int quantity,
                               Double price_total,
                               String updated_at,
                               String created_at,
                               double sub_commission) {
        this.cart_id = cart_id;
        this.command_id = command_id;
        this.client_id = client_id;
        this.product_id = product_id;
        this.family_id = family_id;
        this.marker_id = marker_id;
        this.name = name;
        this.reference = reference;
        this.marker = marker;
        this.family = family;
        this.detail = detail;
        this.price = price;
        this.image = image;
        this.state_stock = state_stock;
        this.quantity = quantity;
        this.price_total = price_total;
        this.updated_at = updated_at;
        this.created_at = created_at;
        this.sub_commission = sub_commission;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getName() {
        return name;
    }

    public String getReference() {
        return reference;
    }

    public String getImage() {
        return image;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Returns the stored object itself, null included.
     */
    public Double getPrice_total() {
        return price_total;
    }

    public double getSub_commission() {
        return sub_commission;
    }
}
