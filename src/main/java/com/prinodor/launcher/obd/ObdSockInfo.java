/*
 * Holds the Bluetooth socket and connection status shared by the OBD code, with status values On
 * 1, Off 2 and Connecting 3. Each instance starts its own thread that calls checkTimeout about
 * every 8 s until interrupted.
 */
package com.prinodor.launcher.obd;

import android.bluetooth.BluetoothSocket;

public class ObdSockInfo {

	/**
	 * On: Ok 
	 * Off: is disconnect, like device is not exist
	 * Connecting: During connect-time
	 */
	static int On = 1;
	static int Off = 2;
	static int Connecting = 3;
	private int TimeoutSecond = 20;
	public boolean isSockBuilt = false;
	public BluetoothSocket socket = null;
	public int status = Off;
	public long connectionStart = 0;

	public ObdSockInfo() {
		new TimeoutThread().start();
	}

	/**
	 * Reset this socket info
	 */
	public void reset() {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {

			}
		}
		socket = null;
		isSockBuilt = false;
		status = Off;
	}

	private class TimeoutThread extends Thread {

		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {

				checkTimeout();
				try {
					Thread.sleep(8000);
				} catch (Exception e) {

				}
			}

		}

	}

	/**
	 * A Connecting status older than 20 s becomes Off. With 8 s checks it can last longer: if
	 * checks fall 16 s and 24 s after the start, the first leaves it and the second sets Off.
	 */
	public void checkTimeout() {
		if (status == Connecting) {
			if (System.currentTimeMillis() - connectionStart > TimeoutSecond * 1000) {
				status = Off;
			}
		}

	}

	public boolean isSocketBuilt() {
		return socket != null && isSockBuilt;
	}

	public boolean isConnected() {
		return (status == On);
	}

	public boolean isConnecting() {
		return (status == Connecting);
	}

}
