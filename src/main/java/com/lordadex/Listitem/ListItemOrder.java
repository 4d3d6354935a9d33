/*
 * Carries one record of twenty-three values as a plain mutable object. The constructor assigns
 * every field from positional arguments, and each getter and setter pair reads or replaces a
 * single field with no checks or derived values. Nothing here links total, price_total,
 * delivery_cost and client_commission or keeps them consistent, and they use three types:
 * primitive double, String and boxed Double. Timestamps and tracking_number are plain text that is
 * never parsed.
 */
package com.lordadex.Listitem;

public class ListItemOrder {
    private int command_id;
    private int client_id;
    /**
     * active and state are plain ints with no restricted range, so any meaning given to particular
     * values rests with the callers.
     */
    private int active;
    private int state;
    private double client_commission;
    private String total;
    private String message;
    private String comment;

    private String client_name;
    /**
     * As an int this holds values only up to 2147483647 and cannot keep a leading zero.
     * client_mobile_2, a String, keeps its characters exactly as given.
     */
    private int client_mobile;
    private double delivery_cost;
    private String client_address;
    private String client_mobile_2;
    private String code_wilaya;
    private String client_wilaya;
    private String client_commune;
    /**
     * latitude and longitude are primitives, so they are never null and accept any double,
     * including values outside the usual coordinate ranges.
     */
    private double latitude;
    private double longitude;
    private String sended_at;
    /**
     * Unlike the other numeric fields this one is boxed, so it may hold null. Assigning
     * getPrice_total() to a double unboxes it and throws NullPointerException when it is null.
     */
    private Double price_total;
    private String updated_at;
    private String created_at;
    private String tracking_number;

    /**
     * Takes twenty-three positional parameters with runs of the same type, such as the four
     * leading ints and the five Strings from client_address to client_commune. Swapping two
     * neighbours still compiles, so callers must pass them strictly in field order.
     */
    public ListItemOrder(int command_id, int client_id, int active, int state, double client_commission, String total, String message, String comment, String client_name, int client_mobile, double delivery_cost, String client_address, String client_mobile_2, String code_wilaya, String client_wilaya, String client_commune, double latitude, double longitude, String sended_at, Double price_total, String updated_at, String created_at, String tracking_number) {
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
        this.price_total = price_total;
        this.updated_at = updated_at;
        this.created_at = created_at;
        this.tracking_number = tracking_number;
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

    /**
     * Replaces state alone; active, updated_at and every other field are left as they were.
     */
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

    /**
     * Accepts null, which later calls to getPrice_total return unchanged.
     */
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

    public String getTracking_number() {
        return tracking_number;
    }

    /**
     * This field comes last in the constructor's parameter order. Like the timestamps, it is
     * stored as text with no format check.
     */
    public void setTracking_number(String tracking_number) {
        this.tracking_number = tracking_number;
    }
}
