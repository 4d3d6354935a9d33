/*
 * Plain data holder for one tracking event of a parcel: its status date, tracking number, status,
 * reason, and the wilaya and commune ids and names. Each value is a String stored exactly as
 * passed, with no parsing or checks.
 */
package com.lordadex;

public class ListItemParcelTracking {

    /**
     * The ids are held as strings, not numbers, so compare them with equals rather than
     * numerically.
     */
    private  String date_status,tracking,status,reason;
    private  String wilaya_id,commune_id,wilaya_name,commune_name;

    /**
     * Stores each argument in the field of the same name; null arguments are kept and later
     * returned by the getters.
     */
    public ListItemParcelTracking(String date_status, String tracking, String status, String reason, String wilaya_id, String commune_id, String wilaya_name, String commune_name) {
        this.date_status = date_status;
        this.tracking = tracking;
        this.status = status;
        this.reason = reason;
        this.wilaya_id = wilaya_id;
        this.commune_id = commune_id;
        this.wilaya_name = wilaya_name;
        this.commune_name = commune_name;
    }

    public String getDate_status() {
        return date_status;
    }

    public void setDate_status(String date_status) {
        this.date_status = date_status;
    }

    public String getTracking() {
        return tracking;
    }

    public void setTracking(String tracking) {
        this.tracking = tracking;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getWilaya_id() {
        return wilaya_id;
    }

    public void setWilaya_id(String wilaya_id) {
        this.wilaya_id = wilaya_id;
    }

    public String getCommune_id() {
        return commune_id;
    }

    public void setCommune_id(String commune_id) {
        this.commune_id = commune_id;
    }

    public String getWilaya_name() {
        return wilaya_name;
    }

    public void setWilaya_name(String wilaya_name) {
        this.wilaya_name = wilaya_name;
    }

    public String getCommune_name() {
        return commune_name;
    }

    public void setCommune_name(String commune_name) {
        this.commune_name = commune_name;
    }
}
