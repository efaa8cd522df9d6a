/*
 * Holds one catalogue product as read from the server: its sub-product count and ids, details,
 * prices, delivery values and stock state. The constructor sets every field, and the getters
 * return them unchanged.
 */
package com.cyvelio.Listitem;

public class ListItemProduct {
    private int product_id;
    private int family_id;
    /**
     * marker_id is an int here but a String in ListItemCart and ListItemListCommand.
     */
    private int marker_id;
    /**
     * nbr_sub_product is a count kept as an int, while sub_product_id is kept as one string.
     * Nothing here splits that string or checks it against the count.
     */
    private int nbr_sub_product;
    private String sub_product_id;
    private String name;
    private String reference;
    private String marker;
    private String family;
    private String detail;
    private String detail_1;
    private String detail_2;
    private String detail_3;
    /**
     * price, commission and the delivery values are all text, so any sum or comparison must parse
     * them first.
     */
    private String price;
    private String commission;
    private String delivery_1;
    private String delivery_2;
    private String fb_link;
    private String image;
    private String state_stock;
    private String updated_at;
    private String created_at;

    /**
     * Twenty-two positional arguments, eighteen of them Strings. The three detail arguments and
     * the two delivery arguments sit side by side, so a swap compiles and goes unnoticed; callers
     * must keep this order.
     */
    public ListItemProduct(int product_id,
                           int family_id,
                           int marker_id,
                           int nbr_sub_product,
                           String sub_product_id,
                           String name,
                           String reference,
                           String marker,
                           String family,
                           String detail,
                           String detail_1,
                           String detail_2,
                           String detail_3,
                           String price,
                           String commission,
                           String delivery_1,
                           String delivery_2,
                           String fb_link,
                           String image,
                           String state_stock,
                           String updated_at,
                           String created_at) {
        this.product_id = product_id;
        this.family_id = family_id;
        this.marker_id = marker_id;
        this.nbr_sub_product = nbr_sub_product;
        this.sub_product_id = sub_product_id;
        this.name = name;
        this.reference = reference;
        this.marker = marker;
        this.family = family;
        this.detail = detail;
        this.detail_1 = detail_1;
        this.detail_2 = detail_2;
        this.detail_3 = detail_3;
        this.price = price;
        this.commission = commission;
        this.delivery_1 = delivery_1;
        this.delivery_2 = delivery_2;
        this.fb_link = fb_link;
        this.image = image;
        this.state_stock = state_stock;
        this.updated_at = updated_at;
        this.created_at = created_at;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getCommission() {
        return commission;
    }

    public String getImage() {
        return image;
    }

    public String getState_stock() {
        return state_stock;
    }
}
