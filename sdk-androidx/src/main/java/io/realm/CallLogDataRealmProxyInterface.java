/*
 * Accessor pairs for a Realm CallLogData record, read with realmGet$ and written with realmSet$:
 * number, numberRegion, type and duration as strings, and date as a Date.
 */
package io.realm;

import java.util.Date;

public interface CallLogDataRealmProxyInterface {
    public String realmGet$number();
    public void realmSet$number(String value);
    public String realmGet$numberRegion();
    public void realmSet$numberRegion(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
    public String realmGet$duration();
    public void realmSet$duration(String value);
}
