/*
 * Carries one record of seven values as a plain mutable object. The constructor fills every field
 * from positional arguments, and each getter and setter pair reads or replaces a single field with
 * no checks. Null strings, negative ids and any text in the commission or timestamp fields are
 * kept exactly as passed.
 */
package com.lordadex.Listitem;

public class ListItemClientInvitation {
    private int client_invited_id ;
    private int client_invited ;
    private String cl_name ;
    private String cl_logo ;
    /**
     * Held as text rather than a number, so parsing it, and handling a malformed or null value,
     * falls to the caller.
     */
    private String commission ;
    private String updated_at;
    private String created_at;

    /**
     * The two leading ints share a type, so passing client_invited_id and client_invited in
     * swapped order still compiles and goes unnoticed.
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
