/*
 * Dagger factory that returns the ReactNativeHost held by AppModule; get() delegates to
 * provideReactNativeHost and throws a NullPointerException if the module was built with a null
 * host.
 */
package com.prinodor.launcher;

import com.facebook.react.ReactNativeHost;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideReactNativeHostFactory implements Factory<ReactNativeHost> {
  private final AppModule module;

  /**
   * The assert runs only with assertions enabled.
   */
  public AppModule_ProvideReactNativeHostFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ReactNativeHost get() {
    return Preconditions.checkNotNull(
        module.provideReactNativeHost(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ReactNativeHost> create(AppModule module) {
    return new AppModule_ProvideReactNativeHostFactory(module);
  }
}
