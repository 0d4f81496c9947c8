/*
 * Event carrying one flag, userLogOut, which stays false when the no-argument constructor is used.
 */
package com.selrivio.seller.entity.event;

public class EventLogOut {

    public boolean userLogOut = false;

    public EventLogOut() {
    }

    public EventLogOut(boolean userLogOut) {
        this.userLogOut = userLogOut;
    }
}
