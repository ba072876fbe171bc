/*
 * Stand-in for React Native (com.facebook.react), whose bridge and JS engine are native Android code
 * that cannot run on a JVM. Only the members this app calls; see README.md.
 */
package com.facebook.react.bridge;

import android.os.Bundle;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableMap();
  }

  public static WritableArray createArray() {
    return new WritableArray();
  }

  public static WritableMap fromBundle(Bundle bundle) {
    WritableMap map = createMap();
    for (String key : bundle.keySet()) {
      map.mValues.put(key, bundle.get(key));
    }
    return map;
  }
}
