/*
 * Opens an RFCOMM socket to a device using the Serial Port Profile UUID. connect blocks until the
 * link is up and throws IOException on failure, leaving the socket for the caller to close.
 */
package com.prinodor.launcher.obd;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public class BluetoothManager {

	/**
	 * Serial Port Profile, the service an ELM327 adapter offers.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static BluetoothSocket connect(BluetoothDevice dev) throws IOException {
		BluetoothSocket sock = dev.createRfcommSocketToServiceRecord(MY_UUID);
		sock.connect();
		return sock;
	}
}
