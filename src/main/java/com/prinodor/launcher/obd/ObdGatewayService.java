/*
 * Runs an Android service that opens a Bluetooth socket to an OBD adapter, executes ObdCommandJob
 * commands over it and reports each finished job to an ObdResultListener. startConnectObdDevice
 * retries the socket, then sends the setup commands one by one on the calling thread while the
 * shared ObdSockInfo status is Connecting. A Select Protocol step that succeeds sets the status
 * On. After that, jobQueueThread, started in onBind, runs the queued jobs. An I/O failure in any
 * command tears the connection down and sets the status Off.
 */
package com.prinodor.launcher.obd;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;

import com.github.pires.obd.commands.protocol.EchoOffCommand;
import com.github.pires.obd.commands.protocol.LineFeedOffCommand;
import com.github.pires.obd.commands.protocol.ObdResetCommand;
import com.github.pires.obd.commands.protocol.SelectProtocolCommand;
import com.github.pires.obd.commands.protocol.TimeoutCommand;
import com.github.pires.obd.commands.temperature.AmbientAirTemperatureCommand;
import com.github.pires.obd.enums.ObdProtocols;
import com.github.pires.obd.exceptions.UnsupportedCommandException;
import com.prinodor.launcher.Obd;
import com.prinodor.launcher.SharedData;
import com.prinodor.launcher.obd.ObdCommandJob.ObdCommandJobState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class ObdGatewayService extends AbstractGatewayService {

	private static final String TAG = ObdGatewayService.class.getName();
	private BluetoothDevice dev = null;
	private InputStream socketInputStream;
	private OutputStream socketOutputStream;
	private Obd obd;
	private ObdResultListener  obdResultListener;
	private SharedData sharedData;
	private ObdGatewayServiceBinder mBinder = new ObdGatewayServiceBinder(this);
	
	/**
	 * Must be set before any job finishes, because onObdCmdResult calls it with no null check.
	 */
	public void setObdResultListener(ObdResultListener obdResultListener)
	{
		this.obdResultListener = obdResultListener;
	}

	public void setObd(Obd obd) {
		this.obd = obd;
	}

	public void setSharedData(SharedData sharedData) {
		this.sharedData = sharedData;
	}
	/**
	 * Needs setObd and setSharedData first. If a connect is already in progress it does nothing.
	 * Otherwise it drops the old connection and makes up to 30 tries; each failed connect, failed
	 * enable or 2 s wait for a disabled adapter uses one. After 30 it throws IOException, and the
	 * status stays Connecting until the 20 s timeout check sets it Off.
	 */
	public void startConnectObdDevice() throws IOException {
		synchronized (this) {
			if (!obd.sockInfo.isConnecting()) {
				
				resetObdConnectionState();
				obd.sockInfo.status = obd.sockInfo.Connecting;
				obd.sockInfo.connectionStart = System.currentTimeMillis();

				String remoteDeviceAddress = sharedData.DeviceAddress;
				BluetoothAdapter btAdapter = BluetoothAdapter
						.getDefaultAdapter();
				dev = btAdapter.getRemoteDevice(remoteDeviceAddress);
				int tryCount = 0;
				boolean isConnected = false;
				while (tryCount < 30 && !isConnected) {
					try {
						if (!btAdapter.isEnabled()) {
							btAdapter.enable();
							btAdapter.cancelDiscovery();
							Thread.sleep(2000);
							tryCount++;
							continue;
						}
					} catch (Exception e) {
						tryCount++;
						continue;
					}

					try {
						obd.sockInfo.socket = BluetoothManager
								.connect(dev);
						isConnected = true;
					} catch (Exception e) {
						tryCount++;
					}
				}
				if (!isConnected) {
					String msg = "[Error]尝试30次，仍旧无法建立Bluetooth Socket通道";
					throw new IOException(msg);
				}
				socketInputStream = obd.sockInfo.socket.getInputStream();
				socketOutputStream = obd.sockInfo.socket.getOutputStream();

				obd.sockInfo.isSockBuilt = true;
				// The retries may have outlasted the timeout check, which then set Off; the init
				// steps get Connecting back, with their own 20 s.
				obd.sockInfo.status = obd.sockInfo.Connecting;
				obd.sockInfo.connectionStart = System.currentTimeMillis();

				// The status is Connecting here, so jobQueueThread ignores the queue and
				// initObdConfig runs each step itself.
				initObdConfig();
			}
		}
	}
	/**
	 * Closes both streams and the socket, ignoring close errors, and leaves the status Off through
	 * ObdSockInfo.reset.
	 */
	public void resetObdConnectionState() {
		// 清空Obd指令任务
		jobsQueue.clear();
		
		try {
			if(socketInputStream!= null)
			{
				socketInputStream.close();
				socketInputStream = null;
			}
			
		} catch (Exception e) {
		}
		try {
			if(socketOutputStream!=  null)
			{
				socketOutputStream.close();
				socketOutputStream.close();
			}
			
		} catch (Exception e) {
		}
		obd.sockInfo.reset();
	}
	
	public void stopObdConnection() {
		resetObdConnectionState();
		obd.onObdDisconnect();
	}

	/**
	 * Each step is queued and then taken by executeQueueNow, so the order is reset, a 500 ms
	 * pause, echo off twice, line feeds off, timeout 62, automatic protocol, then ambient air
	 * temperature. A failed step does not stop the rest; its state goes to the listener.
	 */
	private void initObdConfig() throws IOException {
		// Clearing first keeps executeQueueNow from taking an older job in place of the reset.
		jobsQueue.clear();
		queueJob(new ObdCommandJob(new ObdResetCommand()), false);
		executeQueueNow();
		
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {

		}

		queueJob(new ObdCommandJob(new EchoOffCommand()), false);
		executeQueueNow();
		queueJob(new ObdCommandJob(new EchoOffCommand()), false);
		executeQueueNow();

		queueJob(new ObdCommandJob(new LineFeedOffCommand()), false);
		executeQueueNow();

		queueJob(new ObdCommandJob(new TimeoutCommand(62)), false);
		executeQueueNow();

		queueJob(
				new ObdCommandJob(new SelectProtocolCommand(ObdProtocols.AUTO)), false);
		executeQueueNow();

		queueJob(new ObdCommandJob(new AmbientAirTemperatureCommand()), false);
		executeQueueNow();
		queueCounter = 0L;
	}

	@Override
	public void queueJob(ObdCommandJob job,Boolean canDroped) {
		super.queueJob(job,canDroped);
	}
	/**
	 * Only a Select Protocol step that did not end in EXECUTION_ERROR moves Connecting to On.
	 * Every non-null job then reaches the listener, whatever its state.
	 */
	private void onObdCmdResult(ObdCommandJob job)
	{
		if(null != job )
		{
			if(obd.sockInfo.status== obd.sockInfo.Connecting && job.getCommand().getName().contains("Select Protocol") &&
					job.getState()!= ObdCommandJobState.EXECUTION_ERROR)
			{
				obd.sockInfo.status = obd.sockInfo.On;
				obd.onObdConnect();
			}
			obdResultListener.stateUpdate(job);
		}
	}
	@Override
	protected void executeQueue() throws InterruptedException {
		ObdCommandJob job = null;
		
		try {
			//Take job indicate get job and delete it from queue. The wait is bounded: jobQueueThread
			// may still wait here from an earlier session and take an init step, which then runs there.
			job = jobsQueue.poll(1, TimeUnit.SECONDS);
			if(job == null)
			{
				return;
			}
			
			if (job.getState().equals(ObdCommandJobState.NEW)) {
				job.setState(ObdCommandJobState.RUNNING);
				job.getCommand().run(socketInputStream,
							socketOutputStream);

			}
		} catch (UnsupportedCommandException u) {
			job.setState(ObdCommandJobState.NOT_SUPPORTED);
		}
		catch (InterruptedException e) {
			// Kept set, so that jobQueueThread's loop ends (see onDestroy).
			Thread.currentThread().interrupt();
			stopObdConnection();
		} catch (IOException io) {
			if (io.getMessage() != null && io.getMessage().contains("Broken pipe"))
				job.setState(ObdCommandJobState.BROKEN_PIPE);
			else
				job.setState(ObdCommandJobState.EXECUTION_ERROR);
			stopObdConnection();
		} catch (Exception e) {
			job.setState(ObdCommandJobState.EXECUTION_ERROR);
		}
		// Reached on all paths but the early return, so failed jobs reach the listener too; job is
		// null only after an interrupt in poll.
		onObdCmdResult(job);
	}
	/**
	 * Swallows anything executeQueue throws, so the next setup step still runs.
	 */
	protected void executeQueueNow()
	{
		try {
			executeQueue();
		} catch (Exception e) {

		}
	}

	/**
	 * Until interrupted, takes jobs through executeQueue whenever the status is On.
	 */
	private Thread jobQueueThread = new Thread(new Runnable() {

		@Override
		public void run() {
			try {
				while (!Thread.currentThread().isInterrupted()) {
					try {
						if (obd.sockInfo.isConnected()) {
							executeQueue();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				jobQueueThread.interrupt();
			}
		}
	});
	
	@Override
	public IBinder onBind(Intent intent) {
		jobQueueThread.start();
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Interrupting ends the queue loop, either at its flag check or during the 1 s poll.
		jobQueueThread.interrupt();
		super.onDestroy();
	}
}
