/*
 * Stand-in for React Native (com.facebook.react), whose bridge and JS engine are native Android code
 * that cannot run on a JVM. Only the members this app calls; see README.md.
 */
package com.facebook.react.bridge;

public class WritableMap extends ReadableMap {
  public void putBoolean(String key, boolean value) {
    mValues.put(key, value);
  }

  public void putInt(String key, int value) {
    mValues.put(key, value);
  }

  public void putDouble(String key, double value) {
    mValues.put(key, value);
  }

  public void putString(String key, String value) {
    mValues.put(key, value);
  }

  public void putMap(String key, ReadableMap value) {
    mValues.put(key, value);
  }

  public void putArray(String key, ReadableArray value) {
    mValues.put(key, value);
  }
}
