/*
 * Runs the headless JavaScript task "OnDeviceStart" with the intent extras as arguments and a 5000
 * ms timeout, but only when the "action" string extra equals the boot-completed action. For any
 * other value it returns null, so no task runs.
 */
package com.prinodor.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public class OnDeviceStartService extends HeadlessJsTaskService {

    @Override
    protected @Nullable HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Bundle extras = intent.getExtras();
        HeadlessJsTaskConfig config = null;
        if (intent.getStringExtra("action").equals("android.intent.action.BOOT_COMPLETED")) {
            Log.d("InfoBayMax", "启动OnDeviceStart Task");
            config = new HeadlessJsTaskConfig(
                    "OnDeviceStart",
                    Arguments.fromBundle(extras),
                    5000); //5000表示5秒后停止
        }
        return config;
    }
}
