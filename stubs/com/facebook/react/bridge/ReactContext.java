/*
 * Stand-in for React Native (com.facebook.react), whose bridge and JS engine are native Android code
 * that cannot run on a JVM. Only the members this app calls; see README.md.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReactContext extends ContextWrapper {
  /** The absent JS side: what would reach it is logged under this tag. */
  public static final String TAG = "ReactNativeJS";

  private final List<NativeModule> mNativeModules = new ArrayList<>();
  private volatile Activity mCurrentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public void initializeWithModules(List<NativeModule> modules) {
    mNativeModules.addAll(modules);
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity;
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
    for (NativeModule module : mNativeModules) {
      if (moduleInterface.isInstance(module)) {
        return moduleInterface.cast(module);
      }
    }
    return null;
  }

  public List<String> getNativeModuleNames() {
    List<String> names = new ArrayList<>();
    for (NativeModule module : mNativeModules) {
      names.add(module.getName());
    }
    return names;
  }

  /** Each call on the returned module is logged as "Module.method [arguments]". */
  public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
    return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (proxy, method, args) -> {
          Log.i(TAG, jsInterface.getSimpleName() + "." + method.getName() + " " + Arrays.toString(args));
          return null;
        }));
  }
}
