package com.ralvelor.s32ds.debug.ide.core.connection;

import com.ralvelor.s32ds.debug.ide.core.DebuggerUtils;

import java.util.List;

/**
 * Windows base: the probes are read from the registry with reg query. Commands are started
 * directly, without a shell, since the registry keys hold '&'.
 */
public abstract class WindowsDebuggerUsbConnection implements DebuggerUsbConnectionInterface {

	protected static final String REQUEST_TO_WINDOWS_REGISTRY_USB_DEVICES = "reg query HKLM\\SYSTEM\\CurrentControlSet\\Enum\\USB\\%s"; //$NON-NLS-1$
	protected static final String REQUEST_TO_WINDOWS_REGISTRY_USBCCGP_SERVICE = "reg query HKLM\\SYSTEM\\CurrentControlSet\\Services\\usbccgp\\Enum"; //$NON-NLS-1$

	protected List<String> runProcessForOutput(String command) {
		// Splits on each single space with no quoting, so no argument may hold a space, and two
		// spaces in a row give an empty argument.
		return DebuggerUtils.runForOutput(new ProcessBuilder(command.split(" "))); //$NON-NLS-1$
	}

	protected String runFirmwareUpdateProcess(String command) {
		// Error output is merged in, so the update's failure messages are returned too.
		return String.join(System.lineSeparator(),
				DebuggerUtils.runForOutput(new ProcessBuilder(command.split(" ")).redirectErrorStream(true))); //$NON-NLS-1$
	}
}
