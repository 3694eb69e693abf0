package com.ralvelor.s32ds.cle.runtime.debugger.connections.registry;

/**
 * Stand-in for the host IDE's connection registry (not to be had here): a kind of debugger
 * connection that the IDE asks an accessor about.
 */
public interface DebuggerConnectionDescriptor {

	String getConnectionName();

	boolean isEthernetConnection();
}
