/*
 * Stand-in for React Native (com.facebook.react), whose bridge and JS engine are native Android code
 * that cannot run on a JVM. Only the members this app calls; see README.md.
 */
package com.facebook.react;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

/** Hands the task to the absent JS side, which here is a log line. */
public abstract class HeadlessJsTaskService extends Service {

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    HeadlessJsTaskConfig taskConfig = getTaskConfig(intent);
    if (taskConfig != null) {
      Log.i(ReactContext.TAG, "Headless task \"" + taskConfig.getTaskKey() + "\" timeout "
          + taskConfig.getTimeout() + " ms with " + taskConfig.getData());
      return START_REDELIVER_INTENT;
    }
    return START_NOT_STICKY;
  }

  protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
    return null;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
