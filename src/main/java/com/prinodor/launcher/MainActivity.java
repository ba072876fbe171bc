/*
 * Hosts the React Native launcher screen and intercepts hardware keys. Each key-down updates the
 * back or menu press counters for triple-press shortcuts, is sent to JavaScript as an onKeyUp
 * event, and is then consumed or passed on according to a key map in the static sharedData JSON.
 * Ordinary finish calls are ignored; only finishNow ends the activity and the process. The
 * wallpaper offset steps and desired size are set from the screen size on creation and again when
 * the wallpaper request returns.
 */
package com.prinodor.launcher;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.cboy.rn.splashscreen.SplashScreen;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Iterator;

import org.json.JSONObject;

public class MainActivity extends ReactActivity {

  /**
   * Request code that onActivityResult matches to reapply the wallpaper settings.
   */
  public final static int WallPaperSetResult = 625;

  /**
   * ifKeyCodeStopPropagation expects a keyCodeMap object here whose entries each hold keyCode and
   * stopPropagation; nothing in this class writes it.
   */
  public static JSONObject sharedData = new JSONObject();

  private int backBtnClickCount = 1;// 返回键被点击次数
  private long prevBackBtnTimestamp = 0;// 前一次点击的时间

  private int menuBtnClickCount = 1;// 菜单键被点击次数
  private long prevMenuBtnTimestamp = 0;// 前一次点击的时间

  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "vincicarlauncher";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    SplashScreen.show(this, true);
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate, so the window manager used for the screen size is available.
    setWallPaperFixedNormal();
  }

  private void startFloatWindowService() {
    Intent intent = new Intent(this, FloatWindowService.class);
    startService(intent);
  }

  @Override
  public void finish() {
    // 桌面程序不响应普通的 finish，退出请用 finishNow
  }

  public void finishNow() {
    super.finish();
    // Exiting after super.finish ends the whole process, including the React runtime, instead of
    // leaving it in the background.
    System.exit(1);
  }

  /**
   * 连续点击返回键3次（每次间隔小于2秒），则退出桌面程序
   */
  public void onBackPressedCustom() {
    long currentBackBtnTimestamp = System.currentTimeMillis();

    // Example: presses at 0, 1500 and 3000 ms raise the count to 1, 2 and 3, and the third one
    // exits; a gap of 2000 ms or more resets it to 1, which is also what the first press ever
    // does, since prev starts at 0.
    if (currentBackBtnTimestamp - prevBackBtnTimestamp < 2000) {
      backBtnClickCount++;
    } else {
      backBtnClickCount = 1;
    }
    prevBackBtnTimestamp = currentBackBtnTimestamp;

    if (backBtnClickCount >= 3) {
      this.finishNow();
    }

    if (backBtnClickCount == 2) {
      Toast.makeText(this, "连按返回键3次退出桌面程序", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * 连续点击菜单键3次（每次间隔小于2秒），则打开系统设置
   */
  public void onMenuPressedCustom() {
    long currentMenuBtnTimestamp = System.currentTimeMillis();

    // Same counting as the back key: three presses with gaps under 2000 ms open the settings
    // screen, and a toast appears at the second press.
    if (currentMenuBtnTimestamp - prevMenuBtnTimestamp < 2000) {
      menuBtnClickCount++;
    } else {
      menuBtnClickCount = 1;
    }
    prevMenuBtnTimestamp = currentMenuBtnTimestamp;

    if (menuBtnClickCount >= 3) {
      // Opens the settings screen through a vendor-specific intent action rather than the standard
      // Android settings action.
      Intent intent = new Intent("com.clarion.displayaudio.groundsetting");
      startActivity(intent);
    }

    if (menuBtnClickCount == 2) {
      Toast.makeText(this, "连按菜单键3次打开系统设置", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case WallPaperSetResult: {
        setWallPaperFixedNormal();
      }
    }
  }

  /**
   * Returns the stopPropagation flag of the first entry whose keyCode matches; it returns false
   * when no entry matches, when keyCodeMap is absent, or when an entry lacks a field, because the
   * JSONException is caught.
   */
  private boolean ifKeyCodeStopPropagation(int keyCode) {
    try {
      JSONObject keyCodeMap = MainActivity.sharedData.getJSONObject("keyCodeMap");
      Iterator<?> keys = keyCodeMap.keys();
      while(keys.hasNext()) {
        String key = keys.next().toString();
        JSONObject configInfo = keyCodeMap.getJSONObject(key);
        int cKeyCode = configInfo.getInt("keyCode");
        if (cKeyCode == keyCode) {
          return configInfo.getBoolean("stopPropagation");
        }
      }
    } catch (Exception e) {
      return false;
    }
    return false;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Only down events reach the press counters and the JS event.
    if(event.getAction() != KeyEvent.ACTION_DOWN){
      // Non-down events get default handling, but this method still returns false for them.
      super.dispatchKeyEvent(event);
      return false;
    }

    int keyCode = event.getKeyCode();
    if(keyCode == KeyEvent.KEYCODE_BACK){
      this.onBackPressedCustom();
    }
    if(keyCode == KeyEvent.KEYCODE_MENU){
      this.onMenuPressedCustom();
    }

    try {
      WritableMap params = Arguments.createMap();
      params.putInt("keyCode", keyCode);
      // Sent on key-down even though the event name says key-up.
      sendEvent("onKeyUp", params);
      // Returning true consumes the key so default handling, such as back navigation, does not
      // run; otherwise default handling runs and false is returned.
      if (this.ifKeyCodeStopPropagation(keyCode)) {
        return true;
      } else {
        super.dispatchKeyEvent(event);
      }
    } catch (Exception e){
      super.dispatchKeyEvent(event);
    }
    return  false;
  }

  private void sendEvent(String eventName, @Nullable WritableMap params) {
    try {
      // Does nothing until a React instance exists; if the current context is still null, the
      // resulting exception is caught and logged.
      if (getReactNativeHost().hasInstance()) {
        ReactContext reactContext = getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit(eventName, params);
      }
    } catch(Exception e) {
      Log.e("DD", "发送事件异常");
    }
  }

  public void setWallPaperFixedNormal() {
    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
    DisplayMetrics displaymetrics = new DisplayMetrics();
    this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    // The current display's pixel size is used as the desired wallpaper size, so the wallpaper is
    // not requested wider than one screen.
    int w = displaymetrics.widthPixels;
    int h = displaymetrics.heightPixels;
    wallpaperManager.setWallpaperOffsetSteps(1, 1); // 设置壁纸滑动的水平和垂直方向的偏移步长
    wallpaperManager.suggestDesiredDimensions(w, h); //这个是设置壁纸的宽高
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
