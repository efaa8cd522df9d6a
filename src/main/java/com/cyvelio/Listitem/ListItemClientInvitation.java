/*
 * Holds one client-invitation row as a plain mutable record. The constructor fills every field in
 * parameter order, and each getter and setter reads or replaces one field with no checks, so nulls
 * and any numbers pass through unchanged. The two int identifiers come first; the five Strings
 * after them, including commission and both timestamps, are kept as text and never parsed.
 */
package com.cyvelio.Listitem;

public class ListItemClientInvitation {
    private int client_invited_id;
    private int client_invited;
    private String cl_name;
    private String cl_logo;   //cl_logo
    private String commission;
    private String updated_at;
    private String created_at;

    /**
     * Arguments bind by position only, and cl_name and cl_logo are adjacent Strings, so swapping
     * them still compiles and silently mislabels the item.
     */
    public ListItemClientInvitation(int client_invited_id, int client_invited, String cl_name, String cl_logo, String commission, String updated_at, String created_at) {
        this.client_invited_id = client_invited_id;
        this.client_invited = client_invited;
        this.cl_name = cl_name;
        this.cl_logo = cl_logo;
        this.commission = commission;
        this.updated_at = updated_at;
        this.created_at = created_at;
    }

    public int getClient_invited_id() {
        return client_invited_id;
    }

    public void setClient_invited_id(int client_invited_id) {
        this.client_invited_id = client_invited_id;
    }

    public int getClient_invited() {
        return client_invited;
    }

    public void setClient_invited(int client_invited) {
        this.client_invited = client_invited;
    }

    public String getCl_name() {
        return cl_name;
    }

    public void setCl_name(String cl_name) {
        this.cl_name = cl_name;
    }

    public String getCl_logo() {
        return cl_logo;
    }

    public void setCl_logo(String cl_logo) {
        this.cl_logo = cl_logo;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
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
