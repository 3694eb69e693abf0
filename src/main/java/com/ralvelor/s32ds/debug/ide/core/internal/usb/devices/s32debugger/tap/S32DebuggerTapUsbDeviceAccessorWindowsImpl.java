/*
 * Lists Windows USB probes for one vendor/product ID pair. It runs a registry query for that pair
 * and a query of the composite-USB service. It keeps only device IDs present in both and wraps
 * each kept ID as a DeviceConnection. A connection string is made the same way: the service query
 * runs again, the device's serial is searched for, and a vendor-specific prefix is added.
 */
package com.ralvelor.s32ds.debug.ide.core.internal.usb.devices.s32debugger.tap;

import com.ralvelor.s32ds.cle.runtime.debugger.connections.registry.DebuggerConnectionDescriptor;
import com.ralvelor.s32ds.cle.runtime.debugger.connections.registry.DeviceConnection;
import com.ralvelor.s32ds.debug.ide.core.connection.Messages;
import com.ralvelor.s32ds.debug.ide.core.connection.WindowsDebuggerUsbConnection;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

public class S32DebuggerTapUsbDeviceAccessorWindowsImpl extends WindowsDebuggerUsbConnection {

	@Override
	public Collection<DeviceConnection> getConnectedDevices(DebuggerConnectionDescriptor deviceDescriptor, String vid, String pid) {
		// For example, vid "1FC9" and pid "014D" give "VID_1FC9&PID_014D".
		String deviceVidPid = String.format("VID_%s&PID_%s", vid, pid); //$NON-NLS-1$

		Collection<String> allDevices = retrieveCMSISDAPDevices(deviceVidPid);
		Collection<String> activeDevices = getActiveCMSISDAPDevices(deviceVidPid);

		// Keeps the intersection: a device listed in the registry but not reported by the service
		// query is dropped.
		Set<String> greenBoxDevices = new HashSet<>();

		for (String device : allDevices) {
			if (activeDevices.contains(device)) {
				greenBoxDevices.add(device);
			}
		}

		return createDeviceConnections(greenBoxDevices, deviceDescriptor.getConnectionName());
	}

	private Collection<String> retrieveCMSISDAPDevices(String deviceVidPid) {

		Set<String> devices = new HashSet<>();

		String request = String.format(REQUEST_TO_WINDOWS_REGISTRY_USB_DEVICES, deviceVidPid);
		List<String> result = runProcessForOutput(request);

		for (String line : result) {
			if (line.contains(deviceVidPid)) {
				// Takes the rest of the line after the first occurrence of the VID/PID text,
				// skipping one separator character. A line ending "VID_1FC9&PID_014D\X1" yields
				// "X1".
				String deviceId = line.substring(line.indexOf(deviceVidPid) + deviceVidPid.length() + 1);
				devices.add(deviceId);
			}
		}

		return devices;
	}

	private Collection<String> getActiveCMSISDAPDevices(String vidPid) {
		List<String> usbCCGPDevices = runProcessForOutput(REQUEST_TO_WINDOWS_REGISTRY_USBCCGP_SERVICE);
		return retrieveDeviceStrings(usbCCGPDevices, vidPid);
	}

	private Collection<String> retrieveDeviceStrings(Collection<String> activeDevices, String vidPid) {
		Set<String> devicesStrings = new HashSet<>();

		for (String line : activeDevices) {
			// Uses the last occurrence, unlike retrieveCMSISDAPDevices, and skips one separator
			// character in the same way.
			int vidPidIndex = line.lastIndexOf(vidPid);
			if (vidPidIndex != -1) {
				String deviceIdStr = line.substring(vidPidIndex + 1 + vidPid.length());
				devicesStrings.add(deviceIdStr);
			}
		}

		return devicesStrings;
	}

	private Collection<DeviceConnection> createDeviceConnections(Collection<String> deviceIDs, String deviceName) {
		Set<DeviceConnection> deviceNames = new HashSet<>();
		for (String deviceId : deviceIDs) {

			DeviceConnection connection = new DeviceConnection(deviceName, false);
			connection.setDeviceConnectionData(deviceId);
			// The device ID goes first in the friendly name. The accessor's runFirmwareUpdate
			// splits the name on the pattern's separator to recover it.
			connection.setDeviceUiFriendlyName(NLS.bind(Messages.Debugger_connection_ui_pattern, deviceId, deviceName));

			deviceNames.add(connection);
		}
		return deviceNames;
	}

	@Override
	public String getConnectionString(DebuggerConnectionDescriptor connectionDescriptor, DeviceConnection connectionData) {
		String deviceSerial = connectionData.getDeviceConnectionData();

		String vid = S32DebuggerTapUsbDeviceAccessor.getVidOfConnection(connectionDescriptor, connectionData);
		// If the connection matches neither pair, vid is "" and the PID lookup gives null. The
		// text built here then matches no service line.
		String deviceVidPid = String.format("VID_%s&PID_%s", vid, S32DebuggerTapUsbDeviceAccessor.getPidByVid(vid)); //$NON-NLS-1$

		Collection<String> activeDevices = getActiveCMSISDAPDevices(deviceVidPid);

		for (String deviceId : activeDevices) {
			// This is a substring match, not equality. The first hit in HashSet order wins. The
			// result is the prefix plus the serial, for example "s32dbg:usb#" followed by the
			// serial for the plain USB vendor ID.
			if (deviceId.contains(deviceSerial)) {
				StringBuilder virtualIpStr = new StringBuilder();
				virtualIpStr.append(S32DebuggerTapUsbDeviceAccessor.getVirtualPrefix(vid));
				virtualIpStr.append(deviceSerial);
				return virtualIpStr.toString();
			}
		}

		// Null means no active device ID contains the serial.
		return null;
	}

	@Override
	public String runFirmwareUpdate(String command) {
		return runFirmwareUpdateProcess(command);
	}
}
