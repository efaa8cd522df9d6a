/*
 * Holds one payment request as read from the server: its amount, payment details, location and
 * paid flag. The constructor fixes them, and getters read them back.
 */
package com.cyvelio.Listitem;

public class ListItemTransaction {
    private int request_id;
    private int client_id;
    private double value;
    private int mode_payment;
    private String ccp_account;
    private String address;
    /**
     * latitude and longitude are kept as text, not as numbers.
     */
    private String latitude;
    private String longitude;
    /**
     * payed and mode_payment are ints kept as received; nothing in the class interprets their
     * values.
     */
    private int payed;
    private String note;
    private String created_at;
    private String cr;

    /**
     * Twelve positional arguments, with four Strings in a row (ccp_account, address, latitude,
     * longitude). A swap among them compiles, so callers must keep this order.
     */
    public ListItemTransaction(int request_id,
                               int client_id,
                               double value,
                               int mode_payment,
                               String ccp_account,
                               String address,
                               String latitude,
                               String longitude,
                               int payed,
                               String note,
                               String created_at,
                               String cr) {
        this.request_id = request_id;
        this.client_id = client_id;
        this.value = value;
        this.mode_payment = mode_payment;
        this.ccp_account = ccp_account;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.payed = payed;
        this.note = note;
        this.created_at = created_at;
        this.cr = cr;
    }

    public int getRequest_id() {
        return request_id;
    }

    public double getValue() {
        return value;
    }

    public int getPayed() {
        return payed;
    }

    public String getNote() {
        return note;
    }

    public String getCreated_at() {
        return created_at;
    }
}
