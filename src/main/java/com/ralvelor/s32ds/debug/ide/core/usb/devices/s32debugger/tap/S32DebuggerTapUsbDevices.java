/*
 * Lists USB-attached S32 debug probes on the FW106 path and starts a firmware update on one of
 * them. Both static methods delegate to one shared accessor, and a fixed anonymous connection
 * descriptor is passed to it when listing connections.
 */
package com.ralvelor.s32ds.debug.ide.core.usb.devices.s32debugger.tap;

import com.ralvelor.s32ds.cle.runtime.debugger.connections.registry.DebuggerConnectionDescriptor;
import com.ralvelor.s32ds.debug.ide.core.internal.usb.devices.s32debugger.tap.S32DebuggerTapUsbDeviceAccessor;

import java.util.Collection;
import java.util.stream.Collectors;

public class S32DebuggerTapUsbDevices {

	private static String TEST_CONNECTION_NAME = "S32 Debug Probe - USB";

	private static final S32DebuggerTapUsbDeviceAccessor ACCESSOR = new S32DebuggerTapUsbDeviceAccessor();

	/**
	 * Accepts only the debugger ids "s32debugger" and "s32debuggerflashprogrammer", and reports a
	 * non-Ethernet connection with priority -1.
	 */
	private static final DebuggerConnectionDescriptor DESCRIPTOR = new DebuggerConnectionDescriptor() {

		public boolean supportsDebuggerId(String debuggerId) {
			if (!("s32debugger".equals(debuggerId) || "s32debuggerflashprogrammer".equals(debuggerId))) {
				return false;
			}
			return true;
		}

		public boolean isEthernetConnection() {
			return false;
		}

		public int getPriority() {
			return -1;
		}

		@Override
		public String getConnectionName() {
			return TEST_CONNECTION_NAME;
		}

		public String getConnectionDescription() {
			return "";
		}
	};

	/**
	 * Maps each active connection to its UI friendly name and collects the names into a set, so
	 * duplicate names become one entry.
	 */
	public static Collection<String> getConnectedUSBDevicesFW106() {
		return ACCESSOR.getActiveFW106DeviceConnections(DESCRIPTOR)
				.stream()
				.map(c -> c.getDeviceUiFriendlyName())
				.collect(Collectors.toSet());
	}

	/**
	 * Passes the friendly name straight to the accessor and returns its result string unchanged.
	 */
	public static String updateUSBDeviceFW106(String deviceFriendlyName) {
		return ACCESSOR.runFirmwareUpdate(deviceFriendlyName);
	}

}
