package com.ralvelor.s32ds.debug.ide.core.connection;

import com.ralvelor.s32ds.cle.runtime.debugger.connections.registry.DebuggerConnectionDescriptor;
import com.ralvelor.s32ds.cle.runtime.debugger.connections.registry.DeviceConnection;
import com.ralvelor.s32ds.debug.ide.core.DebuggerUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

/**
 * Linux base: the probes are the USB devices in sysfs; commands are shell pipelines run by
 * /bin/sh.
 */
public abstract class LinuxDebuggerUsbConnection implements DebuggerUsbConnectionInterface {

	private static final String USB_DEVICES = "/sys/bus/usb/devices"; //$NON-NLS-1$

	/**
	 * Every USB device whose idVendor and idProduct match, ignoring case; a connection is flagged
	 * USB when the descriptor is not an Ethernet one.
	 */
	@Override
	public Collection<DeviceConnection> getConnectedDevices(DebuggerConnectionDescriptor deviceDescriptor, String vid, String pid) {
		Set<DeviceConnection> devices = new HashSet<>();
		// listFiles gives null where the folder is missing or unreadable, which yields no devices.
		File[] usbDevices = new File(USB_DEVICES).listFiles();
		if (usbDevices == null) {
			return devices;
		}

		// Entries with no idVendor file read as null, which equalsIgnoreCase never matches.
		for (File usbDevice : usbDevices) {
			// An empty vid matches no device, so a null pid is never compared.
			if (vid.equalsIgnoreCase(readAttribute(usbDevice, "idVendor")) //$NON-NLS-1$
					&& pid.equalsIgnoreCase(readAttribute(usbDevice, "idProduct"))) { //$NON-NLS-1$
				// Null when the device has no serial file, and the connection data is then null
				// too.
				String serial = readAttribute(usbDevice, "serial"); //$NON-NLS-1$
				DeviceConnection connection = new DeviceConnection(deviceDescriptor.getConnectionName(), !deviceDescriptor.isEthernetConnection());
				connection.setDeviceConnectionData(serial);
				connection.setDeviceUiFriendlyName(NLS.bind(Messages.Debugger_connection_ui_pattern, serial, deviceDescriptor.getConnectionName()));
				devices.add(connection);
			}
		}
		return devices;
	}

	private static String readAttribute(File usbDevice, String attribute) {
		try {
			// trim drops the file's trailing newline; a missing or unreadable file gives null.
			return Files.readString(new File(usbDevice, attribute).toPath()).trim();
		} catch (IOException e) {
			return null;
		}
	}

	protected List<String> runProcessForOutput(String command) {
		// /bin/sh -c interprets pipes, quoting and redirection in the command; its error output
		// goes to ours.
		return DebuggerUtils.runForOutput(new ProcessBuilder("/bin/sh", "-c", command)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected String runFirmwareUpdateProcess(String command) {
		// Error output is merged in, so failure messages are returned too; the result is "" if the
		// command cannot start.
		return String.join(System.lineSeparator(),
				DebuggerUtils.runForOutput(new ProcessBuilder("/bin/sh", "-c", command).redirectErrorStream(true))); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
