package com.ralvelor.s32ds.cle.runtime.debugger.connections.registry;

import java.util.Collection;

/**
 * Stand-in for the host IDE's connection registry (not to be had here): what the IDE calls to
 * list the devices of a connection kind and to get a device's connection string.
 */
public interface DebuggerConnectionAccessor {

	Collection<DeviceConnection> getActiveDeviceConnections(DebuggerConnectionDescriptor connectionDescriptor);

	String getConnectionString(DebuggerConnectionDescriptor connectionDescriptor, DeviceConnection connectionData);
}
