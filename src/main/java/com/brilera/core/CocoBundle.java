package com.brilera.core;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Chainable wrapper around a Bundle; every put writes straight into the wrapped bundle and returns
 * this.
 */
public class CocoBundle {
    private Bundle bundle;
    /**
     * One shared instance for the builder method; it is not tied to any single bundle.
     */
    private static CocoBundle builder;
    private static final String INDEX = "_index";

    public CocoBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public CocoBundle() {
        this.bundle = new Bundle();
    }

    public CocoBundle setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    /**
     * Always returns the same shared object, now pointing at the given bundle, so an earlier
     * caller's wrapper is retargeted too; use the constructors for an independent wrapper.
     */
    public static CocoBundle builder(Bundle bundle) {
        if (builder == null) {
            builder = new CocoBundle(bundle);
        }
        builder.setBundle(bundle);
        return builder;
    }

    /**
     * Stored under the "_index" key as a long.
     */
    public CocoBundle setIndex(long stayedTime) {
        return put(INDEX, stayedTime);
    }

    public long getIndex() {
        // Returns -1 when the bundle is null or no index was stored.
        return bundle != null ? bundle.getLong(INDEX, -1) : -1;
    }

    /**
     * Inserts a boolean value into the mapping of this Bundle, replacing any
     * existing value for the given key.
     * 
     * @param key a String, or null
     * @param value a boolean
     */
    public CocoBundle put(String key, boolean value) {
        // Every put needs a non-null bundle; the Bundle constructor and setBundle accept null, and
        // a put then throws NullPointerException.
        bundle.putBoolean(key, value);
        return this;
    }

    /**
     * Inserts a byte value into the mapping of this Bundle, replacing any
     * existing value for the given key.
     * 
     * @param key a String, or null
     * @param value a byte
     */
    public CocoBundle put(String key, byte value) {
        bundle.putByte(key, value);
        return this;
    }

    /**
     * Inserts a char value into the mapping of this Bundle, replacing any
     * existing value for the given key.
     * 
     * @param key a String, or null
     * @param value a char
     */
    public CocoBundle put(String key, char value) {
        bundle.putChar(key, value);
        return this;
    }

    /**
     * Inserts a short value into the mapping of this Bundle, replacing any
     * existing value for the given key.
     * 
     * @param key a String, or null
     * @param value a short
     */
    public CocoBundle put(String key, short value) {
        bundle.putShort(key, value);
        return this;
    }

    /**
     * Inserts a integer value into the mapping of this Bundle, replacing any
     * existing value for the given key.
     * 
     * @param key a String, or null
     * @param value a integer
     */
    public CocoBundle put(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    /**
     * Inserts a long value into the mapping of this Bundle, replacing any
     * existing value for the given key.
     * 
     * @param key a String, or null
     * @param value a long
     */
    public CocoBundle put(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    /**
     * Inserts a float value into the mapping of this Bundle, replacing any
     * existing value for the given key.
     * 
     * @param key a String, or null
     * @param value a float
     */
    public CocoBundle put(String key, float value) {
        bundle.putFloat(key, value);
        return this;
    }

    /**
     * Inserts a double value into the mapping of this Bundle, replacing any
     * existing value for the given key.
     * 
     * @param key a String, or null
     * @param value a double
     */
    public CocoBundle put(String key, double value) {
        bundle.putDouble(key, value);
        return this;
    }

    /**
     * Inserts a String value into the mapping of this Bundle, replacing any
     * existing value for the given key. Either key or value may be null.
     * 
     * @param key a String, or null
     * @param value a String, or null
     */
    public CocoBundle put(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    /**
     * Inserts a CharSequence value into the mapping of this Bundle, replacing
     * any existing value for the given key. Either key or value may be null.
     * 
     * @param key a String, or null
     * @param value a CharSequence, or null
     */
    public CocoBundle put(String key, CharSequence value) {
        bundle.putCharSequence(key, value);
        return this;
    }

    /**
     * Inserts a Parcelable value into the mapping of this Bundle, replacing any
     * existing value for the given key. Either key or value may be null.
     * 
     * @param key a String, or null
     * @param value a Parcelable object, or null
     */
    public CocoBundle put(String key, Parcelable value) {
        bundle.putParcelable(key, value);
        return this;
    }

    /**
     * Inserts an array of Parcelable values into the mapping of this Bundle,
     * replacing any existing value for the given key. Either key or value may be
     * null.
     * 
     * @param key a String, or null
     * @param value an array of Parcelable objects, or null
     */
    public CocoBundle put(String key, Parcelable[] value) {
        bundle.putParcelableArray(key, value);
        return this;
    }

    /**
     * Inserts an ArrayList<Parcelable> value into the mapping of this Bundle,
     * replacing any existing value for the given key. Either key or value may be
     * null.
     * 
     * @param key a String, or null
     * @param value an ArrayList<Parcelable> object, or null
     */
    public CocoBundle put(String key, ArrayList<? extends Parcelable> value) {
        bundle.putParcelableArrayList(key, value);
        return this;
    }

    /**
     * Inserts a SparseArray of Parcelable values into the mapping of this
     * Bundle, replacing any existing value for the given key. Either key or
     * value may be null.
     * 
     * @param key a String, or null
     * @param value a SparseArray of Parcelable objects, or null
     */
    public CocoBundle put(String key, SparseArray<? extends Parcelable> value) {
        bundle.putSparseParcelableArray(key, value);
        return this;
    }

    /**
     * Inserts an ArrayList<Integer> value into the mapping of this Bundle,
     * replacing any existing value for the given key. Either key or value may be
     * null.
     * 
     * @param key a String, or null
     * @param value an ArrayList<Integer> object, or null
     */
    public CocoBundle putIntegerArrayList(String key, ArrayList<Integer> value) {
        bundle.putIntegerArrayList(key, value);
        return this;
    }

    /**
     * Inserts an ArrayList<String> value into the mapping of this Bundle,
     * replacing any existing value for the given key. Either key or value may be
     * null.
     * 
     * @param key a String, or null
     * @param value an ArrayList<String> object, or null
     */
    public CocoBundle putStringArrayList(String key, ArrayList<String> value) {
        bundle.putStringArrayList(key, value);
        return this;
    }

    /**
     * Inserts a Serializable value into the mapping of this Bundle, replacing
     * any existing value for the given key. Either key or value may be null.
     * 
     * @param key a String, or null
     * @param value a Serializable object, or null
     */
    public CocoBundle put(String key, Serializable value) {
        // Overload choice is by static type, so a value that is both Parcelable and Serializable
        // goes to the Parcelable put unless cast.
        bundle.putSerializable(key, value);
        return this;
    }

    /**
     * Inserts a boolean array value into the mapping of this Bundle, replacing
     * any existing value for the given key. Either key or value may be null.
     * 
     * @param key a String, or null
     * @param value a boolean array object, or null
     */
    public CocoBundle put(String key, boolean[] value) {
        bundle.putBooleanArray(key, value);
        return this;
    }

    /**
     * Inserts a byte array value into the mapping of this Bundle, replacing any
     * existing value for the given key. Either key or value may be null.
     * 
     * @param key a String, or null
     * @param value a byte array object, or null
     */
    public CocoBundle put(String key, byte[] value) {
        bundle.putByteArray(key, value);
        return this;
    }

    /**
     * Inserts a short array value into the mapping of this Bundle, replacing
     * any existing value for the given key. Either key or value may be null.
     * 
     * @param key a String, or null
     * @param value a short array object, or null
     */
    public CocoBundle put(String key, short[] value) {
        bundle.putShortArray(key, value);
        return this;
    }

    /**
     * Inserts a char array value into the mapping of this Bundle, replacing any
     * existing value for the given key. Either key or value may be null.
     * 
     * @param key a String, or null
     * @param value a char array object, or null
     */
    public CocoBundle put(String key, char[] value) {
        bundle.putCharArray(key, value);
        return this;
    }

    /**
     * Inserts an int array value into the mapping of this Bundle, replacing any
     * existing value for the given key. Either key or value may be null.
     * 
     * @param key a String, or null
     * @param value an int array object, or null
     */
    public CocoBundle put(String key, int[] value) {
        bundle.putIntArray(key, value);
        return this;
    }

    /**
     * Inserts a long array value into the mapping of this Bundle, replacing any
     * existing value for the given key. Either key or value may be null.
     * 
     * @param key a String, or null
     * @param value a long array object, or null
     */
    public CocoBundle put(String key, long[] value) {
        bundle.putLongArray(key, value);
        return this;
    }

    /**
     * Inserts a float array value into the mapping of this Bundle, replacing
     * any existing value for the given key. Either key or value may be null.
     * 
     * @param key a String, or null
     * @param value a float array object, or null
     */
    public CocoBundle put(String key, float[] value) {
        bundle.putFloatArray(key, value);
        return this;
    }

    /**
     * Inserts a double array value into the mapping of this Bundle, replacing
     * any existing value for the given key. Either key or value may be null.
     * 
     * @param key a String, or null
     * @param value a double array object, or null
     */
    public CocoBundle put(String key, double[] value) {
        bundle.putDoubleArray(key, value);
        return this;
    }

    /**
     * Inserts a String array value into the mapping of this Bundle, replacing
     * any existing value for the given key. Either key or value may be null.
     * 
     * @param key a String, or null
     * @param value a String array object, or null
     */
    public CocoBundle put(String key, String[] value) {
        bundle.putStringArray(key, value);
        return this;
    }

    /**
     * Inserts a Bundle value into the mapping of this Bundle, replacing any
     * existing value for the given key. Either key or value may be null.
     * 
     * @param key a String, or null
     * @param value a Bundle object, or null
     */
    public CocoBundle put(String key, Bundle value) {
        bundle.putBundle(key, value);
        return this;
    }

    /**
     * Returns the live bundle, not a copy; later puts remain visible through it.
     */
    public Bundle getBundle() {
        return bundle;
    }
}
