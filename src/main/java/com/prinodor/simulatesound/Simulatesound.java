/*
 * Drives a native sound simulation through FMOD from RPM values. Loading the class loads the
 * native libraries, and the constructor initializes FMOD and starts a thread running the native
 * runFmod. setConfig stores settings and pushes them to native code. setRpm forwards live RPMs as
 * tweens unless an audition is running, and audition plays a rising and falling RPM sweep on its
 * own thread.
 */
package com.prinodor.simulatesound;

import android.content.Context;

import org.fmod.FMOD;

public class Simulatesound {
	public Simulatesound(Context context) {
		FMOD.init(context);
		nativeFmodRunThead.start();
	}

	public boolean isAudition = false;

	public boolean isOn = false;
	private int rpmStart = 0;
	private int volumeStartRpm = 0;
	private int volumeRpmWidth = 0;
	private int rpmPerSecondPlus = 0;
	private int rpmPerSecondMinus = 0;

	private int volume;
	private int overflowRpmCount = 0;
	private int type;
	static int maxRpm = 7000;

	private Audition auditionIns;

	public void setRpm(int rpm) {
		if (!isAudition) {
			setRpmWithTween(rpm);
		}
	}

	private int lastRpm = 0;
	private long lastRpmTimeMillis = 0;

	/**
	 * The first call only records the value and time. Later calls send the previous RPM, the new
	 * one and the milliseconds since the last call; for example, 1000 at 0 ms then 1500 at 200 ms
	 * gives setRpmTweenNative(1000, 1500, 200).
	 */
	public void setRpmWithTween(int rpm) {
		long curTimeMillis = System.currentTimeMillis();
		if (lastRpmTimeMillis > 0) {
			setRpmTweenNative(lastRpm, rpm,
					(int) (curTimeMillis - lastRpmTimeMillis));
		}
		lastRpmTimeMillis = curTimeMillis;
		lastRpm = rpm;
	}

	/**
	 * The audition is cancelled and joined first, so its final native calls happen before
	 * FMOD.close and destory.
	 */
	public void onDestory() {
		cancelAudition();
		FMOD.close();
		destory();
	}

	/**
	 * Cancelling first lets a running audition restore the old settings before the new ones are
	 * stored and pushed, so the new ones win.
	 */
	public void setConfig(boolean isOn, int volume, int type, int rpmStart,
			int volumeStartRpm, int volumeRpmWidth, int rpmPerSecondPlus,
			int rpmPerSecondMinus, int overflowRpmCount) {
		cancelAudition();
		this.isOn = isOn;
		this.volume = volume;
		this.type = type;
		this.rpmStart = rpmStart;
		this.volumeStartRpm = volumeStartRpm;
		this.volumeRpmWidth = volumeRpmWidth;
		this.rpmPerSecondPlus = rpmPerSecondPlus;
		this.rpmPerSecondMinus = rpmPerSecondMinus;
		this.overflowRpmCount = overflowRpmCount;

		setSimulateConfigNative(isOn, volume, type, rpmStart, volumeStartRpm,
				volumeRpmWidth, rpmPerSecondPlus, rpmPerSecondMinus,
				overflowRpmCount);
	}

	/**
	 * The interrupt makes the sweep's sleep throw. Its catch then sets RPM to 0 and restores the
	 * stored config, and is waited for, so that it cannot land after a new sweep or config.
	 */
	public void cancelAudition() {
		if (auditionIns != null) {
			auditionIns.interrupt();
			try {
				auditionIns.join();
			} catch (InterruptedException e) {
			}
			isAudition = false;
			auditionIns = null;
		}
	}

	public void audition() {
		cancelAudition();
		auditionIns = new Audition();
		auditionIns.start();
	}

	public native void runFmod();

	public native void setSimulateConfigNative(boolean isOn, int volume,
			int type, int rpmStart, int volumeStartRpm, int volumeRpmWidth,
			int rpmPerSecondPlus, int rpmPerSecondMinus, int overflowRpmCount);

	public native void setRpmTweenNative(int startRpm, int endRpm,
			int periodMiliSecond);

	public native void setRpmNative(int rpm);

	public native void destory();

	class Audition extends Thread {
		public void run() {
			// isOn is forced true, so the sweep is heard even when the stored setting is off.
			setSimulateConfigNative(true, volume, type, rpmStart,
					volumeStartRpm, volumeRpmWidth, rpmPerSecondPlus,
					rpmPerSecondMinus, overflowRpmCount);
			isAudition = true;
			try {
				int secondToMaxRpm = 8;
				// Time to the top scales with the range above rpmStart, 8 s for the full 0 to
				// 7000, in 50 ms steps. With rpmStart 1000, useSecond = 6000 * 8 / 7000 ≈ 6.86 and
				// count = 137.
				double useSecond = (maxRpm - rpmStart)
						* ((double) secondToMaxRpm / maxRpm);
				int count = (int) ((1000 * useSecond) / 50.0);
				int rpmToSet = 0;
				int[] rpmArr = new int[1000];
				// The cap of 500 keeps count * 2 within the 1000-entry array.
				if (count > 500) {
					count = 500;
				}
				for (int i = 0; i < count * 2; i++) {
					if (Thread.currentThread().isInterrupted()) {
						break;
					}
					if (i < count) {
						// Integer division: with count 137 the step is 6000 / 137 = 43, so the
						// rise goes 0, 43, … 5848 and starts at 0, not rpmStart.
						rpmToSet = ((maxRpm - rpmStart) / count) * i;
						rpmArr[i] = rpmToSet;
					} else {
						// Mirrors the rise: i = 137 takes rpmArr[136], and the last i = 273 takes
						// rpmArr[0].
						rpmArr[i] = rpmArr[count - (i - count) - 1];
					}
				}
				for (int i = 0; i < count * 2; i++) {
					if (Thread.currentThread().isInterrupted()) {
						break;
					}
					setRpmWithTween(rpmArr[i]);
					sleep(50);
				}
				setRpmWithTween(0);
				setSimulateConfigNative(isOn, volume, type, rpmStart,
						volumeStartRpm, volumeRpmWidth, rpmPerSecondPlus,
						rpmPerSecondMinus, overflowRpmCount);
				isAudition = false;
			} catch (Exception e) {
				setRpmWithTween(0);
				setSimulateConfigNative(isOn, volume, type, rpmStart,
						volumeStartRpm, volumeRpmWidth, rpmPerSecondPlus,
						rpmPerSecondMinus, overflowRpmCount);
				isAudition = false;
			}
		}
	}

	private Thread nativeFmodRunThead = new Thread(new Runnable() {

		@Override
		public void run() {
			runFmod();

		}
	});
	static {
		// Each FMOD library pair is optional and a missing one is ignored, while gnustl_shared and
		// simulatesound must load or class initialization fails.
		try {
			System.loadLibrary("fmodL");
			System.loadLibrary("fmodstudioL");
		} catch (UnsatisfiedLinkError t) {
		}
		try {
			System.loadLibrary("fmod");
			System.loadLibrary("fmodstudio");
		} catch (UnsatisfiedLinkError t) {
		}
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("simulatesound");

	}
}
