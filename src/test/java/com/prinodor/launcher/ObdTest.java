/*
 * Tests the app's OBD bridge calls against an Elm327 holding canned replies, under Robolectric.
 * car() registers that adapter and starts it, and connect() asks the bridge to connect to its
 * address. The tests then wait for the background polling to show up in getSharedData, the OBD
 * object's socket info or the logged JS events. They cover the paired-device list, the
 * connect-and-poll cycle, failed readings, I/O loss, the 20 s connect timeout, reconnecting and
 * shutdown.
 */
package com.prinodor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.facebook.react.bridge.ReadableMap;
import com.prinodor.launcher.obd.ObdSockInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ObdTest extends Host {
  static final String MAC = "00:11:22:33:44:55";

  /**
   * Each key is a request and each value its reply, decoded by the standard OBD-II formulas. For
   * example, 01 0C gives 0x1AF8 = 6904, divided by 4 = 1726 rpm, and 01 11 gives 0x80 = 128 × 100
   * / 255 ≈ 50.196 throttle.
   */
  static Elm327 car() throws Exception {
    Elm327 car = new Elm327(MAC);
    car.readings.put("01 0C", "41 0C 1A F8");
    car.readings.put("01 0D", "41 0D 3C");
    car.readings.put("01 31", "41 31 01 00");
    car.readings.put("01 11", "41 11 80");
    car.readings.put("01 04", "41 04 FF");
    car.readings.put("01 05", "41 05 64");
    car.readings.put("01 0B", "41 0B 65");
    car.readings.put("01 46", "41 46 3C");
    car.start();
    return car;
  }

  static ReadableMap readings() {
    Result result = new Result();
    bridge().getSharedData(result);
    return (ReadableMap) result.value;
  }

  static ObdSockInfo sockInfo() {
    return ((MainApplication) RuntimeEnvironment.getApplication()).getAppComponent().getObd().sockInfo;
  }

  /**
   * Only a non-null resolved value counts as connected.
   */
  static boolean connected() {
    Result result = new Result();
    bridge().isConnected_obd(result);
    return result.value != null;
  }

  static void connect() {
    Result result = new Result();
    bridge().connectDevice_obd(MAC, result);
    assertEquals("已开始OBD连接", result.value);
  }

  /** Started app, adapter answering, connected and polled once. */
  static Elm327 connectedCar() throws Exception {
    start(null);
    Elm327 car = car();
    connect();
    assertTrue(eventually(() -> readings().getInt("rpm") == 1726));
    return car;
  }

  @Test
  public void getBluetoothDevicesListGivesThePairedDevices() throws Exception {
    start(null);
    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
    shadowOf(device).setName("OBDII");
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
    Result result = new Result();
    bridge().getBluetoothDevicesList("paired", result);
    assertEquals("[{\"name\":\"OBDII\",\"address\":\"" + MAC + "\"}]", result.value);
    Result other = new Result();
    bridge().getBluetoothDevicesList("nearby", other);
    assertNotNull(other.error);
  }

  @Test
  public void connectDeviceRunsTheInitSequenceThenPollsTheReadings() throws Exception {
    start(null);
    car();
    connect();
    assertTrue(eventually(() -> readings().getDouble("intakeManifoldPressure") == 101));
    assertTrue(jsLog().contains("RCTDeviceEventEmitter.emit [obdConnect, {deviceAddress=" + MAC + "}]"));
    // The isConnected flags are cut off the end so that only the seven OBD readings are compared,
    // in insertion order.
    assertEquals("{rpm=1726, speed=60, distanceSinceCC=256, throttlePosition=50.19607925415039, engineLoad=100.0, "
        + "engineCoolantTemperature=60.0, intakeManifoldPressure=101.0", readings().toString().replaceAll(", isConnected.*", ""));
    assertEquals(1726, SharedDataTest.engine().rpm);
  }

  @Test
  public void isConnectedObdResolvesOnlyWhileConnected() throws Exception {
    start(null);
    assertFalse(connected());
    car();
    connect();
    assertTrue(eventually(ObdTest::connected));
  }

  @Test
  public void aFailedReadingKeepsThePreviousValue() throws Exception {
    Elm327 car = connectedCar();
    // With 01 0C now answering NO DATA, the rpm request fails while speed still updates to 0x50 =
    // 80.
    car.readings.put("01 0C", "NO DATA");
    car.readings.put("01 0D", "41 0D 50");
    assertTrue(eventually(() -> readings().getInt("speed") == 80));
    // Leaves time for later poll cycles to hit the failing rpm request before checking that the
    // last good 1726 is kept.
    Thread.sleep(500);
    assertEquals(1726, readings().getInt("rpm"));
    assertTrue(connected());
  }

  @Test
  public void anIoFailureDisconnectsAndZeroesTheReadings() throws Exception {
    // Breaking the link mid-session must emit obdDisconnect, drop the connection and zero the
    // readings.
    connectedCar().unplug();
    assertTrue(eventually(() -> jsLog().contains("RCTDeviceEventEmitter.emit [obdDisconnect, {deviceAddress=" + MAC + "}]")));
    assertFalse(connected());
    assertEquals(0, readings().getInt("rpm"));
    assertEquals(0, readings().getInt("speed"));
    assertEquals(0, readings().getDouble("throttlePosition"), 0);
  }

  @Test
  public void aConnectThatNeverCompletesFallsBackToOffAfter20s() throws Exception {
    start(null);
    connect();
    assertTrue(eventually(() -> sockInfo().isConnecting()));
    // Inside the 20 s window the check leaves the attempt in progress.
    sockInfo().checkTimeout();
    assertTrue(sockInfo().isConnecting());
    // Moving the start back 20,001 ms puts it 1 ms past the timeout without waiting.
    sockInfo().connectionStart -= 20_001;
    sockInfo().checkTimeout();
    assertFalse(sockInfo().isConnecting());
    assertFalse(connected());
  }

  @Test
  public void aConnectThatOutlastsTheTimeoutStillComesOn() throws Exception {
    start(null);
    Elm327 car = car();
    // Holds the socket's connect until unblockConnect, so the timeout fires first; the late
    // success must still turn the link on.
    shadowOf(car.socket).blockConnect();
    connect();
    assertTrue(eventually(() -> sockInfo().isConnecting()));
    sockInfo().connectionStart -= 20_001;
    sockInfo().checkTimeout();
    shadowOf(car.socket).unblockConnect();
    assertTrue(eventually(ObdTest::connected));
  }

  @Test
  public void aReconnectAfterAnOnSessionComesOnAgain() throws Exception {
    connectedCar();
    // Clears the first session's shadow device state so that car() can set up a fresh adapter at
    // the same address.
    ShadowBluetoothDevice.reset();
    car();
    connect();
    assertTrue(eventually(() -> jsLog().stream().filter(line -> line.contains("[obdConnect")).count() == 2));
  }

  @Test
  public void destroyingObdEndsTheServicesJobLoop() throws Exception {
    connectedCar();
    ((MainApplication) RuntimeEnvironment.getApplication()).getAppComponent().getObd().onDestroy();
    // After onDestroy, no thread's stack may still contain the service's job loop.
    assertTrue(eventually(() -> Thread.getAllStackTraces().values().stream()
        .noneMatch(stack -> Arrays.toString(stack).contains("ObdGatewayService$1.run"))));
  }
}
