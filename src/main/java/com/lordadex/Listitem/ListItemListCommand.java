/*
 * An immutable record of one row. All nineteen values are fixed by the constructor, which takes
 * them by position. Only eight have getters: the cart row id, product id, name, reference, image,
 * quantity, total price and sub_commission. The other values are stored but cannot be read from
 * outside.
 */
package com.lordadex.Listitem;

/**
 * Holder for one product row of a cart or of a sent order.
 */
public class ListItemListCommand {
    private int cart_id;
    private int command_id;
    private int client_id;
    private int product_id;
    private int family_id;
    /**
     * marker_id is held as a String here.
     */
    private String marker_id;
    private String name;
    private String reference;
    private String marker;
    private String family;
    private String detail;
    /**
     * The unit price stays a String as it was received, while price_total and sub_commission are
     * numeric.
     */
    private String price;
    private String image;
    private String state_stock;
    private int quantity;
    /**
     * price_total is a boxed Double, unlike sub_commission, so it can be null. getPrice_total
     * returns it as is, and unboxing a null value would throw.
     */
    private Double price_total;
    private String updated_at;
    private String created_at;
    private double sub_commission;

    /**
     * Many neighbouring parameters share a type (several ints, then several Strings), so swapped
     * arguments still compile.
     */
    public ListItemListCommand(int cart_id, int command_id, int client_id, int product_id, int family_id, String marker_id, String name, String reference, String marker, String family, String detail, String price, String image, String state_stock, int quantity, Double price_total, String updated_at, String created_at, double sub_commission) {
        this.cart_id = cart_id;
        this.command_id = command_id;
        this.client_id = client_id;
        this.product_id = product_id;
        this.family_id = family_id;
        this.marker_id = marker_id;
        this.name = name;
        this.reference = reference;
        this.marker = marker;
        this.family = family;
        this.detail = detail;
        this.price = price;
        this.image = image;
        this.state_stock = state_stock;
        this.quantity = quantity;
        this.price_total = price_total;
        this.updated_at = updated_at;
        this.created_at = created_at;
        this.sub_commission = sub_commission;
    }

    public int getCart_id() {
        return cart_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getName() {
        return name;
    }

    public String getReference() {
        return reference;
    }

    public String getImage() {
        return image;
    }

    public int getQuantity() {
        return quantity;
    }

    public Double getPrice_total() {
        return price_total;
    }

    public double getSub_commission() {
        return sub_commission;
    }
}
