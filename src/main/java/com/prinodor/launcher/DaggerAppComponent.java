/*
 * Builds the app's object graph from one AppModule. initialize wraps each module factory in
 * DoubleCheck, so each provider creates its object on the first get and returns that same instance
 * afterwards. Simulatesound is built from the Context provider. Obd is built from the Context,
 * SharedData, Simulatesound and ReactNativeHost providers, so it shares those single instances
 * with the getters.
 */
package com.prinodor.launcher;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactNativeHost;
import com.prinodor.simulatesound.Simulatesound;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  private Provider<SharedData> provideSharedDataProvider;

  private Provider<Context> provideContextProvider;

  private Provider<Simulatesound> provideSimulatesoundProvider;

  private Provider<ReactNativeHost> provideReactNativeHostProvider;

  private Provider<Obd> provideObdProvider;

  private DaggerAppComponent(AppModule appModuleParam) {
    initialize(appModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order matters because a provider must be assigned before it is passed to a later factory.
   * Otherwise the Simulatesound or Obd factory would receive a null provider.
   */
  private void initialize(final AppModule appModuleParam) {
    this.provideSharedDataProvider =
        DoubleCheck.provider(AppModule_ProvideSharedDataFactory.create(appModuleParam));
    this.provideContextProvider =
        DoubleCheck.provider(AppModule_ProvideContextFactory.create(appModuleParam));
    this.provideSimulatesoundProvider =
        DoubleCheck.provider(
            AppModule_ProvideSimulatesoundFactory.create(appModuleParam, provideContextProvider));
    this.provideReactNativeHostProvider =
        DoubleCheck.provider(AppModule_ProvideReactNativeHostFactory.create(appModuleParam));
    this.provideObdProvider =
        DoubleCheck.provider(
            AppModule_ProvideObdFactory.create(
                appModuleParam,
                provideContextProvider,
                provideSharedDataProvider,
                provideSimulatesoundProvider,
                provideReactNativeHostProvider));
  }

  /**
   * Does nothing, since the component has no members to inject into the Application.
   */
  @Override
  public void inject(Application app) {}

  @Override
  public SharedData getSharedData() {
    return provideSharedDataProvider.get();
  }

  @Override
  public Obd getObd() {
    return provideObdProvider.get();
  }

  @Override
  public Simulatesound getSimulatesound() {
    return provideSimulatesoundProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      // build throws IllegalStateException when appModule was never set.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(appModule);
    }
  }
}
