/*
 * Dagger factory that produces the Obd by resolving Context, SharedData, Simulatesound and
 * ReactNativeHost from their providers and passing them to AppModule.provideObd. get() calls the
 * module each time it runs; the four providers are read in that order on every call. A null result
 * from the module fails fast with a NullPointerException carrying the message shown, instead of
 * letting a null Obd reach Bridge or other consumers. The static create method and the constructor
 * build the same object, with the providers stored as given.
 */
package com.prinodor.launcher;

import android.content.Context;

import com.facebook.react.ReactNativeHost;
import com.prinodor.simulatesound.Simulatesound;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideObdFactory implements Factory<Obd> {
  private final AppModule module;
  private final Provider<Context> contextProvider;
  private final Provider<SharedData> sharedDataProvider;
  private final Provider<Simulatesound> simulatesoundProvider;
  private final Provider<ReactNativeHost> nativeHostProvider;

  public AppModule_ProvideObdFactory(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<SharedData> sharedDataProvider,
      Provider<Simulatesound> simulatesoundProvider,
      Provider<ReactNativeHost> nativeHostProvider) {
    // These asserts are checked only when the JVM runs with assertions enabled; otherwise a null
    // module or provider is stored silently and surfaces later as a NullPointerException inside
    // get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert sharedDataProvider != null;
    this.sharedDataProvider = sharedDataProvider;
    assert simulatesoundProvider != null;
    this.simulatesoundProvider = simulatesoundProvider;
    assert nativeHostProvider != null;
    this.nativeHostProvider = nativeHostProvider;
  }

  @Override
  public Obd get() {
    return Preconditions.checkNotNull(
        module.provideObd(
            contextProvider.get(),
            sharedDataProvider.get(),
            simulatesoundProvider.get(),
            nativeHostProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that wraps the constructor and returns the factory typed as Factory<Obd>.
   */
  public static Factory<Obd> create(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<SharedData> sharedDataProvider,
      Provider<Simulatesound> simulatesoundProvider,
      Provider<ReactNativeHost> nativeHostProvider) {
    return new AppModule_ProvideObdFactory(
        module, contextProvider, sharedDataProvider, simulatesoundProvider, nativeHostProvider);
  }
}
