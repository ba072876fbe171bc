/*
 * Stand-in for React Native (com.facebook.react), whose bridge and JS engine are native Android code
 * that cannot run on a JVM. Only the members this app calls; see README.md.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class ReadableArray {
  protected final List<Object> mValues = new ArrayList<>();

  public int size() {
    return mValues.size();
  }

  public ReadableMap getMap(int index) {
    return (ReadableMap) mValues.get(index);
  }

  @Override
  public String toString() {
    return mValues.toString();
  }
}
