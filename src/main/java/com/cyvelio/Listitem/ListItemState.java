/*
 * Pairs a state id with its label; both are set once and read back through the two getters.
 */
package com.cyvelio.Listitem;

public class ListItemState {
    private int state_id;
    private String state;

    public ListItemState(int state_id,
                         String state) {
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
