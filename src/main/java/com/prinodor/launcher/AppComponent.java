/*
 * Dagger singleton component over AppModule that injects the Application and exposes the shared
 * SharedData, Obd and Simulatesound instances.
 */
package com.prinodor.launcher;

import android.app.Application;

import com.prinodor.simulatesound.Simulatesound;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules={AppModule.class})
public interface AppComponent{
  void inject(Application app);
  SharedData getSharedData();
  Obd getObd();
  Simulatesound getSimulatesound();
}
