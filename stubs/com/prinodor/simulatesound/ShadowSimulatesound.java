/*
 * Stand-in for Simulatesound's native libraries (libgnustl_shared, libsimulatesound), the engine-sound
 * renderer built for Android, which cannot load on a JVM: a Robolectric shadow of the native methods,
 * named in robolectric.properties. It keeps the config and the RPM the engine was last driven to;
 * see README.md.
 */
package com.prinodor.simulatesound;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Simulatesound.class)
public class ShadowSimulatesound {
  public volatile boolean isOn;
  /** volume, type, rpmStart, volumeStartRpm, volumeRpmWidth, rpmPerSecondPlus, rpmPerSecondMinus, overflowRpmCount. */
  public volatile int[] config;
  public volatile int rpm;

  /** The renderer's loop; nothing to render here. */
  @Implementation
  protected void runFmod() {
  }

  @Implementation
  protected void setSimulateConfigNative(boolean isOn, int volume, int type, int rpmStart, int volumeStartRpm,
      int volumeRpmWidth, int rpmPerSecondPlus, int rpmPerSecondMinus, int overflowRpmCount) {
    this.config = new int[] {volume, type, rpmStart, volumeStartRpm, volumeRpmWidth, rpmPerSecondPlus,
        rpmPerSecondMinus, overflowRpmCount};
    this.isOn = isOn;
  }

  /** A tween ends at its end RPM. */
  @Implementation
  protected void setRpmTweenNative(int startRpm, int endRpm, int periodMiliSecond) {
    rpm = endRpm;
  }

  @Implementation
  protected void setRpmNative(int rpm) {
    this.rpm = rpm;
  }

  @Implementation
  protected void destory() {
  }
}
