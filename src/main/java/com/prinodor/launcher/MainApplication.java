/*
 * Hosts React Native with BridgePackage as the one package in its list. In onCreate it builds the
 * dependency component from an AppModule that holds this application and that host.
 * getAppComponent returns null until onCreate has run, and BridgePackage reads it when native
 * modules are created.
 */
package com.prinodor.launcher;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private AppComponent appComponent;

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.<ReactPackage>asList(new BridgePackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  public AppComponent getAppComponent() {
    return appComponent;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    appComponent = DaggerAppComponent.builder().appModule(new AppModule(this, mReactNativeHost)).build();
    appComponent.inject(this);
  }
}
