package com.prinodor.launcher;

import android.app.WallpaperManager;

import com.clarion.unitinfo.UnitInfoManager;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The start: run with `mvn -q test -Dtest=StartExample`; prints what came up. */
@RunWith(RobolectricTestRunner.class)
public class StartExample extends Host {
  @Test
  public void start() {
    MainActivity activity = start(new UnitInfoManager(0, "head-unit"));
    WallpaperManager wallpaper = WallpaperManager.getInstance(activity);
    System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
    System.out.println("splash dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ReactContext.TAG)) {
      System.out.println("JS side: " + item.msg);
    }
    System.out.println("wallpaper desired size: " + wallpaper.getDesiredMinimumWidth() + "x" + wallpaper.getDesiredMinimumHeight());
  }
}
