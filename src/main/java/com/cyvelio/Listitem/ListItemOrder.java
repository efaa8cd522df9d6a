/*
 * Holds one order with its customer contact, location, money and timestamp fields as a mutable
 * record. The single constructor takes all twenty-two values by position and copies them
 * unchanged, and getters and setters expose each field one at a time with no derived values and no
 * checks. Amounts come in three forms: primitive doubles for commission and delivery cost, a boxed
 * Double price total and a String total. Callers must pick the right accessor and handle each
 * form's null behaviour.
 */
package com.cyvelio.Listitem;

public class ListItemOrder {
    private int command_id;    // ID Command
    private int client_id;   //client_id
    /**
     * Kept as a raw int, like state below; no allowed values are defined or checked here.
     */
    private int active;

    private int state;

    /**
     * A primitive double, so unlike price_total it can never be null.
     */
    private double client_commission;   //commission de client

    /**
     * Text, not a number; it is never reconciled here with price_total, delivery_cost or
     * client_commission.
     */
    private String total;

    private String message;
    private String comment;

    private String client_name;
    /**
     * As an int it can hold at most 2147483647, while client_mobile_2 is a String and keeps its
     * text exactly as given.
     */
    private int client_mobile; // Mobile Number Of Client
    private double delivery_cost;
    private String client_address;   //Address of Client
    private String client_mobile_2;
    private String code_wilaya;
    private String client_wilaya;
    private String client_commune;

    /**
     * Latitude and longitude are primitive doubles, so an order without coordinates still reports
     * 0.0 for both.
     */
    private double latitude;    // Latitude
    private double longitude;    // Longitude

    /**
     * Kept as unparsed text, like updated_at and created_at; no format is enforced.
     */
    private String sended_at;

    /**
     * Boxed, so it may be null; unboxing getPrice_total() into a double throws
     * NullPointerException in that case.
     */
    private Double price_total;

    private String updated_at;
    private String created_at;

    /**
     * Arguments are bound strictly by position. Runs of same-typed parameters, such as total
     * through client_name or the five Strings from client_address to client_commune, compile in
     * any order, so a swapped argument goes unnoticed until a wrong value is displayed.
     */
    public ListItemOrder(int command_id,
                         int client_id,
                         int active,
                         int state,
                         double client_commission,
                         String total,
                         String message,
                         String comment,
                         String client_name,
                         int client_mobile,
                         double delivery_cost,
                         String client_address,
                         String client_mobile_2,
                         String code_wilaya,
                         String client_wilaya,
                         String client_commune,
                         double latitude,
                         double longitude,
                         String sended_at,
                         Double price_total,
                         String updated_at,
                         String created_at) {
        this.command_id = command_id;
        this.client_id = client_id;
        this.active = active;
        this.state = state;
        this.client_commission = client_commission;
        this.total = total;
        this.message = message;
        this.comment = comment;
        this.client_name = client_name;
        this.client_mobile = client_mobile;
        this.delivery_cost = delivery_cost;
        this.client_address = client_address;
        this.client_mobile_2 = client_mobile_2;
        this.code_wilaya = code_wilaya;
        this.client_wilaya = client_wilaya;
        this.client_commune = client_commune;
        this.latitude = latitude;
        this.longitude = longitude;
        this.sended_at = sended_at;
        // The Double reference is stored as is, so a null argument stays null.
        this.price_total = price_total;
        this.updated_at = updated_at;
        this.created_at = created_at;
    }

    public int getCommand_id() {
        return command_id;
    }

    public void setCommand_id(int command_id) {
        this.command_id = command_id;
    }

    public int getClient_id() {
        return client_id;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public double getClient_commission() {
        return client_commission;
    }

    public void setClient_commission(double client_commission) {
        this.client_commission = client_commission;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public int getClient_mobile() {
        return client_mobile;
    }

    public void setClient_mobile(int client_mobile) {
        this.client_mobile = client_mobile;
    }

    public double getDelivery_cost() {
        return delivery_cost;
    }

    public void setDelivery_cost(double delivery_cost) {
        this.delivery_cost = delivery_cost;
    }

    public String getClient_address() {
        return client_address;
    }

    public void setClient_address(String client_address) {
        this.client_address = client_address;
    }

    public String getClient_mobile_2() {
        return client_mobile_2;
    }

    public void setClient_mobile_2(String client_mobile_2) {
        this.client_mobile_2 = client_mobile_2;
    }

    public String getCode_wilaya() {
        return code_wilaya;
    }

    public void setCode_wilaya(String code_wilaya) {
        this.code_wilaya = code_wilaya;
    }

    public String getClient_wilaya() {
        return client_wilaya;
    }

    public void setClient_wilaya(String client_wilaya) {
        this.client_wilaya = client_wilaya;
    }

    public String getClient_commune() {
        return client_commune;
    }

    public void setClient_commune(String client_commune) {
        this.client_commune = client_commune;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getSended_at() {
        return sended_at;
    }

    public void setSended_at(String sended_at) {
        this.sended_at = sended_at;
    }

    public Double getPrice_total() {
        return price_total;
    }

    public void setPrice_total(Double price_total) {
        this.price_total = price_total;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
