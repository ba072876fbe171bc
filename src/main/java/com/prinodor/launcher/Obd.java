/*
 * Connects the React Native side of the app to a bound ObdGatewayService, which talks to an OBD-II
 * adapter over Bluetooth. The constructor binds the service and starts a polling thread. When the
 * ServiceConnection callback delivers the service, it is handed the shared SharedData, a result
 * listener and this Obd. While connected, the polling thread queues RPM, speed and the ObdConfig
 * command set at different rates. The service reports each finished job to the listener, which
 * writes decoded values into SharedData and feeds RPM to Simulatesound. Connect and disconnect
 * events go to JavaScript, and onDestroy stops the thread and unbinds.
 */
package com.prinodor.launcher;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.github.pires.obd.commands.ObdCommand;
import com.github.pires.obd.commands.SpeedCommand;
import com.github.pires.obd.commands.control.DistanceSinceCCCommand;
import com.github.pires.obd.commands.engine.LoadCommand;
import com.github.pires.obd.commands.engine.RPMCommand;
import com.github.pires.obd.commands.engine.ThrottlePositionCommand;
import com.github.pires.obd.commands.pressure.IntakeManifoldPressureCommand;
import com.github.pires.obd.commands.temperature.EngineCoolantTemperatureCommand;
import com.github.pires.obd.enums.AvailableCommandNames;
import com.prinodor.launcher.obd.ObdCommandJob;
import com.prinodor.launcher.obd.ObdConfig;
import com.prinodor.launcher.obd.ObdGatewayService;
import com.prinodor.launcher.obd.ObdGatewayServiceBinder;
import com.prinodor.launcher.obd.ObdResultListener;
import com.prinodor.launcher.obd.ObdSockInfo;
import com.prinodor.simulatesound.Simulatesound;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Obd {

    public static String Tag = Obd.class.getName();

    private Context context;
    private SharedData sharedData;
    private Simulatesound simulatesound;
    private ReactNativeHost nativeHost;

    /**
     * Created in the constructor and reset when the service disconnects or on destroy; isConnected
     * reads its connection state.
     */
    public ObdSockInfo sockInfo = null;

    /**
     * Both service references stay null until onServiceConnected runs, and are cleared again on
     * disconnect or destroy; a null service means no OBD work can be queued.
     */
    private ObdGatewayServiceBinder obdGatewayServiceBinder;
    private ObdGatewayService obdGatewayService;

    /**
     * sockInfo is created before binding and before the thread starts, because isConnected and
     * onServiceDisconnected dereference it. Binding is asynchronous, so the service fields are
     * still null when the constructor returns.
     */
    Obd(Context context, SharedData sharedData, Simulatesound simulatesound,
        ReactNativeHost nativeHost) {
        this.context = context;
        this.sharedData = sharedData;
        this.simulatesound = simulatesound;
        this.nativeHost = nativeHost;
        this.sockInfo = new ObdSockInfo();
        this.connectObdGatewayService();
        this.rpmGetThread.start();
    }

    /**
     * Resolves with a JSON array string of objects holding name and address for each bonded
     * device, or "[]" when none are bonded. Any exception rejects the promise, for example when
     * getDefaultAdapter returns null on hardware without Bluetooth.
     */
    public void getPairedDevicesList(Promise promise) {

        try {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            JSONArray deviceList_json = new JSONArray();
            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    JSONObject device_json = new JSONObject();
                    device_json.put("name", device.getName());
                    device_json.put("address", device.getAddress());
                    deviceList_json.put(device_json);
                }
            }
            promise.resolve(deviceList_json.toString());
        }
        catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * True only when the service is bound and the socket info reports a live link; the polling
     * thread checks this before each use of obdGatewayService.
     */
    public boolean isConnected() {
        return this.obdGatewayService != null && this.sockInfo.isConnected();
    }

    /**
     * The address is stored in the SharedData instance that is also given to the service. The
     * promise resolves at once with a fixed message, so it only signals that an attempt started,
     * not that it succeeded.
     */
    public void connectDevice(String address, Promise promise) {
        this.sharedData.setDeviceAddress(address);
        new ConnectThread().start();
        promise.resolve("已开始OBD连接");
    }

    /**
     * Runs the connection attempt off the caller's thread. If the service is not bound yet, the
     * check below only requests a bind, which completes later; any exception ends the thread
     * without a report.
     */
    private class ConnectThread extends Thread {
        @Override
        public void run() {
            try {
                checkIfObdGatewayServiceConnected();
                obdGatewayService.startConnectObdDevice();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The result arrives through
     * obdGatewayServiceConn, and exceptions from bindService are ignored.
     */
    private void connectObdGatewayService() {

        try {
            Intent bindIntent = new Intent(context, ObdGatewayService.class);
            context.bindService(bindIntent, obdGatewayServiceConn,
                    Context.BIND_AUTO_CREATE);
        }
        catch (Exception e) {

        }
    }

    /**
     * Requests a new bind only when no service reference is held; it does not wait for the bind to
     * finish.
     */
    private void checkIfObdGatewayServiceConnected() {
        if (this.obdGatewayService == null) {
            connectObdGatewayService();
        }
    }

    /**
     * The binder is cast to ObdGatewayServiceBinder, so the service must return that binder type.
     * On disconnect the references are cleared and sockInfo is reset, so isConnected turns false
     * and polling stops queueing jobs.
     */
    private ServiceConnection obdGatewayServiceConn = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            sockInfo.reset();
            obdGatewayServiceBinder = null;
            obdGatewayService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            obdGatewayServiceBinder = (ObdGatewayServiceBinder) serviceBinder;
            obdGatewayService = obdGatewayServiceBinder.getService();
            obdGatewayService.setSharedData(sharedData);
            obdGatewayService.setObdResultListener(obdResultListener);
            obdGatewayService.setObd(Obd.this);
        }
    };

    /**
     * Emits "obdDisconnect" with the current address to JavaScript through the current React
     * context, then zeroes the live readings so stale values are not shown. resetDefault keeps
     * DeviceAddress, so the address is still available on a later event.
     */
    public void onObdDisconnect() {
        ReactContext ctx = nativeHost.getReactInstanceManager().getCurrentReactContext();
        WritableMap params = Arguments.createMap();
        params.putString("deviceAddress", sharedData.DeviceAddress);
        ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("obdDisconnect", params);
        sharedData.resetDefault();
    }

    /**
     * Emits "obdConnect" with the stored address; it needs a current React context to exist.
     */
    public void onObdConnect() {
        ReactContext ctx = nativeHost.getReactInstanceManager().getCurrentReactContext();
        WritableMap params = Arguments.createMap();
        params.putString("deviceAddress", sharedData.DeviceAddress);
        ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("obdConnect", params);
    }

    private int rpmCount = 1;

    private long rpmCountStartTimeMillis = 0;

    /**
     * Tick counters for the polling thread; each goes back to 0 when it reaches its threshold.
     */
    private int speedExecCount = 0;

    private int commonObdDataExecCount = 0;

    /**
     * Each 200 ms tick queues RPM. With sound simulation off, speed goes out every 2nd tick (about
     * 400 ms) and the ObdConfig set every 10th tick (about 2 s). With it on, those become every
     * 4th tick (about 800 ms) and every 20th tick (about 4 s). Queueing time adds to the sleep, so
     * these are lower bounds.
     */
    private Thread rpmGetThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                int waitMillis = 200;
                // An interrupt during sleep throws InterruptedException, which lands in the catch
                // and ends the loop; onDestroy relies on this to stop polling.
                while (!Thread.currentThread().isInterrupted()) {
                    if (isConnected()) {
                        speedExecCount++;
                        commonObdDataExecCount++;
                        // The threshold is re-read on each tick, so toggling simulatesound.isOn
                        // changes the rate without restarting the thread.
                        if (speedExecCount >= (simulatesound.isOn ? 4 : 2)) {
                            obdGatewayService.queueJob(new ObdCommandJob(new SpeedCommand()), true);
                            speedExecCount = 0;
                        }
                        if (commonObdDataExecCount >= (simulatesound.isOn ? 20 : 10)) {
                            for (ObdCommand command : ObdConfig.getCommands()) {
                                obdGatewayService.queueJob(new ObdCommandJob(command), true);
                            }
                            commonObdDataExecCount = 0;
                        }
                        // RPM is queued on every tick, after any speed or common-data jobs due on
                        // that tick.
                        obdGatewayService.queueJob(new ObdCommandJob(new RPMCommand()), true);
                    }
                    Thread.sleep(waitMillis);
                }
            }
            catch (Exception e) {
                rpmGetThread.interrupt();
                Log.e(Tag, "rpmGetThread 出错");
            }

        }
    });

    /**
     * Dispatches on the command name. Jobs in an error, broken-pipe or not-supported state are
     * skipped, so SharedData keeps its previous value. Each cast relies on the name matching the
     * command class, and a cast or parse exception is logged at debug level and dropped.
     */
    private ObdResultListener obdResultListener = new ObdResultListener() {
        @Override
        public void stateUpdate(final ObdCommandJob job) {
            ObdCommand cmd = job.getCommand();
            String cmdName = job.getCommand().getName();
            try {
                if (job.getState().equals(ObdCommandJob.ObdCommandJobState.EXECUTION_ERROR) ||
                        job.getState().equals(ObdCommandJob.ObdCommandJobState.BROKEN_PIPE) ||
                        job.getState().equals(ObdCommandJob.ObdCommandJobState.NOT_SUPPORTED)) {

                }
                else if (cmdName.equals(AvailableCommandNames.ENGINE_RPM.getValue())) {
                    // RPM is the only reading also pushed to Simulatesound, which drives the
                    // simulated sound.
                    int rpm = ((RPMCommand)cmd).getRPM();
                    sharedData.setRpm(rpm);
                    simulatesound.setRpm(rpm);
                }
                else if (cmdName.equals(AvailableCommandNames.SPEED.getValue())) {
                    sharedData.setSpeed(((SpeedCommand)cmd).getMetricSpeed());
                }
                else if (cmdName.equals(AvailableCommandNames.DISTANCE_TRAVELED_AFTER_CODES_CLEARED.getValue())) {
                    sharedData.setDistanceSinceCC(((DistanceSinceCCCommand)cmd).getKm());
                }
                else if (cmdName.equals(AvailableCommandNames.THROTTLE_POS.getValue())) {
                    sharedData.setThrottlePosition(((ThrottlePositionCommand)cmd).getPercentage());
                }
                else if (cmdName.equals(AvailableCommandNames.ENGINE_LOAD.getValue())) {
                    sharedData.setEngineLoad(((LoadCommand)cmd).getPercentage());
                }
                else if (cmdName.equals(AvailableCommandNames.ENGINE_COOLANT_TEMP.getValue())) {
                    sharedData.setEngineCoolantTemperature(((EngineCoolantTemperatureCommand)cmd).getTemperature());
                }
                else if (cmdName.equals(AvailableCommandNames.INTAKE_MANIFOLD_PRESSURE.getValue())) {
                    sharedData.setIntakeManifoldPressure(((IntakeManifoldPressureCommand)cmd).getMetricUnit());
                }
            }
            catch (Exception e) {
                Log.d(Obd.Tag, "转换OBD Result数据失败");
            }
        }
    };

    /**
     * unbindService does not trigger onServiceDisconnected, so the references are cleared here by
     * hand. The thread is interrupted first so it stops queueing jobs before the service goes
     * away.
     */
    protected void onDestroy() {
        rpmGetThread.interrupt();
        this.sockInfo.reset();
        context.unbindService(obdGatewayServiceConn);
        obdGatewayService = null;
        obdGatewayServiceBinder = null;
        this.simulatesound.onDestory();
    }

}
