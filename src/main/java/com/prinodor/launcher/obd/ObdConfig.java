/*
 * Lists five extra OBD commands to poll: DistanceSinceCCCommand, throttle position, engine load,
 * coolant temperature and intake manifold pressure. Each call builds fresh command objects, so
 * results stored in them by one list are never shared with another.
 */
package com.prinodor.launcher.obd;

import com.github.pires.obd.commands.ObdCommand;
import com.github.pires.obd.commands.control.DistanceSinceCCCommand;
import com.github.pires.obd.commands.engine.LoadCommand;
import com.github.pires.obd.commands.engine.ThrottlePositionCommand;
import com.github.pires.obd.commands.pressure.IntakeManifoldPressureCommand;
import com.github.pires.obd.commands.temperature.EngineCoolantTemperatureCommand;

import java.util.ArrayList;

/**
 * The commands polled besides RPM and speed, new instances on every call.
 */
public class ObdConfig {

	public static ArrayList<ObdCommand> getCommands() {
		ArrayList<ObdCommand> cmds = new ArrayList<ObdCommand>();
		cmds.add(new DistanceSinceCCCommand());
		cmds.add(new ThrottlePositionCommand());
		cmds.add(new LoadCommand());
		cmds.add(new EngineCoolantTemperatureCommand());
		cmds.add(new IntakeManifoldPressureCommand());
		return cmds;
	}
}
