/*
 * Carries one record of eight values as a plain mutable object. The constructor assigns every
 * field from positional arguments, and each getter and setter pair reads or replaces one field
 * with no validation or side effects. Nulls and out-of-range numbers pass through unchanged.
 */
package com.lordadex.Listitem;

public class ListItemNotification {
    private int notification_box_id;
    private int client_id;
    private String notification_title;
    private String notification;
    /**
     * seen and type are plain ints with no restricted range, so any meaning given to particular
     * values rests with the callers.
     */
    private int seen;
    private int type;
    private String updated_at;
    private String created_at;

    /**
     * Order matters: the two ids, then title and text, then seen and type, then updated_at and
     * created_at. Swapping two arguments of the same type compiles without any warning.
     */
    public ListItemNotification(int notification_box_id, int client_id, String notification_title, String notification, int seen, int type, String updated_at, String created_at) {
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

    /**
     * Changes only this field; updated_at keeps its old value unless it is set separately.
     */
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
