package com.ralvelor.s32ds.debug.ide.core.connection;

import com.ralvelor.s32ds.cle.runtime.debugger.connections.registry.DebuggerConnectionDescriptor;
import com.ralvelor.s32ds.cle.runtime.debugger.connections.registry.DeviceConnection;

import java.util.Collection;

/**
 * The platform part of the USB probe accessor: lists the probes of one VID/PID pair, gives a
 * probe's connection string and runs a firmware update command.
 */
public interface DebuggerUsbConnectionInterface {

	/**
	 * The Linux base returns an empty collection, never null, when nothing matches or sysfs cannot
	 * be listed.
	 */
	Collection<DeviceConnection> getConnectedDevices(DebuggerConnectionDescriptor deviceDescriptor, String vid, String pid);

	String getConnectionString(DebuggerConnectionDescriptor connectionDescriptor, DeviceConnection connectionData);

	String runFirmwareUpdate(String command);
}
