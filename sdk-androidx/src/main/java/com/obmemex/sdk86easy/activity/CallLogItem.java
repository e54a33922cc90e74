/*
 * One row of the call log screen: the number, what to show for it (a contact's name or the number),
 * its region, the call type ("incall", "outcall", "misscall"), when the call started and how long
 * it lasted.
 */
package com.obmemex.sdk86easy.activity;

import java.util.Date;

public class CallLogItem {
    private final String number, numberOrName, numberRegion, type, duration;
    private final Date date;

    public CallLogItem(String number, String numberOrName, String numberRegion, String type, Date date, String duration) {
        this.number = number;
        this.numberOrName = numberOrName;
        this.numberRegion = numberRegion;
        this.type = type;
        this.date = date;
        this.duration = duration;
    }

    public String getNumber() {
        return number;
    }

    public String getNumberOrName() {
        return numberOrName;
    }

    public String getNumberRegion() {
        return numberRegion;
    }

    public String getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }
}
