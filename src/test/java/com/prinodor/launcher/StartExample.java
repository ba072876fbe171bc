/*
 * Starts the activity with a head unit reporting speed 0. It prints the application class, whether
 * the latest dialog is showing, each logged JS-side line and the wallpaper size the app suggested.
 */
package com.prinodor.launcher;

import android.app.WallpaperManager;

import com.clarion.unitinfo.UnitInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start (README): starts the app as the host would and prints what came up. */
@RunWith(RobolectricTestRunner.class)
public class StartExample extends Host {
  @Test
  public void start() {
    MainActivity activity = start(new UnitInfoManager(0, "head-unit"));
    WallpaperManager wallpaper = WallpaperManager.getInstance(activity);
    System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
    System.out.println("splash dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
    for (String line : jsLog()) {
      System.out.println("JS side: " + line);
    }
    // ShadowWallpaperHints answers these getters, so they show what the app passed to
    // suggestDesiredDimensions.
    System.out.println("wallpaper desired size: " + wallpaper.getDesiredMinimumWidth() + "x" + wallpaper.getDesiredMinimumHeight());
  }
}
