/*
 * Replaces WallpaperManager's hint methods. setWallpaperOffsetSteps and suggestDesiredDimensions
 * store their arguments in static fields, the desired-size getters read them back, and reset
 * zeroes all four.
 */
package com.prinodor.launcher;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The host's wallpaper service, in place of Robolectric's own shadow, which cannot load on SDK 35:
 * keeps the hints the app gives.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperHints {
  /**
   * Public so a test can check the offset steps the app set.
   */
  public static float xStep;
  public static float yStep;
  private static int desiredWidth;
  private static int desiredHeight;

  @Implementation
  protected void setWallpaperOffsetSteps(float xStep, float yStep) {
    ShadowWallpaperHints.xStep = xStep;
    ShadowWallpaperHints.yStep = yStep;
  }

  @Implementation
  protected void suggestDesiredDimensions(int minimumWidth, int minimumHeight) {
    desiredWidth = minimumWidth;
    desiredHeight = minimumHeight;
  }

  @Implementation
  protected int getDesiredMinimumWidth() {
    return desiredWidth;
  }

  @Implementation
  protected int getDesiredMinimumHeight() {
    return desiredHeight;
  }

  /**
   * Robolectric calls this between tests, so static hints from one test don't carry into the next.
   */
  @Resetter
  public static void reset() {
    xStep = yStep = 0;
    desiredWidth = desiredHeight = 0;
  }
}
