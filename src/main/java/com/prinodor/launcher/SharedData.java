/*
 * Holds the latest OBD readings, the chosen device address, configuration maps from JavaScript and
 * two connectivity flags. Callers read the public fields directly, while Obd's result listener
 * writes readings through the setters. resetDefault zeroes only the readings. The two update
 * methods query the system when called, and the instance gets its Context through injection.
 */
package com.prinodor.launcher;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.react.bridge.ReadableMap;

import javax.inject.Inject;

public class SharedData {

    /**
     * Empty until connectDevice sets it; resetDefault leaves it unchanged.
     */
    public String DeviceAddress = "";

    public ReadableMap simulateSoundConfig = null;

    public ReadableMap theme = null;

    public int rpm = 0;

    /**
     * Filled from the speed command's metric speed; distanceSinceCC is filled from its km value.
     */
    public int speed = 0;

    public int distanceSinceCC = 0;

    public float throttlePosition = 0;

    public float engineLoad = 0;

    public float engineCoolantTemperature = 0;

    public float intakeManifoldPressure = 0;

    public boolean isConnectedWifi = false;

    public boolean isConnectedBluetooth = false;

    private Context context;

    @Inject
    SharedData(Context context) {
        this.context = context;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.DeviceAddress = deviceAddress;
    }

    public void setRpm(int rpm) {
        this.rpm = rpm;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setDistanceSinceCC(int distanceSinceCC) {
        this.distanceSinceCC = distanceSinceCC;
    }

    public void setEngineCoolantTemperature(float engineCoolantTemperature) {
        this.engineCoolantTemperature = engineCoolantTemperature;
    }

    public void setEngineLoad(float engineLoad) {
        this.engineLoad = engineLoad;
    }

    public void setIntakeManifoldPressure(float intakeManifoldPressure) {
        this.intakeManifoldPressure = intakeManifoldPressure;
    }

    public void setThrottlePosition(float throttlePosition) {
        this.throttlePosition = throttlePosition;
    }

    public void setSimulateSoundConfig(ReadableMap simulateSoundConfig) {

        this.simulateSoundConfig = simulateSoundConfig;
    }

    public void setTheme(ReadableMap theme) {
        this.theme = theme;
    }

    /**
     * Leaves DeviceAddress, the configuration maps and the connectivity flags untouched.
     */
    public void resetDefault() {
        rpm = 0;
        speed = 0;
        distanceSinceCC = 0;
        throttlePosition = 0;
        engineLoad = 0;
        engineCoolantTemperature = 0;
        intakeManifoldPressure = 0;
    }

    /**
     * True only if a connectivity manager exists, an active network is present and connected, and
     * its type is Wi-Fi. A missing manager, no network or any other network type gives false.
     */
    public void updateIsConnectedWifi() {
        ConnectivityManager connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == connectivityManager.TYPE_WIFI) {
                    this.isConnectedWifi = true;
                    return;
                }
            }
        }
        this.isConnectedWifi = false;
    }

    /**
     * True means an adapter exists and is enabled, not that a device is paired or linked. A
     * missing adapter throws into the catch, which sets false.
     */
    public void updateIsConnectedBluetooth() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                throw new Exception("不支持蓝牙");
            }
            if (bluetoothAdapter.isEnabled()) {
                isConnectedBluetooth = true;
            }
            else {
                isConnectedBluetooth = false;
            }
        }
        catch (Exception e) {
            isConnectedBluetooth = false;
        }
    }

}
