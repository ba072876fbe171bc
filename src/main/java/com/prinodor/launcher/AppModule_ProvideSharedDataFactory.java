/*
 * Dagger factory that asks AppModule.provideSharedData for a SharedData on each get() and rejects
 * a null result with a NullPointerException; the module builds the instance from its stored
 * Context.
 */
package com.prinodor.launcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideSharedDataFactory implements Factory<SharedData> {
  private final AppModule module;

  public AppModule_ProvideSharedDataFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SharedData get() {
    return Preconditions.checkNotNull(
        module.provideSharedData(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedData> create(AppModule module) {
    return new AppModule_ProvideSharedDataFactory(module);
  }
}
