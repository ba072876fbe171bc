/*
 * Stand-in for React Native (com.facebook.react), whose bridge and JS engine are native Android code
 * that cannot run on a JVM. Only the members this app calls; see README.md.
 */
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
  private final Application mApplication;
  private ReactInstanceManager mReactInstanceManager;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  public synchronized ReactInstanceManager getReactInstanceManager() {
    if (mReactInstanceManager == null) {
      mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages());
    }
    return mReactInstanceManager;
  }

  public synchronized boolean hasInstance() {
    return mReactInstanceManager != null;
  }

  protected abstract List<ReactPackage> getPackages();
}
