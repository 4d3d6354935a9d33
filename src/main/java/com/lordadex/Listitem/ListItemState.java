package com.lordadex.Listitem;

/**
 * Holder for one order-state filter chip; state_id 0 stands for all orders.
 */
public class ListItemState {
    private int state_id;
    private String state;

    public ListItemState(int state_id, String state) {
        this.state_id = state_id;
        this.state = state;
    }

    public int getState_id() {
        return state_id;
    }

    public String getState() {
        return state;
    }
}
