/*
 * Pairs an OBD command with a mutable state that starts as NEW.
 */
package com.prinodor.launcher.obd;

import com.github.pires.obd.commands.ObdCommand;

/**
 * One queued OBD command and how far it got.
 */
public class ObdCommandJob {

	private ObdCommand command;
	/**
	 * setState is the only way this changes; the field is not thread-guarded, so readers on
	 * another thread may see a stale value.
	 */
	private ObdCommandJobState state = ObdCommandJobState.NEW;

	public ObdCommandJob(ObdCommand command) {
		this.command = command;
	}

	public ObdCommand getCommand() {
		return command;
	}

	public ObdCommandJobState getState() {
		return state;
	}

	public void setState(ObdCommandJobState state) {
		this.state = state;
	}

	public enum ObdCommandJobState {
		NEW, RUNNING, EXECUTION_ERROR, BROKEN_PIPE, NOT_SUPPORTED
	}
}
