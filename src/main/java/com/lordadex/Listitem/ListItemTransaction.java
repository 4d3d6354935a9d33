/*
 * An immutable record of twelve values set by the constructor. Getters exist only for the request
 * id, value, payed, note and created_at.
 */
package com.lordadex.Listitem;

/**
 * Holder for one payout request of the balance history; payed is 0 (waiting), 1 (paid) or -1
 * (refused).
 */
public class ListItemTransaction {
    private int request_id;
    private int client_id;
    /**
     * The amount is a primitive double, so it is never null and defaults to 0.0.
     */
    private double value;
    private int mode_payment;
    private String ccp_account;
    private String address;
    /**
     * Latitude and longitude stay Strings as they were received.
     */
    private String latitude;
    private String longitude;
    private int payed;
    private String note;
    private String updated_at;
    private String created_at;

    public ListItemTransaction(int request_id, int client_id, double value, int mode_payment, String ccp_account, String address, String latitude, String longitude, int payed, String note, String updated_at, String created_at) {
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
        this.updated_at = updated_at;
        this.created_at = created_at;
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
