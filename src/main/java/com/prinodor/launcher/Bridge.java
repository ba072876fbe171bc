/*
 * Exposes native launcher functions to React Native JavaScript under the module name "Bridge".
 * Vehicle speed reaches JavaScript by polling: a background thread copies speed from the
 * "unitinfo" system service into SharedData every 200 ms while no OBD link is up, and
 * getSharedData snapshots SharedData into a map for the caller. Other methods list launchable apps
 * with icon files, launch apps, forward Bluetooth and OBD requests to Obd, push sound and theme
 * settings into SharedData and Simulatesound, and manage icon collections through FileManager.
 * Most methods report through a Promise and reject with the caught exception on failure.
 */
package com.prinodor.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.clarion.unitinfo.UnitInfoManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.prinodor.simulatesound.Simulatesound;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bridge extends ReactContextBaseJavaModule {
    /**
     * Rejection message used when the unit-info service reference is still null.
     */
    static String emptyUnitInfoServiceString = "UnitInfoService连接出错";
    /**
     * Held as Object and cast to UnitInfoManager at each use; it stays null until
     * connectUnitInfoService_spirior finds the "unitinfo" system service, and both the polling
     * thread and the promise methods read it.
     */
    private Object mUnitInfoManager_spirior = null;
    private SharedData sharedData;
    private Simulatesound simulatesound;

    /**
     * The constructor tries the unit-info connection at once, so the polling thread may already be
     * running when JavaScript first calls in; if the service is missing here, the reference stays
     * null until setUnitInfoService retries.
     */
    public Bridge(ReactApplicationContext reactContext, Obd obd, SharedData sharedData, Simulatesound simulatesound) {
        super(reactContext);
        this.obd = obd;
        this.sharedData = sharedData;
        this.simulatesound = simulatesound;
        // This instance is used only by unzipOriginIconCollect; the other icon methods create
        // their own FileManager.
        this.fileManager = new FileManager(getReactApplicationContext());
        connectUnitInfoService_spirior();
    }

    private Obd obd;
    private FileManager fileManager;

    // 连接UnitInfoService
    private boolean connectUnitInfoService_spirior(){
        // True only when the service was found and its polling thread runs.
        boolean commectSuccess = false;
        // Any exception from getSystemService is swallowed, so the method returns false and the
        // stored reference is left unchanged.
        try {
            Object mUnitInfoManagerService = getReactApplicationContext().getSystemService("unitinfo");
            if(mUnitInfoManagerService != null) {
                // 开始连接时启动相应线程; one started by an earlier call keeps polling
                if(mUnitInfoManager_spirior == null) new unitInfoThread_spirior().start();
                // The field is set after the null check, so only the first successful connection
                // starts a thread; that new thread loops without work until this assignment lands.
                mUnitInfoManager_spirior = mUnitInfoManagerService;
                commectSuccess = true;
            }
        }catch ( Exception e){
        }
        return commectSuccess;
    }

    @Override
    public String getName() {
        return "Bridge";
    }

    /**
     * Counts getSharedData calls so the connectivity flags are refreshed only on every twentieth
     * call.
     */
    private int getSharedDataCounter = 0;

    // UnitInfoService相关信息读取线程
    private class unitInfoThread_spirior extends Thread{
        @Override
        public void run(){
            // Exceptions from a service read or a sleep are caught inside the loop, so a single
            // failure does not stop polling.
            while(!Thread.currentThread().isInterrupted()){
                try{
                    if(mUnitInfoManager_spirior != null) {
                        // 连接OBD后不再循环获取车速
                        if(!obd.isConnected()){
                            // Writes about five speed samples a second into SharedData, which
                            // getSharedData later hands to JavaScript.
                            sharedData.setSpeed(((UnitInfoManager) mUnitInfoManager_spirior).getVehicleSpeed());
                            Thread.sleep(200);
                        }else{
                            // With OBD connected the thread idles and re-checks the connection
                            // every 2 s, so speed polling resumes if the link drops.
                            Thread.sleep(2000);
                        }
                    }
                }catch (Exception e){

                }
            }
        }
    }

    // 退出程序
    @ReactMethod
    public void exitApp() {
        // Obd is shut down before the activity finishes; the cast requires the current activity to
        // be MainActivity.
        obd.onDestroy();
        ((MainActivity) getCurrentActivity()).finishNow();
    }

    // 连接UnitInfoManagerService
    @ReactMethod
    public void setUnitInfoService(Promise promise) {
        // Resolves only when the service was found; a missing service rejects.
        if(connectUnitInfoService_spirior()){
            promise.resolve("连接成功");
        }else{
            promise.reject(new Exception("连接失败"));
        }
    }

    @ReactMethod
    public void getDeviceId(Promise promise) {
        try{
            // getDeviceId, both operation-limit methods and getSpeed reject with
            // emptyUnitInfoServiceString until a connection has succeeded.
            if(mUnitInfoManager_spirior != null) {
                promise.resolve(((UnitInfoManager) mUnitInfoManager_spirior).getProductId());
            }else{
                throw new Exception(emptyUnitInfoServiceString);
            }
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getOperationLimitSetting(Promise promise) {
        try {
            if(mUnitInfoManager_spirior != null) {
                // Resolves with the service's current running regulation mode.
                promise.resolve(((UnitInfoManager) mUnitInfoManager_spirior).getRunningRegulationMode());
            }else{
                throw new Exception(emptyUnitInfoServiceString);
            }
        }catch (Exception e){
            promise.reject(e);
        }
    }

    // 设置运行限制模式
    @ReactMethod
    private void setOperationLimitSetting(int mode, Promise promise) {
        try{
            if(mUnitInfoManager_spirior != null) {
                ((UnitInfoManager) mUnitInfoManager_spirior).setRunningRegulationMode(mode);
                // Resolves with the requested mode instead of reading it back from the service.
                promise.resolve(mode);
            }else{
                throw new Exception(emptyUnitInfoServiceString);
            }
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void loadApps(Promise promise){
        try {
            // emptyAppIconsDir runs before this pass saves any icon, so the files written below
            // are not removed by it.
            FileManager fileManager = new FileManager(getReactApplicationContext());
            fileManager.emptyAppIconsDir();
            PackageManager pm = getReactApplicationContext().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Every activity that answers a MAIN/LAUNCHER intent is returned, so one package can
            // appear several times.
            List<ResolveInfo> appList1 = pm.queryIntentActivities(intent, 0);
            // Package names already emitted: a package with several launcher activities is listed
            // once, using the first activity the query returned.
            Set<String> s = new HashSet<>();
            JSONArray appList = new JSONArray();
            for (ResolveInfo l : appList1) {
                if (l != null) {
                    ApplicationInfo app = l.activityInfo.applicationInfo;
                    // Skips disabled apps, packages already listed, and the launcher package named
                    // here.
                    if(app.enabled && !s.contains(app.packageName) && !app.packageName.equals("com.vincicarlauncher")){
                        // app icon 始终以设置中为准
                        String iconUri =  "";
                        // A theme whose useIconCollectId is not "default" takes the icon from that
                        // collection; a missing key or a failed lookup is swallowed, and the app's
                        // own icon is used instead.
                        if(sharedData.theme != null){
                            try{
                                String useIconCollectId = sharedData.theme.getString("useIconCollectId");
                                if(!useIconCollectId.equals("default")){
                                    iconUri = fileManager.getPackageIconPath(app.packageName, useIconCollectId);
                                }
                            }catch (Exception e){
                            }
                        }
                        if(iconUri.equals("")){
                            // With no collection icon found, the app's own icon is saved as
                            // <packageName>.png and that path is used.
                            iconUri = fileManager.saveResToFile(app.packageName + ".png", app.loadIcon(pm));
                        }
                        if(iconUri != ""){
                            JSONObject i = new JSONObject();
                            i.put("label", pm.getApplicationLabel(app).toString()); // 应用的名字
                            i.put("packageName", app.packageName); //应用的包名
                            i.put("clsName", l.activityInfo.name);
                            i.put("isUserInstall", (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ? true : false);
                            i.put("iconUri", "file://" + iconUri);
                            appList.put(i);
                            s.add(app.packageName);
                        }
                    }
                }
            }
            // Resolves with the array serialized as a JSON string, not as a native array, so
            // JavaScript must parse it.
            promise.resolve(appList.toString());
        }catch(Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void openApp(String packageName, String clsName){
        try {
            ComponentName componet=new ComponentName(packageName,clsName);
            Intent intent = new Intent();
            intent.setComponent(componet);
            // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
            // context and not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getReactApplicationContext().startActivity(intent);
        }catch (Exception e){
            // There is no promise here; a failure, such as an uninstalled package, is reported
            // only by a toast on the current activity.
            Toast.makeText(getCurrentActivity(), "打开App失败，如果已经卸载该App，请刷新程序列表", Toast.LENGTH_SHORT).show();
        }
    }

    @ReactMethod
    public void getSpeed(Promise promise) {
        try{
            if(mUnitInfoManager_spirior != null) {
                JSONObject speedObj = new JSONObject();
                // Reads the speed directly from the service instead of from SharedData and
                // resolves a JSON string such as {"speed":42}.
                speedObj.put("speed", ((UnitInfoManager) mUnitInfoManager_spirior).getVehicleSpeed());
                promise.resolve(speedObj.toString());
            }else{
                throw new Exception(emptyUnitInfoServiceString);
            }
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getMacAddress(Promise promise) {
        String macAddress = "";
        WifiManager wifiManager = (WifiManager)this.getReactApplicationContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Resolves with an empty string when the connection info has no MAC address.
        macAddress = wifiInfo.getMacAddress() != null ? wifiInfo.getMacAddress() : "";
        promise.resolve(macAddress);
    }

    @ReactMethod
    public void openSetWallPaperActivity(Promise promise) {
        try {
            // The chooser's result goes to the current activity with request code
            // MainActivity.WallPaperSetResult.
            Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
            // Resolves once the chooser is launched, not when a wallpaper is picked.
            this.getCurrentActivity().startActivityForResult(Intent.createChooser(intent, "选择壁纸"), MainActivity.WallPaperSetResult);
            promise.resolve("Done");
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void setWallPaperFixed(Promise promise) {
        // A null current activity or one that is not a MainActivity throws inside the try and
        // becomes a rejection.
        try{
            ((MainActivity)this.getCurrentActivity()).setWallPaperFixedNormal();
            promise.resolve("Done");
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void setSharedData(String jsonData, Promise promise) {
        try{
            // Expects JSON such as {"aim":"theme","data":{...}}; the data object is put into
            // MainActivity's static sharedData under the aim key, which is separate from this
            // class's SharedData field, and a missing key or non-object data rejects.
            JSONObject setP = new JSONObject(jsonData);
            MainActivity.sharedData.put(setP.getString("aim"), setP.getJSONObject("data"));
            promise.resolve("done");
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getBluetoothDevicesList(String aim, Promise promise) {
        try{
            // Only "paired" is handled, and Obd.getPairedDevicesList settles the promise itself;
            // any other aim rejects with a plain message string.
            if(aim.equals("paired")){
                obd.getPairedDevicesList(promise);
            }else{
                promise.reject("尚未实现未配对蓝牙设备列表");
            }
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void connectDevice_obd(String macAddress, Promise promise) {
         // The promise is passed on for Obd to settle; this method neither resolves nor rejects
         // it.
         obd.connectDevice(macAddress, promise);
    }

    @ReactMethod
    public void setSharedDataFromRN(ReadableMap sharedDataMap, Promise promise){
        // 模拟声音
        try {
            // Steps run in order: store the sound config, store the theme, configure
            // Simulatesound. If a later step throws, the earlier ones stay applied, so SharedData
            // can hold the new sound config while Simulatesound keeps the old one.
            ReadableMap props = sharedDataMap.getMap("simulateSoundConfig");
            sharedData.setSimulateSoundConfig(props);
            sharedData.setTheme(sharedDataMap.getMap("theme"));
            // isOn and eight integer keys must all be present with matching types; the arguments
            // are positional, so their order must match the parameters of Simulatesound.setConfig.
            simulatesound.setConfig(
                    props.getBoolean("isOn"),
                    props.getInt("volume"),
                    props.getInt("type"),
                    props.getInt("rpmStart"),
                    props.getInt("volumeStartRpm"),
                    props.getInt("volumeRpmWidth"),
                    props.getInt("rpmPerSecondPlus"),
                    props.getInt("rpmPerSecondMinus"),
                    props.getInt("overflowRpmCount")
            );
            promise.resolve("done");
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void isConnected_obd(Promise promise) {
        try{
            boolean isConnect = obd.isConnected();
            // A disconnected state is reported as a rejection, so JavaScript handles "not
            // connected" on its error path.
            if(isConnect){
                promise.resolve("done");
            }else{
                throw new Exception("尚未连接");
            }
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getSharedData(Promise promise) {
        try{

            getSharedDataCounter ++;
            // For example, calls 1 to 19 return the cached connectivity flags, and call 20
            // refreshes both and resets the counter to 0.
            if(getSharedDataCounter >= 20 ){
                sharedData.updateIsConnectedBluetooth();
                sharedData.updateIsConnectedWifi();
                getSharedDataCounter = 0;
            }

            // Returns a native map, unlike getSpeed and loadApps, which return JSON strings; the
            // fields are read one by one while the polling thread may be writing speed, so the
            // snapshot is not taken atomically.
            WritableMap sharedDataOffer = Arguments.createMap();
            sharedDataOffer.putInt("rpm", sharedData.rpm);
            sharedDataOffer.putInt("speed", sharedData.speed);
            sharedDataOffer.putInt("distanceSinceCC", sharedData.distanceSinceCC);
            sharedDataOffer.putDouble("throttlePosition", sharedData.throttlePosition);
            sharedDataOffer.putDouble("engineLoad", sharedData.engineLoad);
            sharedDataOffer.putDouble("engineCoolantTemperature", sharedData.engineCoolantTemperature);
            sharedDataOffer.putDouble("intakeManifoldPressure", sharedData.intakeManifoldPressure);
            sharedDataOffer.putBoolean("isConnectedBluetooth", sharedData.isConnectedBluetooth);
            sharedDataOffer.putBoolean("isConnectedWifi", sharedData.isConnectedWifi);
            promise.resolve(sharedDataOffer);
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void simulatesoundAudition(Promise promise) {
        try{
            // audition runs synchronously, and the promise resolves once that call returns.
            simulatesound.audition();
            promise.resolve("done");
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void loadCustomAppIcons(Promise promise) {
        FileManager fileManager = new FileManager(getReactApplicationContext());
        // The boolean result of loadCustomAppIcons decides between resolving and rejecting.
        if(fileManager.loadCustomAppIcons()){
            promise.resolve("自定义图标解压缩成功");
        }else{
            promise.reject(new Exception("自定义图标解压缩失败"));
        }
    }

    @ReactMethod
    public void deleteAppIcons(String iconCollectId, Promise promise) {
        // 清除自定义图标
        FileManager fileManager = new FileManager(getReactApplicationContext());
        // Unlike loadCustomAppIcons, a failure here still resolves, only with a different message,
        // so callers must check the string.
        if(fileManager.delateAppIcons(iconCollectId)){
            promise.resolve("清除自定义图标成功");
        }else{
            promise.resolve("清除自定义图标失败");
        }
    }

    @ReactMethod
    public void getLocalIconCollects(Promise promise) {
        // 加载自定义图标相关信息
        FileManager fileManager = new FileManager(getReactApplicationContext());
        // Resolves with whatever getLocalIconCollects returns; nothing here catches its
        // exceptions.
        promise.resolve(fileManager.getLocalIconCollects());
    }

    @ReactMethod
    public void unzipOriginIconCollect(String fileSavePath, String unzipDirPath, Promise promise) {
        // 解压远端图标ZIP包
        if(fileManager.unzipOriginIconCollect(fileSavePath, unzipDirPath)){
            promise.resolve("done");
        }else{
            promise.reject(new Exception("解压远端图标ZIP包失败"));
        }
    }
}
