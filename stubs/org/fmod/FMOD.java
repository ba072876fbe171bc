/*
 * Stand-in for the proprietary FMOD sound engine's Java binding, which is not served: the engine's
 * native side is played by ShadowSimulatesound, so these calls have nothing to do; see README.md.
 */
package org.fmod;

import android.content.Context;

public class FMOD {
  public static void init(Context context) {
  }

  public static void close() {
  }
}
