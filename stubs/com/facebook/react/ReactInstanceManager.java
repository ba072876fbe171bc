/*
 * Stand-in for React Native (com.facebook.react), whose bridge and JS engine are native Android code
 * that cannot run on a JVM. Only the members this app calls; see README.md.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
  private final Application mApplication;
  private final List<ReactPackage> mPackages;
  private volatile ReactContext mCurrentReactContext;

  ReactInstanceManager(Application application, List<ReactPackage> packages) {
    mApplication = application;
    mPackages = packages;
  }

  public ReactContext getCurrentReactContext() {
    return mCurrentReactContext;
  }

  /** Creates the context once, with the native modules of every package, and makes the activity current. */
  void startReactApplication(Activity activity, String moduleName) {
    if (mCurrentReactContext == null) {
      ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
      List<NativeModule> modules = new ArrayList<>();
      for (ReactPackage reactPackage : mPackages) {
        modules.addAll(reactPackage.createNativeModules(reactContext));
      }
      reactContext.initializeWithModules(modules);
      mCurrentReactContext = reactContext;
    }
    mCurrentReactContext.onHostResume(activity);
    Log.i(ReactContext.TAG, "Running \"" + moduleName + "\" with native modules " + mCurrentReactContext.getNativeModuleNames());
  }
}
