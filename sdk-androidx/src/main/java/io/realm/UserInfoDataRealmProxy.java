/*
 * Maps a UserInfoData object onto one row of a Realm table with seventeen nullable string columns,
 * one per field. UserInfoDataColumnInfo resolves each column's index once from the schema. Every
 * realmGet$ and realmSet$ accessor then reads or writes the current row through proxyState, which
 * realm$injectObjectContext must fill before any other instance member is used. The static methods
 * describe the expected schema, build managed objects from JSON, copy or bulk-insert unmanaged
 * objects into a Realm, and produce detached unmanaged copies. equals and hashCode identify an
 * instance by its Realm path, table name and row index, not by its field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.obmemex.sdk86easy.API.UserInfo.UserInfoData;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending UserInfoData lets a managed instance stand wherever the plain model is expected, while
 * the overriding accessors send field access to the database row instead of Java fields. The
 * static helpers below also cast plain UserInfoData instances to UserInfoDataRealmProxyInterface.
 * Both kinds are therefore read and written through the same realmGet$ and realmSet$ names.
 */
public class UserInfoDataRealmProxy extends UserInfoData
        implements RealmObjectProxy, UserInfoDataRealmProxyInterface {

    /**
     * Caches the numeric column index of every property so that accessors never look a column up
     * by name. One instance is built per schema through createColumnInfo, and copy(boolean)
     * produces duplicates that carry the same indices with a different mutability.
     */
    static final class UserInfoDataColumnInfo extends ColumnInfo {
        /**
         * Each of these fields holds the index that addColumnDetails returned for the property
         * whose name is the field name without the Index suffix. A new column needs a field here,
         * a line in both the schema constructor and copy, and matching entries in
         * createExpectedObjectSchemaInfo and FIELD_NAMES, or the lists drift apart.
         */
        long sbcIPIndex;
        long sbcPortIndex;
        long tunnelIPIndex;
        long tunnelIP1Index;
        long tunnelIP2Index;
        long tunnelPortIndex;
        long tunnelPort1Index;
        long tunnelPort2Index;
        long echoServerIPIndex;
        long echoServerPortIndex;
        long sipDomainIndex;
        long sipAuthenUserIndex;
        long sipPasswordIndex;
        long bwPasswordIndex;
        long creditDurationIndex;
        long creditStartupDurationIndex;
        long userNameIndex;

        /**
         * Resolves every index from the "UserInfoData" object schema in the same order as
         * FIELD_NAMES. The 17 passed to super matches the seventeen addColumnDetails calls that
         * follow, so adding or removing a column means changing both.
         */
        UserInfoDataColumnInfo(OsSchemaInfo schemaInfo) {
            super(17);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("UserInfoData");
            this.sbcIPIndex = addColumnDetails("sbcIP", objectSchemaInfo);
            this.sbcPortIndex = addColumnDetails("sbcPort", objectSchemaInfo);
            this.tunnelIPIndex = addColumnDetails("tunnelIP", objectSchemaInfo);
            this.tunnelIP1Index = addColumnDetails("tunnelIP1", objectSchemaInfo);
            this.tunnelIP2Index = addColumnDetails("tunnelIP2", objectSchemaInfo);
            this.tunnelPortIndex = addColumnDetails("tunnelPort", objectSchemaInfo);
            this.tunnelPort1Index = addColumnDetails("tunnelPort1", objectSchemaInfo);
            this.tunnelPort2Index = addColumnDetails("tunnelPort2", objectSchemaInfo);
            this.echoServerIPIndex = addColumnDetails("echoServerIP", objectSchemaInfo);
            this.echoServerPortIndex = addColumnDetails("echoServerPort", objectSchemaInfo);
            this.sipDomainIndex = addColumnDetails("sipDomain", objectSchemaInfo);
            this.sipAuthenUserIndex = addColumnDetails("sipAuthenUser", objectSchemaInfo);
            this.sipPasswordIndex = addColumnDetails("sipPassword", objectSchemaInfo);
            this.bwPasswordIndex = addColumnDetails("bwPassword", objectSchemaInfo);
            this.creditDurationIndex = addColumnDetails("creditDuration", objectSchemaInfo);
            this.creditStartupDurationIndex = addColumnDetails("creditStartupDuration", objectSchemaInfo);
            this.userNameIndex = addColumnDetails("userName", objectSchemaInfo);
        }

        /**
         * The superclass records the mutability flag, and copy(src, this) then transfers the
         * seventeen indices. Without that call every index field would keep Java's default of 0,
         * and all accessors would hit the same first column.
         */
        UserInfoDataColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new UserInfoDataColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final UserInfoDataColumnInfo src = (UserInfoDataColumnInfo) rawSrc;
            final UserInfoDataColumnInfo dst = (UserInfoDataColumnInfo) rawDst;
            dst.sbcIPIndex = src.sbcIPIndex;
            dst.sbcPortIndex = src.sbcPortIndex;
            dst.tunnelIPIndex = src.tunnelIPIndex;
            dst.tunnelIP1Index = src.tunnelIP1Index;
            dst.tunnelIP2Index = src.tunnelIP2Index;
            dst.tunnelPortIndex = src.tunnelPortIndex;
            dst.tunnelPort1Index = src.tunnelPort1Index;
            dst.tunnelPort2Index = src.tunnelPort2Index;
            dst.echoServerIPIndex = src.echoServerIPIndex;
            dst.echoServerPortIndex = src.echoServerPortIndex;
            dst.sipDomainIndex = src.sipDomainIndex;
            dst.sipAuthenUserIndex = src.sipAuthenUserIndex;
            dst.sipPasswordIndex = src.sipPasswordIndex;
            dst.bwPasswordIndex = src.bwPasswordIndex;
            dst.creditDurationIndex = src.creditDurationIndex;
            dst.creditStartupDurationIndex = src.creditStartupDurationIndex;
            dst.userNameIndex = src.userNameIndex;
        }
    }

    /**
     * Built once when the class is initialised, because it is declared before the static block,
     * and handed out unchanged by getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    /**
     * Column indices for the Realm this instance belongs to. realm$injectObjectContext takes them
     * from the object context, and every accessor reads them.
     */
    private UserInfoDataColumnInfo columnInfo;
    /**
     * Ties the proxy to its Realm and row, and records whether construction is still in progress.
     * It stays null until realm$injectObjectContext runs, so an accessor, equals or hashCode
     * called before then throws NullPointerException.
     */
    private ProxyState<UserInfoData> proxyState;
    /**
     * Property names in column order, wrapped as unmodifiable so that callers of getFieldNames
     * cannot change the shared list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        // Filled in the same order in which the column-info constructor and
        // createExpectedObjectSchemaInfo register the columns; keep all three aligned when adding
        // a property.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("sbcIP");
        fieldNames.add("sbcPort");
        fieldNames.add("tunnelIP");
        fieldNames.add("tunnelIP1");
        fieldNames.add("tunnelIP2");
        fieldNames.add("tunnelPort");
        fieldNames.add("tunnelPort1");
        fieldNames.add("tunnelPort2");
        fieldNames.add("echoServerIP");
        fieldNames.add("echoServerPort");
        fieldNames.add("sipDomain");
        fieldNames.add("sipAuthenUser");
        fieldNames.add("sipPassword");
        fieldNames.add("bwPassword");
        fieldNames.add("creditDuration");
        fieldNames.add("creditStartupDuration");
        fieldNames.add("userName");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The body dereferences proxyState, so it relies on realm$injectObjectContext having set it
     * already; that method is the only code in this class that assigns the field. Marking
     * construction finished closes the window in which setters write values flagged as defaults,
     * or drop them.
     */
    UserInfoDataRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (UserInfoDataColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<UserInfoData>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Runs checkIfValid on the owning Realm before reading the sbcIP column of the bound row; a
     * null column comes back as null.
     */
    @SuppressWarnings("cast")
    public String realmGet$sbcIP() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.sbcIPIndex);
    }

    /**
     * Writes in two phases. While the proxy is under construction, the value goes straight to the
     * table, and the trailing true flags it as a default value; no validity check runs then. After
     * construction, checkIfValid runs first and the value goes through the row. In both phases
     * null becomes setNull rather than setString, because the column is nullable.
     */
    public void realmSet$sbcIP(String value) {
        if (proxyState.isUnderConstruction()) {
            // Returning here discards the value. When the context did not accept default values,
            // writes made during construction leave the row exactly as it was created.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // The default-flagged writes exist on Table and not on Row, so the row supplies both
            // its table and its own index.
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.sbcIPIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.sbcIPIndex, row.getIndex(), value, true);
            }
            return;
        }

        // Reached only after construction has finished, so the Realm's validity is checked before
        // any write.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.sbcIPIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.sbcIPIndex, value);
        }
    }

    /**
     * Reads the sbcPort column after the validity check; null is returned as null.
     */
    @SuppressWarnings("cast")
    public String realmGet$sbcPort() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.sbcPortIndex);
    }

    /**
     * Same two-phase write as realmSet$sbcIP, for the sbcPort column. It is dropped during
     * construction when defaults are not accepted.
     */
    public void realmSet$sbcPort(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.sbcPortIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.sbcPortIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.sbcPortIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.sbcPortIndex, value);
        }
    }

    /**
     * Reads the tunnelIP column of the bound row after checkIfValid.
     */
    @SuppressWarnings("cast")
    public String realmGet$tunnelIP() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.tunnelIPIndex);
    }

    /**
     * Same two-phase write for tunnelIP: during construction it is default-flagged on the table or
     * dropped, afterwards it is checked and written through the row.
     */
    public void realmSet$tunnelIP(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.tunnelIPIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.tunnelIPIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.tunnelIPIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.tunnelIPIndex, value);
        }
    }

    /**
     * Reads the tunnelIP1 column after checkIfValid; an unset column yields null.
     */
    @SuppressWarnings("cast")
    public String realmGet$tunnelIP1() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.tunnelIP1Index);
    }

    /**
     * Same two-phase write for tunnelIP1. A null argument stores null in either phase.
     */
    public void realmSet$tunnelIP1(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.tunnelIP1Index, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.tunnelIP1Index, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.tunnelIP1Index);
        } else {
            proxyState.getRow$realm().setString(columnInfo.tunnelIP1Index, value);
        }
    }

    /**
     * Reads the tunnelIP2 column after checkIfValid.
     */
    @SuppressWarnings("cast")
    public String realmGet$tunnelIP2() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.tunnelIP2Index);
    }

    /**
     * Same two-phase write for tunnelIP2. No validity check runs while the proxy is still under
     * construction.
     */
    public void realmSet$tunnelIP2(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.tunnelIP2Index, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.tunnelIP2Index, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.tunnelIP2Index);
        } else {
            proxyState.getRow$realm().setString(columnInfo.tunnelIP2Index, value);
        }
    }

    /**
     * Reads the tunnelPort column as a string after checkIfValid; the value is stored as text, so
     * no numeric conversion happens here.
     */
    @SuppressWarnings("cast")
    public String realmGet$tunnelPort() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.tunnelPortIndex);
    }

    /**
     * Same two-phase write for tunnelPort. The value is stored as given, with no parsing or range
     * check.
     */
    public void realmSet$tunnelPort(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.tunnelPortIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.tunnelPortIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.tunnelPortIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.tunnelPortIndex, value);
        }
    }

    /**
     * Reads the tunnelPort1 column after checkIfValid.
     */
    @SuppressWarnings("cast")
    public String realmGet$tunnelPort1() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.tunnelPort1Index);
    }

    /**
     * Same two-phase write for tunnelPort1, dropped during construction when defaults are not
     * accepted.
     */
    public void realmSet$tunnelPort1(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.tunnelPort1Index, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.tunnelPort1Index, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.tunnelPort1Index);
        } else {
            proxyState.getRow$realm().setString(columnInfo.tunnelPort1Index, value);
        }
    }

    /**
     * Reads the tunnelPort2 column after checkIfValid.
     */
    @SuppressWarnings("cast")
    public String realmGet$tunnelPort2() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.tunnelPort2Index);
    }

    /**
     * Same two-phase write for tunnelPort2. Null becomes setNull in both phases.
     */
    public void realmSet$tunnelPort2(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.tunnelPort2Index, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.tunnelPort2Index, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.tunnelPort2Index);
        } else {
            proxyState.getRow$realm().setString(columnInfo.tunnelPort2Index, value);
        }
    }

    /**
     * Reads the echoServerIP column after checkIfValid.
     */
    @SuppressWarnings("cast")
    public String realmGet$echoServerIP() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.echoServerIPIndex);
    }

    /**
     * Same two-phase write for echoServerIP: default-flagged on the table during construction,
     * checked and written through the row afterwards.
     */
    public void realmSet$echoServerIP(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.echoServerIPIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.echoServerIPIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.echoServerIPIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.echoServerIPIndex, value);
        }
    }

    /**
     * Reads the echoServerPort column as text after checkIfValid.
     */
    @SuppressWarnings("cast")
    public String realmGet$echoServerPort() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.echoServerPortIndex);
    }

    /**
     * Same two-phase write for echoServerPort, stored as given without parsing.
     */
    public void realmSet$echoServerPort(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.echoServerPortIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.echoServerPortIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.echoServerPortIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.echoServerPortIndex, value);
        }
    }

    /**
     * Reads the sipDomain column after checkIfValid.
     */
    @SuppressWarnings("cast")
    public String realmGet$sipDomain() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.sipDomainIndex);
    }

    /**
     * Same two-phase write for sipDomain. It is ignored during construction when the context did
     * not accept defaults.
     */
    public void realmSet$sipDomain(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.sipDomainIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.sipDomainIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.sipDomainIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.sipDomainIndex, value);
        }
    }

    /**
     * Reads the sipAuthenUser column after checkIfValid.
     */
    @SuppressWarnings("cast")
    public String realmGet$sipAuthenUser() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.sipAuthenUserIndex);
    }

    /**
     * Same two-phase write for sipAuthenUser. Null stores null.
     */
    public void realmSet$sipAuthenUser(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.sipAuthenUserIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.sipAuthenUserIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.sipAuthenUserIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.sipAuthenUserIndex, value);
        }
    }

    /**
     * Reads the sipPassword column after checkIfValid; the stored string is returned as is.
     */
    @SuppressWarnings("cast")
    public String realmGet$sipPassword() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.sipPasswordIndex);
    }

    /**
     * Same two-phase write for sipPassword. The string is stored exactly as passed.
     */
    public void realmSet$sipPassword(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.sipPasswordIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.sipPasswordIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.sipPasswordIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.sipPasswordIndex, value);
        }
    }

    /**
     * Reads the bwPassword column after checkIfValid.
     */
    @SuppressWarnings("cast")
    public String realmGet$bwPassword() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.bwPasswordIndex);
    }

    /**
     * Same two-phase write for bwPassword, with no validity check while construction is still in
     * progress.
     */
    public void realmSet$bwPassword(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.bwPasswordIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.bwPasswordIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.bwPasswordIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.bwPasswordIndex, value);
        }
    }

    /**
     * Reads the creditDuration column after checkIfValid. It is kept as text, so callers do any
     * numeric parsing themselves.
     */
    @SuppressWarnings("cast")
    public String realmGet$creditDuration() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.creditDurationIndex);
    }

    /**
     * Same two-phase write for creditDuration. No format check is made on the string.
     */
    public void realmSet$creditDuration(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.creditDurationIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.creditDurationIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.creditDurationIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.creditDurationIndex, value);
        }
    }

    /**
     * Reads the creditStartupDuration column after checkIfValid.
     */
    @SuppressWarnings("cast")
    public String realmGet$creditStartupDuration() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.creditStartupDurationIndex);
    }

    /**
     * Same two-phase write for creditStartupDuration, dropped during construction when defaults
     * are not accepted.
     */
    public void realmSet$creditStartupDuration(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.creditStartupDurationIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.creditStartupDurationIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.creditStartupDurationIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.creditStartupDurationIndex, value);
        }
    }

    /**
     * Reads the userName column after checkIfValid.
     */
    @SuppressWarnings("cast")
    public String realmGet$userName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.userNameIndex);
    }

    /**
     * Same two-phase write for userName. Null becomes setNull in both phases.
     */
    public void realmSet$userName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.userNameIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.userNameIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.userNameIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.userNameIndex, value);
        }
    }

    /**
     * Describes the table this class expects: the 17 matches the persisted properties added below,
     * and 0 means no other kind of property is added. Every property is a STRING with all three
     * flags false, so no column is a primary key, indexed or required. This matches the setters
     * accepting null and the copy and insert paths always creating new rows.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("UserInfoData", 17, 0);
        builder.addPersistedProperty("sbcIP", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("sbcPort", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("tunnelIP", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("tunnelIP1", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("tunnelIP2", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("tunnelPort", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("tunnelPort1", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("tunnelPort2", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("echoServerIP", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("echoServerPort", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("sipDomain", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("sipAuthenUser", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("sipPassword", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("bwPassword", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("creditDuration", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("creditStartupDuration", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("userName", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    /**
     * Returns the single instance built during class initialisation; callers share it.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds a fresh set of column indices from the given schema; the result is what
     * realm$injectObjectContext later finds in the object context.
     */
    public static UserInfoDataColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new UserInfoDataColumnInfo(schemaInfo);
    }

    /**
     * Must equal the name used for the object schema and in the column-info constructor, since
     * both look the table up by this string.
     */
    public static String getSimpleClassName() {
        return "UserInfoData";
    }

    /**
     * Returns the shared unmodifiable list, so any attempt to add or remove names throws
     * UnsupportedOperationException.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates a new managed row first, then applies only the keys present in json. A missing key
     * leaves its column as created, an explicit JSON null stores null, and any other value is read
     * with getString. For example, {"sbcIP":"a","tunnelIP":null} sets sbcIP to "a" and tunnelIP to
     * null, and leaves the other fifteen columns untouched. A malformed value surfaces as
     * JSONException from getString.
     */
    @SuppressWarnings("cast")
    public static UserInfoData createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {
        // No field is excluded, so every column written below takes effect on the new object.
        final List<String> excludeFields = Collections.<String> emptyList();
        // Passes true and the empty exclusion list when the object is created; the returned object
        // is already managed, so the setters below write straight to its row.
        UserInfoData obj = realm.createObjectInternal(UserInfoData.class, true, excludeFields);
        final UserInfoDataRealmProxyInterface objProxy = (UserInfoDataRealmProxyInterface) obj;
        // has is tested before isNull because isNull is also true for an absent key; checking has
        // first stops missing keys from overwriting the column with null.
        if (json.has("sbcIP")) {
            if (json.isNull("sbcIP")) {
                objProxy.realmSet$sbcIP(null);
            } else {
                objProxy.realmSet$sbcIP((String) json.getString("sbcIP"));
            }
        }
        // Same has-then-isNull handling for sbcPort.
        if (json.has("sbcPort")) {
            if (json.isNull("sbcPort")) {
                objProxy.realmSet$sbcPort(null);
            } else {
                objProxy.realmSet$sbcPort((String) json.getString("sbcPort"));
            }
        }
        // Same handling for tunnelIP: an absent key is skipped and a JSON null stores null.
        if (json.has("tunnelIP")) {
            if (json.isNull("tunnelIP")) {
                objProxy.realmSet$tunnelIP(null);
            } else {
                objProxy.realmSet$tunnelIP((String) json.getString("tunnelIP"));
            }
        }
        // Same handling for tunnelIP1.
        if (json.has("tunnelIP1")) {
            if (json.isNull("tunnelIP1")) {
                objProxy.realmSet$tunnelIP1(null);
            } else {
                objProxy.realmSet$tunnelIP1((String) json.getString("tunnelIP1"));
            }
        }
        // Same handling for tunnelIP2.
        if (json.has("tunnelIP2")) {
            if (json.isNull("tunnelIP2")) {
                objProxy.realmSet$tunnelIP2(null);
            } else {
                objProxy.realmSet$tunnelIP2((String) json.getString("tunnelIP2"));
            }
        }
        // Same handling for tunnelPort; the value is stored as the string getString returns.
        if (json.has("tunnelPort")) {
            if (json.isNull("tunnelPort")) {
                objProxy.realmSet$tunnelPort(null);
            } else {
                objProxy.realmSet$tunnelPort((String) json.getString("tunnelPort"));
            }
        }
        // Same handling for tunnelPort1.
        if (json.has("tunnelPort1")) {
            if (json.isNull("tunnelPort1")) {
                objProxy.realmSet$tunnelPort1(null);
            } else {
                objProxy.realmSet$tunnelPort1((String) json.getString("tunnelPort1"));
            }
        }
        // Same handling for tunnelPort2.
        if (json.has("tunnelPort2")) {
            if (json.isNull("tunnelPort2")) {
                objProxy.realmSet$tunnelPort2(null);
            } else {
                objProxy.realmSet$tunnelPort2((String) json.getString("tunnelPort2"));
            }
        }
        // Same handling for echoServerIP.
        if (json.has("echoServerIP")) {
            if (json.isNull("echoServerIP")) {
                objProxy.realmSet$echoServerIP(null);
            } else {
                objProxy.realmSet$echoServerIP((String) json.getString("echoServerIP"));
            }
        }
        // Same handling for echoServerPort.
        if (json.has("echoServerPort")) {
            if (json.isNull("echoServerPort")) {
                objProxy.realmSet$echoServerPort(null);
            } else {
                objProxy.realmSet$echoServerPort((String) json.getString("echoServerPort"));
            }
        }
        // Same handling for sipDomain.
        if (json.has("sipDomain")) {
            if (json.isNull("sipDomain")) {
                objProxy.realmSet$sipDomain(null);
            } else {
                objProxy.realmSet$sipDomain((String) json.getString("sipDomain"));
            }
        }
        // Same handling for sipAuthenUser.
        if (json.has("sipAuthenUser")) {
            if (json.isNull("sipAuthenUser")) {
                objProxy.realmSet$sipAuthenUser(null);
            } else {
                objProxy.realmSet$sipAuthenUser((String) json.getString("sipAuthenUser"));
            }
        }
        // Same handling for sipPassword.
        if (json.has("sipPassword")) {
            if (json.isNull("sipPassword")) {
                objProxy.realmSet$sipPassword(null);
            } else {
                objProxy.realmSet$sipPassword((String) json.getString("sipPassword"));
            }
        }
        // Same handling for bwPassword.
        if (json.has("bwPassword")) {
            if (json.isNull("bwPassword")) {
                objProxy.realmSet$bwPassword(null);
            } else {
                objProxy.realmSet$bwPassword((String) json.getString("bwPassword"));
            }
        }
        // Same handling for creditDuration.
        if (json.has("creditDuration")) {
            if (json.isNull("creditDuration")) {
                objProxy.realmSet$creditDuration(null);
            } else {
                objProxy.realmSet$creditDuration((String) json.getString("creditDuration"));
            }
        }
        // Same handling for creditStartupDuration.
        if (json.has("creditStartupDuration")) {
            if (json.isNull("creditStartupDuration")) {
                objProxy.realmSet$creditStartupDuration(null);
            } else {
                objProxy.realmSet$creditStartupDuration((String) json.getString("creditStartupDuration"));
            }
        }
        // Same handling for userName, the last column; keys not named in this method are never
        // read.
        if (json.has("userName")) {
            if (json.isNull("userName")) {
                objProxy.realmSet$userName(null);
            } else {
                objProxy.realmSet$userName((String) json.getString("userName"));
            }
        }
        // The returned object is the managed instance created at the start, not a detached copy.
        return obj;
    }

    /**
     * Reads one JSON object from the stream into an unmanaged UserInfoData, and copyToRealm then
     * stores it and returns the managed result. Names are matched case-sensitively with equals. If
     * a name appears twice, the later value wins, because each occurrence calls the setter again:
     * {"userName":"a","userName":"b"} stores "b". Fields absent from the stream keep the values a
     * new UserInfoData starts with.
     */
    @SuppressWarnings("cast")
    public static UserInfoData createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        UserInfoData obj = new UserInfoData();
        final UserInfoDataRealmProxyInterface objProxy = (UserInfoDataRealmProxyInterface) obj;
        // The stream must be positioned at the start of an object; otherwise beginObject throws
        // and nothing is stored.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("sbcIP")) {
                // peek decides before anything is consumed. A NULL token must still be consumed
                // with skipValue, or the next nextName call would meet the pending null instead of
                // a name and fail.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$sbcIP((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$sbcIP(null);
                }
            } else if (name.equals("sbcPort")) {
                // Same null-aware read for sbcPort.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$sbcPort((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$sbcPort(null);
                }
            } else if (name.equals("tunnelIP")) {
                // Same null-aware read for tunnelIP.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$tunnelIP((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$tunnelIP(null);
                }
            } else if (name.equals("tunnelIP1")) {
                // Same null-aware read for tunnelIP1.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$tunnelIP1((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$tunnelIP1(null);
                }
            } else if (name.equals("tunnelIP2")) {
                // Same null-aware read for tunnelIP2.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$tunnelIP2((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$tunnelIP2(null);
                }
            } else if (name.equals("tunnelPort")) {
                // Same null-aware read for tunnelPort.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$tunnelPort((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$tunnelPort(null);
                }
            } else if (name.equals("tunnelPort1")) {
                // Same null-aware read for tunnelPort1.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$tunnelPort1((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$tunnelPort1(null);
                }
            } else if (name.equals("tunnelPort2")) {
                // Same null-aware read for tunnelPort2.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$tunnelPort2((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$tunnelPort2(null);
                }
            } else if (name.equals("echoServerIP")) {
                // Same null-aware read for echoServerIP.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$echoServerIP((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$echoServerIP(null);
                }
            } else if (name.equals("echoServerPort")) {
                // Same null-aware read for echoServerPort.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$echoServerPort((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$echoServerPort(null);
                }
            } else if (name.equals("sipDomain")) {
                // Same null-aware read for sipDomain.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$sipDomain((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$sipDomain(null);
                }
            } else if (name.equals("sipAuthenUser")) {
                // Same null-aware read for sipAuthenUser.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$sipAuthenUser((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$sipAuthenUser(null);
                }
            } else if (name.equals("sipPassword")) {
                // Same null-aware read for sipPassword.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$sipPassword((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$sipPassword(null);
                }
            } else if (name.equals("bwPassword")) {
                // Same null-aware read for bwPassword.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$bwPassword((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$bwPassword(null);
                }
            } else if (name.equals("creditDuration")) {
                // Same null-aware read for creditDuration.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$creditDuration((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$creditDuration(null);
                }
            } else if (name.equals("creditStartupDuration")) {
                // Same null-aware read for creditStartupDuration.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$creditStartupDuration((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$creditStartupDuration(null);
                }
            } else if (name.equals("userName")) {
                // Same null-aware read for userName.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$userName((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$userName(null);
                }
            } else {
                // An unrecognised key has its whole value consumed, including any nested object or
                // array, so the loop stays aligned on the next name.
                reader.skipValue();
            }
        }
        // Consumes the closing brace; anything after this object in the stream is left for the
        // caller.
        reader.endObject();
        // Only here does the parsed data enter the Realm; if parsing throws earlier, nothing is
        // stored.
        return realm.copyToRealm(obj);
    }

    /**
     * Returns object unchanged when it is already managed by a Realm with the same path. It throws
     * IllegalArgumentException when that Realm was opened on another thread, returns the earlier
     * copy when cache already holds one for object, and otherwise delegates to copy. The thread
     * test comes before the path test, so an object from the same file opened on another thread is
     * rejected rather than returned.
     */
    public static UserInfoData copyOrUpdate(Realm realm, UserInfoData object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            // A proxy whose Realm is null is not managed yet, so it falls through and is copied
            // like a plain object.
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                // Same thread and same path means the object already lives in the target, and no
                // new row is created.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // cache holds copies made earlier in the same operation, so an instance met twice maps to
        // one managed row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (UserInfoData) cachedRealmObject;
        }

        return copy(realm, object, update, cache);
    }

    /**
     * Creates an empty managed row, records it in cache before any field is read, and then copies
     * all seventeen strings. Recording first means a later lookup of the same source object
     * returns this copy instead of creating a second row. The new proxy has already finished
     * construction, so each realmSet$ call below takes the checked path and writes directly to the
     * row.
     */
    public static UserInfoData copy(Realm realm, UserInfoData newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (UserInfoData) cachedRealmObject;
        }

        // Passes false and an empty exclusion list when the object is created, unlike the true
        // used by createOrUpdateUsingJsonObject.
        UserInfoData realmObject = realm.createObjectInternal(UserInfoData.class, false, Collections.emptyList());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        UserInfoDataRealmProxyInterface realmObjectSource = (UserInfoDataRealmProxyInterface) newObject;
        UserInfoDataRealmProxyInterface realmObjectCopy = (UserInfoDataRealmProxyInterface) realmObject;

        // Values are copied one by one through the proxy interfaces; null source values become
        // null columns.
        realmObjectCopy.realmSet$sbcIP(realmObjectSource.realmGet$sbcIP());
        realmObjectCopy.realmSet$sbcPort(realmObjectSource.realmGet$sbcPort());
        realmObjectCopy.realmSet$tunnelIP(realmObjectSource.realmGet$tunnelIP());
        realmObjectCopy.realmSet$tunnelIP1(realmObjectSource.realmGet$tunnelIP1());
        realmObjectCopy.realmSet$tunnelIP2(realmObjectSource.realmGet$tunnelIP2());
        realmObjectCopy.realmSet$tunnelPort(realmObjectSource.realmGet$tunnelPort());
        realmObjectCopy.realmSet$tunnelPort1(realmObjectSource.realmGet$tunnelPort1());
        realmObjectCopy.realmSet$tunnelPort2(realmObjectSource.realmGet$tunnelPort2());
        realmObjectCopy.realmSet$echoServerIP(realmObjectSource.realmGet$echoServerIP());
        realmObjectCopy.realmSet$echoServerPort(realmObjectSource.realmGet$echoServerPort());
        realmObjectCopy.realmSet$sipDomain(realmObjectSource.realmGet$sipDomain());
        realmObjectCopy.realmSet$sipAuthenUser(realmObjectSource.realmGet$sipAuthenUser());
        realmObjectCopy.realmSet$sipPassword(realmObjectSource.realmGet$sipPassword());
        realmObjectCopy.realmSet$bwPassword(realmObjectSource.realmGet$bwPassword());
        realmObjectCopy.realmSet$creditDuration(realmObjectSource.realmGet$creditDuration());
        realmObjectCopy.realmSet$creditStartupDuration(realmObjectSource.realmGet$creditStartupDuration());
        realmObjectCopy.realmSet$userName(realmObjectSource.realmGet$userName());
        return realmObject;
    }

    /**
     * Writes object into a newly created row without building a proxy, and returns that row index.
     * If object is already managed by a Realm at the same path, its existing row index is returned
     * and cache is left untouched. Null fields are skipped, so those columns keep whatever a newly
     * created row holds. Every write passes false as the default-value flag.
     */
    public static long insert(Realm realm, UserInfoData object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        // The table, its native pointer and the column indices are looked up on every call; the
        // iterator overload fetches them once for all objects.
        Table table = realm.getTable(UserInfoData.class);
        long tableNativePtr = table.getNativePtr();
        UserInfoDataColumnInfo columnInfo = (UserInfoDataColumnInfo) realm.getSchema().getColumnInfo(UserInfoData.class);
        // The row is created before any value is read from object, so a row exists even if a later
        // getter throws.
        long rowIndex = OsObject.createRow(table);
        // Records which row object went to, so the caller can resolve the object to its row after
        // the insert.
        cache.put(object, rowIndex);
        // Reads through the proxy interface so that both plain objects and proxies from another
        // Realm file supply their values the same way.
        String realmGet$sbcIP = ((UserInfoDataRealmProxyInterface) object).realmGet$sbcIP();
        if (realmGet$sbcIP != null) {
            // nativeSetString works on the raw table pointer and row index directly, bypassing Row
            // objects and the checkIfValid calls the proxy setters make.
            Table.nativeSetString(tableNativePtr, columnInfo.sbcIPIndex, rowIndex, realmGet$sbcIP, false);
        }
        String realmGet$sbcPort = ((UserInfoDataRealmProxyInterface) object).realmGet$sbcPort();
        if (realmGet$sbcPort != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sbcPortIndex, rowIndex, realmGet$sbcPort, false);
        }
        String realmGet$tunnelIP = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelIP();
        if (realmGet$tunnelIP != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tunnelIPIndex, rowIndex, realmGet$tunnelIP, false);
        }
        String realmGet$tunnelIP1 = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelIP1();
        if (realmGet$tunnelIP1 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tunnelIP1Index, rowIndex, realmGet$tunnelIP1, false);
        }
        String realmGet$tunnelIP2 = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelIP2();
        if (realmGet$tunnelIP2 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tunnelIP2Index, rowIndex, realmGet$tunnelIP2, false);
        }
        String realmGet$tunnelPort = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelPort();
        if (realmGet$tunnelPort != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tunnelPortIndex, rowIndex, realmGet$tunnelPort, false);
        }
        String realmGet$tunnelPort1 = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelPort1();
        if (realmGet$tunnelPort1 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tunnelPort1Index, rowIndex, realmGet$tunnelPort1, false);
        }
        String realmGet$tunnelPort2 = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelPort2();
        if (realmGet$tunnelPort2 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tunnelPort2Index, rowIndex, realmGet$tunnelPort2, false);
        }
        String realmGet$echoServerIP = ((UserInfoDataRealmProxyInterface) object).realmGet$echoServerIP();
        if (realmGet$echoServerIP != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.echoServerIPIndex, rowIndex, realmGet$echoServerIP, false);
        }
        String realmGet$echoServerPort = ((UserInfoDataRealmProxyInterface) object).realmGet$echoServerPort();
        if (realmGet$echoServerPort != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.echoServerPortIndex, rowIndex, realmGet$echoServerPort, false);
        }
        String realmGet$sipDomain = ((UserInfoDataRealmProxyInterface) object).realmGet$sipDomain();
        if (realmGet$sipDomain != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sipDomainIndex, rowIndex, realmGet$sipDomain, false);
        }
        String realmGet$sipAuthenUser = ((UserInfoDataRealmProxyInterface) object).realmGet$sipAuthenUser();
        if (realmGet$sipAuthenUser != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sipAuthenUserIndex, rowIndex, realmGet$sipAuthenUser, false);
        }
        String realmGet$sipPassword = ((UserInfoDataRealmProxyInterface) object).realmGet$sipPassword();
        if (realmGet$sipPassword != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sipPasswordIndex, rowIndex, realmGet$sipPassword, false);
        }
        String realmGet$bwPassword = ((UserInfoDataRealmProxyInterface) object).realmGet$bwPassword();
        if (realmGet$bwPassword != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.bwPasswordIndex, rowIndex, realmGet$bwPassword, false);
        }
        String realmGet$creditDuration = ((UserInfoDataRealmProxyInterface) object).realmGet$creditDuration();
        if (realmGet$creditDuration != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.creditDurationIndex, rowIndex, realmGet$creditDuration, false);
        }
        String realmGet$creditStartupDuration = ((UserInfoDataRealmProxyInterface) object).realmGet$creditStartupDuration();
        if (realmGet$creditStartupDuration != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.creditStartupDurationIndex, rowIndex, realmGet$creditStartupDuration, false);
        }
        String realmGet$userName = ((UserInfoDataRealmProxyInterface) object).realmGet$userName();
        if (realmGet$userName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.userNameIndex, rowIndex, realmGet$userName, false);
        }
        return rowIndex;
    }

    /**
     * Bulk form of insert. Every element must be a UserInfoData, or the cast in the loop throws
     * ClassCastException partway through, with earlier rows already written. An element already
     * present in cache is skipped, so the same instance listed twice gets one row: [a, b, a]
     * creates two rows. An element managed by a Realm at the same path is recorded in cache with
     * its existing row index and is not rewritten.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        // Fetched once before the loop and shared by every element, unlike the single-object
        // insert.
        Table table = realm.getTable(UserInfoData.class);
        long tableNativePtr = table.getNativePtr();
        UserInfoDataColumnInfo columnInfo = (UserInfoDataColumnInfo) realm.getSchema().getColumnInfo(UserInfoData.class);
        UserInfoData object = null;
        while (objects.hasNext()) {
            object = (UserInfoData) objects.next();
            // Containment is tested on the map's keys, so the match follows the key objects'
            // equals; for proxies that means same Realm path, table and row.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy
                        && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // The existing row index is recorded, so later lookups resolve this object
                    // without inserting a duplicate.
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                // Each new element gets its own row, and its null fields are skipped exactly as in
                // the single-object insert.
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                String realmGet$sbcIP = ((UserInfoDataRealmProxyInterface) object).realmGet$sbcIP();
                if (realmGet$sbcIP != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.sbcIPIndex, rowIndex, realmGet$sbcIP, false);
                }
                String realmGet$sbcPort = ((UserInfoDataRealmProxyInterface) object).realmGet$sbcPort();
                if (realmGet$sbcPort != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.sbcPortIndex, rowIndex, realmGet$sbcPort, false);
                }
                String realmGet$tunnelIP = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelIP();
                if (realmGet$tunnelIP != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tunnelIPIndex, rowIndex, realmGet$tunnelIP, false);
                }
                String realmGet$tunnelIP1 = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelIP1();
                if (realmGet$tunnelIP1 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tunnelIP1Index, rowIndex, realmGet$tunnelIP1, false);
                }
                String realmGet$tunnelIP2 = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelIP2();
                if (realmGet$tunnelIP2 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tunnelIP2Index, rowIndex, realmGet$tunnelIP2, false);
                }
                String realmGet$tunnelPort = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelPort();
                if (realmGet$tunnelPort != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tunnelPortIndex, rowIndex, realmGet$tunnelPort, false);
                }
                String realmGet$tunnelPort1 = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelPort1();
                if (realmGet$tunnelPort1 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tunnelPort1Index, rowIndex, realmGet$tunnelPort1, false);
                }
                String realmGet$tunnelPort2 = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelPort2();
                if (realmGet$tunnelPort2 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tunnelPort2Index, rowIndex, realmGet$tunnelPort2, false);
                }
                String realmGet$echoServerIP = ((UserInfoDataRealmProxyInterface) object).realmGet$echoServerIP();
                if (realmGet$echoServerIP != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.echoServerIPIndex, rowIndex, realmGet$echoServerIP, false);
                }
                String realmGet$echoServerPort = ((UserInfoDataRealmProxyInterface) object).realmGet$echoServerPort();
                if (realmGet$echoServerPort != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.echoServerPortIndex, rowIndex, realmGet$echoServerPort, false);
                }
                String realmGet$sipDomain = ((UserInfoDataRealmProxyInterface) object).realmGet$sipDomain();
                if (realmGet$sipDomain != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.sipDomainIndex, rowIndex, realmGet$sipDomain, false);
                }
                String realmGet$sipAuthenUser = ((UserInfoDataRealmProxyInterface) object).realmGet$sipAuthenUser();
                if (realmGet$sipAuthenUser != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.sipAuthenUserIndex, rowIndex, realmGet$sipAuthenUser, false);
                }
                String realmGet$sipPassword = ((UserInfoDataRealmProxyInterface) object).realmGet$sipPassword();
                if (realmGet$sipPassword != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.sipPasswordIndex, rowIndex, realmGet$sipPassword, false);
                }
                String realmGet$bwPassword = ((UserInfoDataRealmProxyInterface) object).realmGet$bwPassword();
                if (realmGet$bwPassword != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.bwPasswordIndex, rowIndex, realmGet$bwPassword, false);
                }
                String realmGet$creditDuration = ((UserInfoDataRealmProxyInterface) object).realmGet$creditDuration();
                if (realmGet$creditDuration != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.creditDurationIndex, rowIndex, realmGet$creditDuration, false);
                }
                String realmGet$creditStartupDuration = ((UserInfoDataRealmProxyInterface) object).realmGet$creditStartupDuration();
                if (realmGet$creditStartupDuration != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.creditStartupDurationIndex, rowIndex, realmGet$creditStartupDuration, false);
                }
                String realmGet$userName = ((UserInfoDataRealmProxyInterface) object).realmGet$userName();
                if (realmGet$userName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.userNameIndex, rowIndex, realmGet$userName, false);
                }
            }
        }
    }

    /**
     * Same as the single-object insert, except that a null field is written as an explicit null
     * with nativeSetNull, so no column of the new row keeps a value left from row creation. The
     * schema has no primary key, so this always creates a new row with OsObject.createRow. An
     * object already managed by a Realm at the same path is still returned by its existing row
     * index.
     */
    public static long insertOrUpdate(Realm realm, UserInfoData object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(UserInfoData.class);
        long tableNativePtr = table.getNativePtr();
        UserInfoDataColumnInfo columnInfo = (UserInfoDataColumnInfo) realm.getSchema().getColumnInfo(UserInfoData.class);
        // A new row every time; the returned index is the one stored in cache just below.
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        String realmGet$sbcIP = ((UserInfoDataRealmProxyInterface) object).realmGet$sbcIP();
        if (realmGet$sbcIP != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sbcIPIndex, rowIndex, realmGet$sbcIP, false);
        } else {
            // Explicit null keeps the outcome independent of what a freshly created row holds;
            // this branch is the only thing that sets this method apart from insert.
            Table.nativeSetNull(tableNativePtr, columnInfo.sbcIPIndex, rowIndex, false);
        }
        String realmGet$sbcPort = ((UserInfoDataRealmProxyInterface) object).realmGet$sbcPort();
        if (realmGet$sbcPort != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sbcPortIndex, rowIndex, realmGet$sbcPort, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.sbcPortIndex, rowIndex, false);
        }
        String realmGet$tunnelIP = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelIP();
        if (realmGet$tunnelIP != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tunnelIPIndex, rowIndex, realmGet$tunnelIP, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.tunnelIPIndex, rowIndex, false);
        }
        String realmGet$tunnelIP1 = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelIP1();
        if (realmGet$tunnelIP1 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tunnelIP1Index, rowIndex, realmGet$tunnelIP1, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.tunnelIP1Index, rowIndex, false);
        }
        String realmGet$tunnelIP2 = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelIP2();
        if (realmGet$tunnelIP2 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tunnelIP2Index, rowIndex, realmGet$tunnelIP2, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.tunnelIP2Index, rowIndex, false);
        }
        String realmGet$tunnelPort = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelPort();
        if (realmGet$tunnelPort != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tunnelPortIndex, rowIndex, realmGet$tunnelPort, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.tunnelPortIndex, rowIndex, false);
        }
        String realmGet$tunnelPort1 = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelPort1();
        if (realmGet$tunnelPort1 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tunnelPort1Index, rowIndex, realmGet$tunnelPort1, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.tunnelPort1Index, rowIndex, false);
        }
        String realmGet$tunnelPort2 = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelPort2();
        if (realmGet$tunnelPort2 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tunnelPort2Index, rowIndex, realmGet$tunnelPort2, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.tunnelPort2Index, rowIndex, false);
        }
        String realmGet$echoServerIP = ((UserInfoDataRealmProxyInterface) object).realmGet$echoServerIP();
        if (realmGet$echoServerIP != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.echoServerIPIndex, rowIndex, realmGet$echoServerIP, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.echoServerIPIndex, rowIndex, false);
        }
        String realmGet$echoServerPort = ((UserInfoDataRealmProxyInterface) object).realmGet$echoServerPort();
        if (realmGet$echoServerPort != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.echoServerPortIndex, rowIndex, realmGet$echoServerPort, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.echoServerPortIndex, rowIndex, false);
        }
        String realmGet$sipDomain = ((UserInfoDataRealmProxyInterface) object).realmGet$sipDomain();
        if (realmGet$sipDomain != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sipDomainIndex, rowIndex, realmGet$sipDomain, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.sipDomainIndex, rowIndex, false);
        }
        String realmGet$sipAuthenUser = ((UserInfoDataRealmProxyInterface) object).realmGet$sipAuthenUser();
        if (realmGet$sipAuthenUser != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sipAuthenUserIndex, rowIndex, realmGet$sipAuthenUser, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.sipAuthenUserIndex, rowIndex, false);
        }
        String realmGet$sipPassword = ((UserInfoDataRealmProxyInterface) object).realmGet$sipPassword();
        if (realmGet$sipPassword != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sipPasswordIndex, rowIndex, realmGet$sipPassword, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.sipPasswordIndex, rowIndex, false);
        }
        String realmGet$bwPassword = ((UserInfoDataRealmProxyInterface) object).realmGet$bwPassword();
        if (realmGet$bwPassword != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.bwPasswordIndex, rowIndex, realmGet$bwPassword, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.bwPasswordIndex, rowIndex, false);
        }
        String realmGet$creditDuration = ((UserInfoDataRealmProxyInterface) object).realmGet$creditDuration();
        if (realmGet$creditDuration != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.creditDurationIndex, rowIndex, realmGet$creditDuration, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.creditDurationIndex, rowIndex, false);
        }
        String realmGet$creditStartupDuration = ((UserInfoDataRealmProxyInterface) object).realmGet$creditStartupDuration();
        if (realmGet$creditStartupDuration != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.creditStartupDurationIndex, rowIndex, realmGet$creditStartupDuration, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.creditStartupDurationIndex, rowIndex, false);
        }
        String realmGet$userName = ((UserInfoDataRealmProxyInterface) object).realmGet$userName();
        if (realmGet$userName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.userNameIndex, rowIndex, realmGet$userName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.userNameIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate with the same skip rules as the bulk insert: instances already
     * in cache are passed over, and objects managed at the same path are recorded by their
     * existing row index. Each remaining element gets a new row with every column written, nulls
     * included. Elements that are not UserInfoData fail the cast.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        // Table, pointer and column indices are fetched once and reused for all elements.
        Table table = realm.getTable(UserInfoData.class);
        long tableNativePtr = table.getNativePtr();
        UserInfoDataColumnInfo columnInfo = (UserInfoDataColumnInfo) realm.getSchema().getColumnInfo(UserInfoData.class);
        UserInfoData object = null;
        while (objects.hasNext()) {
            object = (UserInfoData) objects.next();
            // A duplicate instance in the iterator is written only once; its first row index stays
            // in cache.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy
                        && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                // Nothing is written for elements already handled above; from here on the object
                // gets a fresh row.
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                String realmGet$sbcIP = ((UserInfoDataRealmProxyInterface) object).realmGet$sbcIP();
                if (realmGet$sbcIP != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.sbcIPIndex, rowIndex, realmGet$sbcIP, false);
                } else {
                    // Null is written explicitly here, as in the single-object insertOrUpdate.
                    Table.nativeSetNull(tableNativePtr, columnInfo.sbcIPIndex, rowIndex, false);
                }
                String realmGet$sbcPort = ((UserInfoDataRealmProxyInterface) object).realmGet$sbcPort();
                if (realmGet$sbcPort != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.sbcPortIndex, rowIndex, realmGet$sbcPort, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.sbcPortIndex, rowIndex, false);
                }
                String realmGet$tunnelIP = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelIP();
                if (realmGet$tunnelIP != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tunnelIPIndex, rowIndex, realmGet$tunnelIP, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.tunnelIPIndex, rowIndex, false);
                }
                String realmGet$tunnelIP1 = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelIP1();
                if (realmGet$tunnelIP1 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tunnelIP1Index, rowIndex, realmGet$tunnelIP1, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.tunnelIP1Index, rowIndex, false);
                }
                String realmGet$tunnelIP2 = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelIP2();
                if (realmGet$tunnelIP2 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tunnelIP2Index, rowIndex, realmGet$tunnelIP2, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.tunnelIP2Index, rowIndex, false);
                }
                String realmGet$tunnelPort = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelPort();
                if (realmGet$tunnelPort != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tunnelPortIndex, rowIndex, realmGet$tunnelPort, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.tunnelPortIndex, rowIndex, false);
                }
                String realmGet$tunnelPort1 = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelPort1();
                if (realmGet$tunnelPort1 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tunnelPort1Index, rowIndex, realmGet$tunnelPort1, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.tunnelPort1Index, rowIndex, false);
                }
                String realmGet$tunnelPort2 = ((UserInfoDataRealmProxyInterface) object).realmGet$tunnelPort2();
                if (realmGet$tunnelPort2 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tunnelPort2Index, rowIndex, realmGet$tunnelPort2, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.tunnelPort2Index, rowIndex, false);
                }
                String realmGet$echoServerIP = ((UserInfoDataRealmProxyInterface) object).realmGet$echoServerIP();
                if (realmGet$echoServerIP != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.echoServerIPIndex, rowIndex, realmGet$echoServerIP, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.echoServerIPIndex, rowIndex, false);
                }
                String realmGet$echoServerPort = ((UserInfoDataRealmProxyInterface) object).realmGet$echoServerPort();
                if (realmGet$echoServerPort != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.echoServerPortIndex, rowIndex, realmGet$echoServerPort, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.echoServerPortIndex, rowIndex, false);
                }
                String realmGet$sipDomain = ((UserInfoDataRealmProxyInterface) object).realmGet$sipDomain();
                if (realmGet$sipDomain != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.sipDomainIndex, rowIndex, realmGet$sipDomain, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.sipDomainIndex, rowIndex, false);
                }
                String realmGet$sipAuthenUser = ((UserInfoDataRealmProxyInterface) object).realmGet$sipAuthenUser();
                if (realmGet$sipAuthenUser != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.sipAuthenUserIndex, rowIndex, realmGet$sipAuthenUser, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.sipAuthenUserIndex, rowIndex, false);
                }
                String realmGet$sipPassword = ((UserInfoDataRealmProxyInterface) object).realmGet$sipPassword();
                if (realmGet$sipPassword != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.sipPasswordIndex, rowIndex, realmGet$sipPassword, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.sipPasswordIndex, rowIndex, false);
                }
                String realmGet$bwPassword = ((UserInfoDataRealmProxyInterface) object).realmGet$bwPassword();
                if (realmGet$bwPassword != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.bwPasswordIndex, rowIndex, realmGet$bwPassword, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.bwPasswordIndex, rowIndex, false);
                }
                String realmGet$creditDuration = ((UserInfoDataRealmProxyInterface) object).realmGet$creditDuration();
                if (realmGet$creditDuration != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.creditDurationIndex, rowIndex, realmGet$creditDuration, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.creditDurationIndex, rowIndex, false);
                }
                String realmGet$creditStartupDuration = ((UserInfoDataRealmProxyInterface) object).realmGet$creditStartupDuration();
                if (realmGet$creditStartupDuration != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.creditStartupDurationIndex, rowIndex, realmGet$creditStartupDuration, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.creditStartupDurationIndex, rowIndex, false);
                }
                String realmGet$userName = ((UserInfoDataRealmProxyInterface) object).realmGet$userName();
                if (realmGet$userName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.userNameIndex, rowIndex, realmGet$userName, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.userNameIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Builds an unmanaged UserInfoData holding the current values of realmObject. It returns null
     * when realmObject is null or currentDepth exceeds maxDepth: with maxDepth 0, a call at depth
     * 0 copies and a call at depth 1 returns null. cache maps each managed object to its unmanaged
     * copy and the smallest depth at which that copy was filled.
     */
    public static UserInfoData createDetachedCopy(UserInfoData realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // Lookup uses the map's keys, so a proxy equal by path, table and row finds the copy made
        // for another proxy of the same row.
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        UserInfoData unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new UserInfoData();
            // The entry is stored before the fields are copied, so any repeated visit during this
            // operation finds it instead of making a second copy.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // For example, cached at minDepth 1 and reached now at depth 2: 2 >= 1, so the
                // existing copy is returned without rereading any field.
                return (UserInfoData) cachedObject.object;
            }
            // Reached at a shallower depth, such as depth 0 against minDepth 1: the same instance
            // is refilled below and minDepth drops to 0, so holders of that instance see the
            // refreshed values.
            unmanagedObject = (UserInfoData) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        // Every read from realmSource goes through a managed getter and its checkIfValid, so a
        // closed or invalid source fails here before the copy is returned.
        UserInfoDataRealmProxyInterface unmanagedCopy = (UserInfoDataRealmProxyInterface) unmanagedObject;
        UserInfoDataRealmProxyInterface realmSource = (UserInfoDataRealmProxyInterface) realmObject;
        unmanagedCopy.realmSet$sbcIP(realmSource.realmGet$sbcIP());
        unmanagedCopy.realmSet$sbcPort(realmSource.realmGet$sbcPort());
        unmanagedCopy.realmSet$tunnelIP(realmSource.realmGet$tunnelIP());
        unmanagedCopy.realmSet$tunnelIP1(realmSource.realmGet$tunnelIP1());
        unmanagedCopy.realmSet$tunnelIP2(realmSource.realmGet$tunnelIP2());
        unmanagedCopy.realmSet$tunnelPort(realmSource.realmGet$tunnelPort());
        unmanagedCopy.realmSet$tunnelPort1(realmSource.realmGet$tunnelPort1());
        unmanagedCopy.realmSet$tunnelPort2(realmSource.realmGet$tunnelPort2());
        unmanagedCopy.realmSet$echoServerIP(realmSource.realmGet$echoServerIP());
        unmanagedCopy.realmSet$echoServerPort(realmSource.realmGet$echoServerPort());
        unmanagedCopy.realmSet$sipDomain(realmSource.realmGet$sipDomain());
        unmanagedCopy.realmSet$sipAuthenUser(realmSource.realmGet$sipAuthenUser());
        unmanagedCopy.realmSet$sipPassword(realmSource.realmGet$sipPassword());
        unmanagedCopy.realmSet$bwPassword(realmSource.realmGet$bwPassword());
        unmanagedCopy.realmSet$creditDuration(realmSource.realmGet$creditDuration());
        unmanagedCopy.realmSet$creditStartupDuration(realmSource.realmGet$creditStartupDuration());
        unmanagedCopy.realmSet$userName(realmSource.realmGet$userName());
        return unmanagedObject;
    }

    /**
     * Returns "Invalid object" for an object that is no longer valid instead of letting the
     * getters throw. Otherwise it renders each column as {name:value} in column order inside
     * UserInfoData = proxy[...], with null shown as the text null. With only sbcIP set to "a", the
     * result starts UserInfoData = proxy[{sbcIP:a},{sbcPort:null}, and ends {userName:null}]. Each
     * non-null getter runs twice: once for the test and once to append.
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("UserInfoData = proxy[");
        stringBuilder.append("{sbcIP:");
        stringBuilder.append(realmGet$sbcIP() != null ? realmGet$sbcIP() : "null");
        stringBuilder.append("}");
        // Commas go between entries only; the last entry, userName, is followed directly by the
        // closing bracket.
        stringBuilder.append(",");
        stringBuilder.append("{sbcPort:");
        stringBuilder.append(realmGet$sbcPort() != null ? realmGet$sbcPort() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tunnelIP:");
        stringBuilder.append(realmGet$tunnelIP() != null ? realmGet$tunnelIP() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tunnelIP1:");
        stringBuilder.append(realmGet$tunnelIP1() != null ? realmGet$tunnelIP1() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tunnelIP2:");
        stringBuilder.append(realmGet$tunnelIP2() != null ? realmGet$tunnelIP2() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tunnelPort:");
        stringBuilder.append(realmGet$tunnelPort() != null ? realmGet$tunnelPort() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tunnelPort1:");
        stringBuilder.append(realmGet$tunnelPort1() != null ? realmGet$tunnelPort1() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tunnelPort2:");
        stringBuilder.append(realmGet$tunnelPort2() != null ? realmGet$tunnelPort2() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{echoServerIP:");
        stringBuilder.append(realmGet$echoServerIP() != null ? realmGet$echoServerIP() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{echoServerPort:");
        stringBuilder.append(realmGet$echoServerPort() != null ? realmGet$echoServerPort() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sipDomain:");
        stringBuilder.append(realmGet$sipDomain() != null ? realmGet$sipDomain() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sipAuthenUser:");
        stringBuilder.append(realmGet$sipAuthenUser() != null ? realmGet$sipAuthenUser() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sipPassword:");
        stringBuilder.append(realmGet$sipPassword() != null ? realmGet$sipPassword() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{bwPassword:");
        stringBuilder.append(realmGet$bwPassword() != null ? realmGet$bwPassword() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{creditDuration:");
        stringBuilder.append(realmGet$creditDuration() != null ? realmGet$creditDuration() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{creditStartupDuration:");
        stringBuilder.append(realmGet$creditStartupDuration() != null ? realmGet$creditStartupDuration() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{userName:");
        stringBuilder.append(realmGet$userName() != null ? realmGet$userName() : "null");
        stringBuilder.append("}");
        // Closes the outer bracket opened in the StringBuilder's initial text.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Returns null until realm$injectObjectContext has run. copyOrUpdate, insert and
     * insertOrUpdate read the Realm and row from it to decide whether an object is already
     * managed.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines Realm path, table name and row index with the usual 17 and 31 multipliers, so it
     * matches equals and ignores field values. The row index is folded into an int by XOR-ing its
     * high and low halves. For example, 4294967297 has a high half of 1 and a low half of 1; XOR
     * clears the low bit, leaving 4294967296, whose int cast is 0, the same hash as row 0.
     */
    @Override
    public int hashCode() {
        // A null path or table name contributes 0 instead of throwing.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The unsigned shift brings the top 32 bits down, so both halves of the long affect the
        // int result.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row index of the same table in the same
     * Realm file, whatever their field values. The getClass comparison means a plain UserInfoData
     * never equals a proxy, even with identical values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used instead of instanceof, so only objects of exactly this proxy class can
        // be equal.
        if (o == null || getClass() != o.getClass()) return false;

        UserInfoDataRealmProxy aUserInfoData = (UserInfoDataRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aUserInfoData.proxyState.getRealm$realm().getPath();
        // Two null paths count as equal; a null path against a non-null one is unequal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aUserInfoData.proxyState.getRow$realm().getTable().getName();
        // Same null handling for the table name.
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is compared last; all three values must agree, just as all three feed
        // hashCode.
        if (proxyState.getRow$realm().getIndex() != aUserInfoData.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
