/*
 * Holds one notification row as a mutable record: the constructor copies eight values in order,
 * and each accessor reads or replaces a single field without validation. The seen flag and type
 * are raw ints and the timestamps are unparsed text, so whatever their values mean is decided by
 * the code that builds or reads these objects.
 */
package com.cyvelio.Listitem;

public class ListItemNotification {
    private int notification_box_id;
    private int client_id;
    private String notification_title;
    private String notification;
    /**
     * Stored as given; nothing here limits it to 0 or 1 or marks the item read.
     */
    private int seen;

    private int type;

    private String updated_at;
    private String created_at;

    /**
     * Parameter order matches field order; notification_box_id and client_id are adjacent ints, as
     * are seen and type, so a swapped argument compiles without warning.
     */
    public ListItemNotification(int notification_box_id,
                                int client_id,
                                String notification_title,
                                String notification,
                                int seen,
                                int type,
                                String updated_at,
                                String created_at) {
        this.notification_box_id = notification_box_id;
        this.client_id = client_id;
        this.notification_title = notification_title;
        this.notification = notification;
        this.seen = seen;
        this.type = type;
        this.updated_at = updated_at;
        this.created_at = created_at;
    }

    public int getNotification_box_id() {
        return notification_box_id;
    }

    public void setNotification_box_id(int notification_box_id) {
        this.notification_box_id = notification_box_id;
    }

    public int getClient_id() {
        return client_id;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public String getNotification_title() {
        return notification_title;
    }

    public void setNotification_title(String notification_title) {
        this.notification_title = notification_title;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public int getSeen() {
        return seen;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
