/*
 * Tests of the Bridge calls backed by the head unit's unitinfo system service, which Host.start
 * registers when given a UnitInfoManager. Calls go through reflection by method name, with a
 * Result appended as the promise in the last place, as JS passes it.
 */
package com.prinodor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.clarion.unitinfo.UnitInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HeadUnitTest extends Host {

  /** Calls a Bridge method by name, as JS does (setOperationLimitSetting is private). */
  static Result call(String name, Object... args) throws Exception {
    Result result = new Result();
    Object[] withPromise = Arrays.copyOf(args, args.length + 1);
    withPromise[args.length] = result;
    // Each declared method of that name is called, private ones included through setAccessible. A
    // name with no match leaves the Result unsettled.
    for (Method method : Bridge.class.getDeclaredMethods()) {
      if (method.getName().equals(name)) {
        method.setAccessible(true);
        method.invoke(bridge(), withPromise);
      }
    }
    return result;
  }

  /**
   * Counts live threads whose class simple name is unitInfoThread_spirior, so a test can check
   * that no new one appears.
   */
  static long pollers() {
    return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getSimpleName().equals("unitInfoThread_spirior")).count();
  }

  @Test
  public void headUnitCallsGoThroughTheServiceAndItsSpeedIsPolled() throws Exception {
    // The assertions below expect this manager to report speed 42 and device id unit-7.
    start(new UnitInfoManager(42, "unit-7"));
    long pollers = pollers();
    assertEquals("连接成功", call("setUnitInfoService").value);
    // Connecting must not add another polling thread to those already running.
    assertEquals(pollers, pollers());
    assertEquals("unit-7", call("getDeviceId").value);
    assertEquals(2, call("setOperationLimitSetting", 2).value);
    assertEquals(2, call("getOperationLimitSetting").value);
    // getSpeed resolves JSON text. The polled speed is also copied into SharedData, which
    // eventually waits for.
    assertEquals("{\"speed\":42}", call("getSpeed").value);
    assertTrue(eventually(() -> sharedData().speed == 42));
  }

  @Test
  public void headUnitCallsRejectWithoutTheService() throws Exception {
    start(null);
    // Without the service every call rejects. The connect call uses its own message, and the rest
    // share Bridge.emptyUnitInfoServiceString.
    assertEquals("连接失败", call("setUnitInfoService").error.getMessage());
    for (String name : new String[] {"getDeviceId", "getOperationLimitSetting", "getSpeed"}) {
      assertEquals(Bridge.emptyUnitInfoServiceString, call(name).error.getMessage());
    }
    assertEquals(Bridge.emptyUnitInfoServiceString, call("setOperationLimitSetting", 1).error.getMessage());
  }

  @Test
  public void getMacAddressGivesTheWifiMac() throws Exception {
    start(null);
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setMacAddress("AA:BB:CC:DD:EE:FF");
    shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    // The MAC of the Wi-Fi connection info must come back unchanged.
    assertEquals("AA:BB:CC:DD:EE:FF", call("getMacAddress").value);
  }
}
