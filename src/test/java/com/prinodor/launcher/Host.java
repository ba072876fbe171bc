package com.prinodor.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Environment;
import android.os.Looper;

import com.clarion.unitinfo.UnitInfoManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, shared by the start example and the tests. Robolectric binds
 * ObdGatewayService itself (robolectric.bindRealServices in the pom).
 */
public abstract class Host {
  private Set<Thread> threadsBefore;

  @Before
  public void rememberThreads() {
    threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
  }

  /** The app's loops outlive its test; end those that stop on an interrupt. */
  @After
  public void stopAppThreads() throws InterruptedException {
    MainActivity.sharedData = new JSONObject();
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      for (int i = 0; i < 3 && !threadsBefore.contains(thread) && thread.getName().startsWith("Thread-") && thread.isAlive(); i++) {
        thread.interrupt();
        thread.join(100);
      }
    }
  }

  /** Storage, Bluetooth and the head unit's service (if given); then the app's own start. */
  public static MainActivity start(UnitInfoManager unitInfo) {
    Application app = RuntimeEnvironment.getApplication();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    if (unitInfo != null) {
      shadowOf(app).setSystemService("unitinfo", unitInfo);
    }
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  public static Bridge bridge() {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    return app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext().getNativeModule(Bridge.class);
  }

  public static SharedData sharedData() {
    return ((MainApplication) RuntimeEnvironment.getApplication()).getAppComponent().getSharedData();
  }

  /** What reached the absent JS side, in order. */
  public static List<String> jsLog() {
    List<String> lines = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ReactContext.TAG)) {
      lines.add(item.msg);
    }
    return lines;
  }

  /** Waits up to 10 s for the condition, idling the main looper in between. */
  public static boolean eventually(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return condition.getAsBoolean();
  }

  /** A JS caller's promise: records how it settled. */
  public static class Result implements Promise {
    public volatile Object value;
    public volatile Throwable error;

    @Override
    public void resolve(Object value) {
      this.value = value;
    }

    @Override
    public void reject(String message) {
      this.error = new Exception(message);
    }

    @Override
    public void reject(Throwable throwable) {
      this.error = throwable;
    }
  }

  /** Runs the action, stopping the System.exit it ends in; returns the exit status, or null without one. */
  public static Integer exitStatusOf(Runnable action) {
    final Integer[] status = new Integer[1];
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission perm) {
      }

      @Override
      public void checkExit(int code) {
        status[0] = code;
        throw new SecurityException("exit " + code);
      }
    });
    try {
      action.run();
    } catch (SecurityException e) {
      // the exit, stopped
    } finally {
      System.setSecurityManager(null);
    }
    return status[0];
  }

  /**
   * The car's ELM327 adapter on the far end of Robolectric's Bluetooth socket: AT commands get
   * "OK", each PID the reading set for it, others "NO DATA".
   */
  public static class Elm327 extends Thread {
    public final Map<String, String> readings = new ConcurrentHashMap<>();
    public final BluetoothSocket socket;
    private final PipedInputStream fromApp;
    private final PipedOutputStream toApp;
    private volatile boolean unplugged;

    public Elm327(String mac) throws IOException {
      socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
          .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
      fromApp = shadowOf(socket).getOutputStreamSink();
      toApp = shadowOf(socket).getInputStreamFeeder();
      setDaemon(true);
    }

    @Override
    public void run() {
      StringBuilder command = new StringBuilder();
      while (!unplugged) {
        try {
          int c = fromApp.read();
          if (c == -1) {
            return;
          }
          if (c != '\r') {
            command.append((char) c);
            continue;
          }
          send((command.toString().startsWith("AT") ? "OK" : readings.getOrDefault(command.toString(), "NO DATA")) + "\r\r>");
          command.setLength(0);
        } catch (IOException e) {
          // Java's pipes fail while the app thread that used them last has ended, until another takes over
          pause();
        }
      }
    }

    private void send(String answer) {
      for (int i = 0; i < 100 && !unplugged; i++) {
        try {
          toApp.write(answer.getBytes());
          toApp.flush();
          return;
        } catch (IOException e) {
          pause();
        }
      }
    }

    private void pause() {
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        unplugged = true;
      }
    }

    /** Pulls the adapter out: what the app writes next fails. */
    public void unplug() throws IOException {
      unplugged = true;
      fromApp.close();
    }
  }
}
