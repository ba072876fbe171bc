package com.prinodor.launcher.obd;

/**
* obd command result listener
* 
* */
public interface ObdResultListener {	
	/**
	 * Called for every executed job on the thread that ran it, including failed ones.
	 */
	public void stateUpdate(final ObdCommandJob job);
}
