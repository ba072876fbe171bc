/*
 * Tests of how MainActivity handles hardware keys. Each key down is forwarded to JS as an onKeyUp
 * event, and a key map sent from JS decides which keys are consumed. Repeated Back or Menu presses
 * lead to exit or to system settings. press returns dispatchKeyEvent's result, which tells whether
 * the activity consumed the key.
 */
package com.prinodor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeysTest extends Host {

  static boolean press(MainActivity activity, int keyCode) {
    return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
  }

  @Test
  public void everyKeyDownGoesToJsAsOnKeyUp() {
    MainActivity activity = start(null);
    // With no key map, volume up is not consumed.
    assertFalse(press(activity, KeyEvent.KEYCODE_VOLUME_UP));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
    press(activity, KeyEvent.KEYCODE_BACK);
    // Only key downs reach JS, since the volume-up release adds no event. The first log line, the
    // app start, is skipped.
    assertEquals("[RCTDeviceEventEmitter.emit [onKeyUp, {keyCode=24}], RCTDeviceEventEmitter.emit [onKeyUp, {keyCode=4}]]",
        jsLog().subList(1, jsLog().size()).toString());
  }

  @Test
  public void setSharedDataStoresTheKeyCodeMapThatStopsKeys() {
    MainActivity activity = start(null);
    Result result = new Result();
    // volumeUp has stopPropagation true and must be consumed. volumeDown with false and the
    // unmapped mute key must pass on.
    bridge().setSharedData("{\"aim\":\"keyCodeMap\",\"data\":{\"volumeUp\":{\"keyCode\":24,\"stopPropagation\":true},"
        + "\"volumeDown\":{\"keyCode\":25,\"stopPropagation\":false}}}", result);
    assertEquals("done", result.value);
    assertTrue(press(activity, KeyEvent.KEYCODE_VOLUME_UP));
    assertFalse(press(activity, KeyEvent.KEYCODE_VOLUME_DOWN));
    assertFalse(press(activity, KeyEvent.KEYCODE_MUTE));

    Result bad = new Result();
    // A keyCodeMap message without data rejects with JSONException.
    bridge().setSharedData("{\"aim\":\"keyCodeMap\"}", bad);
    assertTrue(bad.error instanceof JSONException);
    // After a map whose keyCode is not a number, volume up is no longer consumed.
    bridge().setSharedData("{\"aim\":\"keyCodeMap\",\"data\":{\"volumeUp\":{\"keyCode\":\"x\"}}}", result);
    assertFalse(press(activity, KeyEvent.KEYCODE_VOLUME_UP));
  }

  @Test
  public void backThreeTimesExitsWithAToastOnTheSecond() {
    MainActivity activity = start(null);
    // The first Back shows no toast, and the second warns that three presses exit.
    press(activity, KeyEvent.KEYCODE_BACK);
    assertEquals(0, ShadowToast.shownToastCount());
    press(activity, KeyEvent.KEYCODE_BACK);
    assertEquals("连按返回键3次退出桌面程序", ShadowToast.getTextOfLatestToast());
    // The third press must call System.exit(1) and finish the activity.
    assertEquals(Integer.valueOf(1), exitStatusOf(() -> press(activity, KeyEvent.KEYCODE_BACK)));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void menuThreeTimesOpensSettingsAndALongerGapStartsAgain() throws InterruptedException {
    MainActivity activity = start(null);
    press(activity, KeyEvent.KEYCODE_MENU);
    press(activity, KeyEvent.KEYCODE_MENU);
    assertEquals("连按菜单键3次打开系统设置", ShadowToast.getTextOfLatestToast());
    // Waiting 2.1 s breaks the run, so the next two presses count as a new first and second press.
    // The second shows the warning again (count 2), and no activity starts yet.
    Thread.sleep(2100);
    press(activity, KeyEvent.KEYCODE_MENU);
    press(activity, KeyEvent.KEYCODE_MENU);
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals(2, ShadowToast.shownToastCount());
    press(activity, KeyEvent.KEYCODE_MENU);
    // The third press of the new run starts the settings action and adds no toast.
    assertEquals("com.clarion.displayaudio.groundsetting", shadowOf(activity).getNextStartedActivity().getAction());
    assertEquals(2, ShadowToast.shownToastCount());
  }
}
