/*
 * Stand-in for React Native (com.facebook.react), whose bridge and JS engine are native Android code
 * that cannot run on a JVM. Only the members this app calls; see README.md.
 */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
