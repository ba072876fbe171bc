/*
 * Checks the bridge's shared-data calls. setSharedDataFromRN stores the theme and sound config and
 * pushes the config to the engine-sound shadow. getSharedData returns the readings and refreshes
 * connectivity every 20th call. The audition sweeps the engine and then restores the stored
 * config. engine() reaches the shadow of the app component's Simulatesound, so the tests can read
 * its config, rpm and on flag.
 */
package com.prinodor.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.prinodor.simulatesound.ShadowSimulatesound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.NoSuchElementException;

@RunWith(RobolectricTestRunner.class)
public class SharedDataTest extends Host {

  /**
   * Each key gets its position plus one, except rpmStart. So rpmStart 900 gives the config 1, 2,
   * 900, 4, 5, 6, 7, 8 that the engine shadow is checked against.
   */
  static WritableMap fromRN(boolean isOn, int rpmStart, ReadableMap theme) {
    WritableMap config = new WritableMap();
    config.putBoolean("isOn", isOn);
    String[] keys = {"volume", "type", "rpmStart", "volumeStartRpm", "volumeRpmWidth", "rpmPerSecondPlus", "rpmPerSecondMinus", "overflowRpmCount"};
    for (int i = 0; i < keys.length; i++) {
      config.putInt(keys[i], i == 2 ? rpmStart : i + 1);
    }
    WritableMap shared = new WritableMap();
    shared.putMap("simulateSoundConfig", config);
    shared.putMap("theme", theme);
    return shared;
  }

  static ShadowSimulatesound engine() {
    return Shadow.extract(((MainApplication) RuntimeEnvironment.getApplication()).getAppComponent().getSimulatesound());
  }

  @Test
  public void setSharedDataFromRNStoresBothAndConfiguresTheEngineSound() {
    start(null);
    WritableMap theme = new WritableMap();
    Result result = new Result();
    bridge().setSharedDataFromRN(fromRN(true, 900, theme), result);
    assertEquals("done", result.value);
    assertSame(theme, sharedData().theme);
    assertEquals(900, sharedData().simulateSoundConfig.getInt("rpmStart"));
    assertTrue(engine().isOn);
    assertArrayEquals(new int[] {1, 2, 900, 4, 5, 6, 7, 8}, engine().config);

    Result missing = new Result();
    // An empty map has no simulateSoundConfig, and the map stub throws NoSuchElementException on a
    // missing key, so the promise must be rejected with that exception.
    bridge().setSharedDataFromRN(new WritableMap(), missing);
    assertTrue(missing.error instanceof NoSuchElementException);
  }

  @Test
  public void getSharedDataGivesTheReadingsAndRefreshesConnectivityEvery20thCall() {
    start(null);
    sharedData().setRpm(2500);
    sharedData().setThrottlePosition(12.5f);
    ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    // Calls 1 to 19 still report the wifi state from before the network was set; only the 20th
    // call, below, reads it again.
    for (int i = 1; i < 20; i++) {
      Result result = new Result();
      bridge().getSharedData(result);
      assertFalse(((ReadableMap) result.value).getBoolean("isConnectedWifi"));
    }
    Result result = new Result();
    bridge().getSharedData(result);
    assertEquals("{rpm=2500, speed=0, distanceSinceCC=0, throttlePosition=12.5, engineLoad=0.0, engineCoolantTemperature=0.0, "
        + "intakeManifoldPressure=0.0, isConnectedBluetooth=true, isConnectedWifi=true}", result.value.toString());
  }

  @Test
  public void auditionSweepsUpAndBackThenRestoresTheStoredConfig() throws InterruptedException {
    start(null);
    bridge().setSharedDataFromRN(fromRN(false, 6900, new WritableMap()), new Result());
    Result result = new Result();
    bridge().simulatesoundAudition(result);
    assertEquals("done", result.value);
    int peak = 0;
    boolean forcedOn = false;
    // Samples every 2 ms, up to 2500 times, until a peak has been seen and the engine is back at
    // rpm 0 and off.
    for (int i = 0; i < 2500 && (peak == 0 || engine().rpm > 0 || engine().isOn); i++) {
      forcedOn |= engine().isOn;
      peak = Math.max(peak, engine().rpm);
      Thread.sleep(2);
    }
    // The audition turned the engine on even though the stored config has isOn false.
    assertTrue(forcedOn);
    assertEquals(50, peak);
    assertEquals(0, engine().rpm);
    assertFalse(engine().isOn);
    // The final config is the stored one, with rpmStart 6900 and the engine off.
    assertArrayEquals(new int[] {1, 2, 6900, 4, 5, 6, 7, 8}, engine().config);
  }
}
