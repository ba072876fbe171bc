/*
 * Factory for SharedData that builds a new instance on every get() call, using the Context from
 * the given provider. The static create and newSharedData helpers build the factory or the object
 * directly, and the null check on the provider runs only when assertions are enabled.
 */
package com.prinodor.launcher;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharedData_Factory implements Factory<SharedData> {
  private final Provider<Context> contextProvider;

  public SharedData_Factory(Provider<Context> contextProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedData get() {  
    return new SharedData(contextProvider.get());
  }

  public static Factory<SharedData> create(Provider<Context> contextProvider) {  
    return new SharedData_Factory(contextProvider);
  }

  /** Proxies {@link SharedData#SharedData(Context)}. */
  public static SharedData newSharedData(Context context) {  
    return new SharedData(context);
  }
}
