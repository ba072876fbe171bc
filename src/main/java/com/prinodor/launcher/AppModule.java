/*
 * Supplies the launcher's singleton dependencies to Dagger from the Context and ReactNativeHost
 * passed at construction. SharedData and Simulatesound are built from that Context, and Obd is
 * assembled from the Context, SharedData, Simulatesound and the host, so the component hands out
 * one shared instance of each.
 */
package com.prinodor.launcher;

import android.content.Context;

import com.facebook.react.ReactNativeHost;
import com.prinodor.simulatesound.Simulatesound;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class AppModule {
    Context context;
    Obd obd;
    ReactNativeHost nativeHost;

    AppModule(Context con, ReactNativeHost nativeHost){
        super();
        this.context = con;
        this.nativeHost = nativeHost;
    }

    @Provides @Singleton
    public SharedData provideSharedData(){
        return new SharedData(context);
    }

    @Provides @Singleton
    public Context provideContext(){
        return context;
    }

    /**
     * Its arguments come from the other providers in this module, so the Obd sees the same
     * singleton SharedData and Simulatesound as the rest of the graph.
     */
    @Provides @Singleton
    public Obd provideObd(Context context, SharedData sharedData, Simulatesound simulatesound, ReactNativeHost nativeHost){
        return new Obd(context, sharedData, simulatesound, nativeHost);
    }

    @Provides @Singleton
    public Simulatesound provideSimulatesound(Context context){
        return new Simulatesound(context);
    }

    @Provides @Singleton
    public ReactNativeHost provideReactNativeHost(){
        return nativeHost;
    }

    public void onDestroy(){
        obd.onDestroy();
    }
}
