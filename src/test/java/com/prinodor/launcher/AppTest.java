/*
 * Robolectric tests of the launcher's start, wallpaper handling, exit and boot start. Each test
 * drives the real MainActivity through Host.start and the Bridge module registered in the React
 * context. JS is absent, so the tests read what would have reached it from the log that jsLog
 * collects.
 */
package com.prinodor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends Host {

  /**
   * The wallpaper counts as fixed when its desired minimum size equals the display's pixel size
   * and both step values held by ShadowWallpaperHints are exactly 1, with a delta of 0.
   */
  static void assertWallpaperFixed(MainActivity activity) {
    DisplayMetrics display = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(display);
    WallpaperManager wallpaper = WallpaperManager.getInstance(activity);
    assertEquals(display.widthPixels, wallpaper.getDesiredMinimumWidth());
    assertEquals(display.heightPixels, wallpaper.getDesiredMinimumHeight());
    assertEquals(1f, ShadowWallpaperHints.xStep, 0);
    assertEquals(1f, ShadowWallpaperHints.yStep, 0);
  }

  @Test
  public void startsFromTheManifestWithSplashBridgeAndFixedWallpaper() {
    // With no head-unit service the start must still show the splash dialog and run the JS app
    // with Bridge listed as its native module.
    MainActivity activity = start(null);
    assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertTrue(jsLog().contains("Running \"vincicarlauncher\" with native modules [Bridge]"));
    assertEquals("Bridge", bridge().getName());
    assertWallpaperFixed(activity);
  }

  @Test
  public void wallpaperChooserResultAndSetWallPaperFixedFixItAgain() {
    MainActivity activity = start(null);
    WallpaperManager wallpaper = WallpaperManager.getInstance(activity);
    Result result = new Result();
    // The promise resolves "Done" right after the chooser is started, before any result comes
    // back.
    bridge().openSetWallPaperActivity(result);
    assertEquals("Done", result.value);
    ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
    // The chooser is started for result with request code 625 and wraps an ACTION_SET_WALLPAPER
    // intent.
    assertEquals(625, chooser.requestCode);
    assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    // Spoiling the desired size to 1x1 first means the next check proves that receiving the
    // chooser's result restores it.
    wallpaper.suggestDesiredDimensions(1, 1);
    shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
    assertWallpaperFixed(activity);

    // The same spoiling again shows that setWallPaperFixed restores the size on its own.
    wallpaper.suggestDesiredDimensions(1, 1);
    bridge().setWallPaperFixed(new Result());
    assertWallpaperFixed(activity);
  }

  @Test
  public void exitAppReleasesObdThenEndsActivityAndProcess() {
    MainActivity activity = start(null);
    Application app = RuntimeEnvironment.getApplication();
    // exitApp must reach System.exit(1), which exitStatusOf intercepts. By then it must have
    // unbound one service connection and finished the activity.
    assertEquals(Integer.valueOf(1), exitStatusOf(() -> bridge().exitApp()));
    assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void bootCompletedRunsTheOnDeviceStartTask() {
    Application app = RuntimeEnvironment.getApplication();
    // The broadcast is delivered on the main looper, so idling it is what lets the receiver start
    // OnDeviceStartService.
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(OnDeviceStartService.class.getName(), started.getComponent().getClassName());
    // Robolectric only records started services, so the service is built and started by hand from
    // the recorded intent.
    Robolectric.buildService(OnDeviceStartService.class, started).create().startCommand(0, 1);
    // The log line shows the task name, a 5000 ms timeout and the action carried in the extras.
    assertTrue(jsLog().contains("Headless task \"OnDeviceStart\" timeout 5000 ms with {action=android.intent.action.BOOT_COMPLETED}"));
  }

  @Test
  public void onDeviceStartRunsNoTaskForAnotherAction() {
    // An action extra other than the boot action must lead to no headless task at all.
    Intent other = new Intent(RuntimeEnvironment.getApplication(), OnDeviceStartService.class).putExtra("action", "other");
    Robolectric.buildService(OnDeviceStartService.class, other).create().startCommand(0, 1);
    assertFalse(jsLog().toString().contains("Headless task"));
  }
}
