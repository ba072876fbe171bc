/*
 * Stand-in for React Native (com.facebook.react), whose bridge and JS engine are native Android code
 * that cannot run on a JVM. Only the members this app calls; see README.md.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
  List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
