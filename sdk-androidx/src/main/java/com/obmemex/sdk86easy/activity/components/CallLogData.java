/*
 * A Realm model for one call-log row, holding the number, its region, the call type, when the call
 * happened and a duration string. setCallLogData fills all five fields through the realmSet$
 * accessors. The realmGet$/realmSet$ pairs implement CallLogDataRealmProxyInterface by reading and
 * writing the public fields directly.
 */
package com.obmemex.sdk86easy.activity.components;

import io.realm.CallLogDataRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class CallLogData extends RealmObject implements CallLogDataRealmProxyInterface {
    public String number;
    public String numberRegion;
    public String type;	// "misscall", "incall", "outcall"
    public Date date;
    public String duration; //   "00:00:00"

    public CallLogData(){
        // Only an instance that is a RealmObjectProxy gets its Realm object context injected; a
        // plain new CallLogData skips this step.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Writes go through the accessors, not the fields, so a subclass that overrides them receives
     * every value.
     */
    public void setCallLogData(String number, String numberRegion, String type, Date date, String duration){
        realmSet$number(number);
        realmSet$numberRegion(numberRegion);
        realmSet$type(type);
        realmSet$date(date);
        realmSet$duration(duration);
    }

    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public String realmGet$duration() {
        return duration;
    }

    @Override
    public String realmGet$number() {
        return number;
    }

    @Override
    public String realmGet$numberRegion() {
        return numberRegion;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public void realmSet$duration(String duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$number(String number) {
        this.number = number;
    }

    @Override
    public void realmSet$numberRegion(String numberRegion) {
        this.numberRegion = numberRegion;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
