/*
 * Stand-in for React Native (com.facebook.react), whose bridge and JS engine are native Android code
 * that cannot run on a JVM. Only the members this app calls; see README.md.
 */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/** A plain Java map; reading a missing key throws, as React Native's does. */
public class ReadableMap {
  protected final Map<String, Object> mValues = new LinkedHashMap<>();

  private Object get(String name) {
    if (!mValues.containsKey(name)) {
      throw new NoSuchElementException(name);
    }
    return mValues.get(name);
  }

  public boolean getBoolean(String name) {
    return (Boolean) get(name);
  }

  public int getInt(String name) {
    return ((Number) get(name)).intValue();
  }

  public double getDouble(String name) {
    return ((Number) get(name)).doubleValue();
  }

  public String getString(String name) {
    return (String) get(name);
  }

  public ReadableMap getMap(String name) {
    return (ReadableMap) get(name);
  }

  public ReadableArray getArray(String name) {
    return (ReadableArray) get(name);
  }

  @Override
  public String toString() {
    return mValues.toString();
  }
}
