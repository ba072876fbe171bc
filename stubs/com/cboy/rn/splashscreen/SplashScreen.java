/*
 * Stand-in for react-native-splash-screen's SplashScreen: the npm package's styles inherit the support
 * library's AppCompat theme, whose resources would outgrow this one call. It shows a full-screen
 * Dialog holding the app's launch_screen layout; see README.md.
 */
package com.cboy.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;

public class SplashScreen {

  public static void show(Activity activity, boolean fullScreen) {
    Dialog splashDialog = new Dialog(activity, fullScreen
        ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Black_NoTitleBar);
    splashDialog.setContentView(activity.getResources().getIdentifier("launch_screen", "layout", activity.getPackageName()));
    splashDialog.setCancelable(false);
    if (!activity.isFinishing()) {
      splashDialog.show();
    }
  }
}
