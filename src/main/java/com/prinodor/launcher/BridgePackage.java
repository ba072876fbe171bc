package com.prinodor.launcher;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers Bridge, built from the application's component so that it shares Obd, SharedData and
 * Simulatesound with the rest of the app.
 */
public class BridgePackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    AppComponent appComponent = ((MainApplication) reactContext.getApplicationContext()).getAppComponent();
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new Bridge(reactContext, appComponent.getObd(), appComponent.getSharedData(), appComponent.getSimulatesound()));
    return modules;
  }
}
