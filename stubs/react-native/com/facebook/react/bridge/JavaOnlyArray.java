/* Stand-in for React Native's JavaOnlyArray: a ReadableArray held in Java, as the bridge converts arrays. */
package com.facebook.react.bridge;

import java.util.Arrays;
import java.util.List;

public class JavaOnlyArray implements ReadableArray {
    private final List<Object> mBackingList;

    /**
     * The list is fixed-size, unlike React Native's JavaOnlyArray, which can be appended to.
     */
    private JavaOnlyArray(Object... values) {
        mBackingList = Arrays.asList(values);
    }

    public static JavaOnlyArray of(Object... values) {
        return new JavaOnlyArray(values);
    }

    @Override
    public int size() {
        return mBackingList.size();
    }

    @Override
    public int getInt(int index) {
        return ((Number) mBackingList.get(index)).intValue();
    }

    @Override
    public double getDouble(int index) {
        return ((Number) mBackingList.get(index)).doubleValue();
    }

    @Override
    public String toString() {
        return mBackingList.toString();
    }
}
