/*
 * Dagger factory for Simulatesound: each get() pulls the Context from its provider, hands it to
 * AppModule.provideSimulatesound, and throws a NullPointerException if the module returns null.
 */
package com.prinodor.launcher;

import android.content.Context;

import com.prinodor.simulatesound.Simulatesound;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSimulatesoundFactory implements Factory<Simulatesound> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideSimulatesoundFactory(
      AppModule module,
      Provider<Context> contextProvider) {
    // The asserts are checked only when assertions are enabled, so a null provider otherwise goes
    // unnoticed until get() dereferences it.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public Simulatesound get() {
    return Preconditions.checkNotNull(
        module.provideSimulatesound(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Simulatesound> create(
      AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideSimulatesoundFactory(module, contextProvider);
  }
}
