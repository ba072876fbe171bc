/*
 * Keeps the given Context; start, stop, setRpm and setCarType have empty bodies, so calls change
 * nothing.
 */
package com.prinodor.launcher.voice_simulater;

import android.content.Context;

public class VoicePlayer {

	private Context context;

	public VoicePlayer(Context context) {
		super();
		this.context = context;
	}

	public void start() {

	}

	public void stop() {

	}

	public void setRpm(int rpm) {

	}

	public void setCarType(String carType) {

	}

}
