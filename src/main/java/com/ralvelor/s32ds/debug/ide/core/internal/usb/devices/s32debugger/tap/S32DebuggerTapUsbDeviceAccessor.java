/*
 * Finds the debug probes attached over USB for two fixed vendor/product ID pairs: a plain USB
 * probe and a USB-Ethernet probe. It also builds their connection strings and starts firmware
 * updates. The constructor picks a Windows or Linux implementation by OS and stores it in a static
 * field, with the ID map. All real work is done by that implementation. The protected static
 * helpers are called back by both implementations, so they return "" or null until an instance has
 * been constructed.
 */
package com.ralvelor.s32ds.debug.ide.core.internal.usb.devices.s32debugger.tap;

import com.ralvelor.s32ds.cle.runtime.debugger.connections.registry.DebuggerConnectionAccessor;
import com.ralvelor.s32ds.cle.runtime.debugger.connections.registry.DebuggerConnectionDescriptor;
import com.ralvelor.s32ds.cle.runtime.debugger.connections.registry.DeviceConnection;
import com.ralvelor.s32ds.debug.ide.core.DebuggerUtils;
import com.ralvelor.s32ds.debug.ide.core.connection.DebuggerUsbConnectionInterface;
import com.ralvelor.s32ds.debug.ide.core.connection.Messages;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

@SuppressWarnings("javadoc")
public class S32DebuggerTapUsbDeviceAccessor implements DebuggerConnectionAccessor {

	private static final String S32DEBUGGER_VIRTUAL_IP_PREFIX_USB = "s32dbg:usb#";
	private static final String S32DEBUGGER_VIRTUAL_IP_PREFIX_USB_ETH = "s32dbg:";

	/*
	 * USB device
	 */
	private static final String VID_USB = "1FC9";
	private static final String PID_USB = "014D";

	/*
	 * USB-Ethernet device
	 */
	private static final String VID_USB_ETH = "15A2";
	private static final String PID_USB_ETH = "0067";

	// s32tap -u MACaddress
	private static final String S32TAP_FIRMWARE_UPDATE_COMMAND = "%s -u %s";
	private static final String PATH_TO_GDB_SERVER_EXECUTABLE = "${S32DS_GDB_SERVER_EXECUTABLE_PATH}";

	private static final Map<String, String> vid2pid = new TreeMap<String, String>();
	private static DebuggerUsbConnectionInterface usbConnectionImpl;

	public S32DebuggerTapUsbDeviceAccessor() {
		// The static implementation is cleared first, so on any OS other than win32 or linux it
		// stays null. Every public method then returns an empty set, null or "".
		usbConnectionImpl = null;

		vid2pid.put(VID_USB, PID_USB);
		vid2pid.put(VID_USB_ETH, PID_USB_ETH);

		if ("win32".equals(Platform.getOS())) { //$NON-NLS-1$
			usbConnectionImpl = new S32DebuggerTapUsbDeviceAccessorWindowsImpl();
		}

		if ("linux".equals(Platform.getOS())) { //$NON-NLS-1$
			usbConnectionImpl = new S32DebuggerTapUsbDeviceAccessorLinuxImpl();
		}
	}

	/**
	 * Plain USB probes come first, then USB-Ethernet probes are appended. The collection returned
	 * for the first pair must therefore be modifiable.
	 */
	public Collection<DeviceConnection> getActiveDeviceConnections(DebuggerConnectionDescriptor connectionDescriptor) {
		if (connectionDescriptor != null && usbConnectionImpl != null) {

			/*
			 * USB devices
			 */
			Collection<DeviceConnection> connection = usbConnectionImpl.getConnectedDevices(connectionDescriptor,
					S32DebuggerTapUsbDeviceAccessor.VID_USB, S32DebuggerTapUsbDeviceAccessor.PID_USB);
			/* 
			 * USB-Ethernet devices
			 */
			connection.addAll(getActiveFW106DeviceConnections(connectionDescriptor));
			return connection; 
		}
		// A null descriptor or no platform implementation gives an immutable empty set.
		return Collections.emptySet();
	}

	public String getConnectionString(DebuggerConnectionDescriptor connectionDescriptor,
			DeviceConnection connectionData) {

		if (usbConnectionImpl == null) {
			return null;
		}

		return usbConnectionImpl.getConnectionString(connectionDescriptor, connectionData);
	}

	/**
	 * The base speed is always the empty string.
	 */
	public String getBaseSpeed() {
		return ""; //$NON-NLS-1$
	}

	public Collection<DeviceConnection> getActiveFW106DeviceConnections(DebuggerConnectionDescriptor connectionDescriptor) {
		if (connectionDescriptor != null && usbConnectionImpl != null) {
			/*
			 * USB-Ethernet devices
			 */
			return usbConnectionImpl.getConnectedDevices(connectionDescriptor,
					S32DebuggerTapUsbDeviceAccessor.VID_USB_ETH, S32DebuggerTapUsbDeviceAccessor.PID_USB_ETH);
		}
		return Collections.emptySet();
	}

	/**
	 * Runs the device discovery again for each ID pair and tests membership with contains, so
	 * matching depends on DeviceConnection equality. A device found under neither pair, or an
	 * unusable descriptor, gives "".
	 */
	protected static String getVidOfConnection(DebuggerConnectionDescriptor connectionDescriptor, DeviceConnection deviceConnection) {
		if (connectionDescriptor == null || usbConnectionImpl == null) {
			return "";
		}

		/*
		 * USB devices
		 */
		if (usbConnectionImpl.getConnectedDevices(connectionDescriptor, VID_USB, PID_USB).contains(deviceConnection)) {
			return VID_USB;
		}

		/*
		 * USB-Ethernet devices
		 */
		if (usbConnectionImpl.getConnectedDevices(connectionDescriptor, VID_USB_ETH, PID_USB_ETH).contains(deviceConnection)) {
			return VID_USB_ETH;
		}

		return "";
	}

	/**
	 * Returns null for any vendor ID not in the map, including the "" that getVidOfConnection
	 * gives when nothing matches.
	 */
	protected static String getPidByVid(String vid) {
		return vid2pid.get(vid);
	}

	/**
	 * Maps the plain USB vendor ID to "s32dbg:usb#" and the USB-Ethernet one to "s32dbg:". Any
	 * other value gives "".
	 */
	protected static String getVirtualPrefix(String vid) {
		if (VID_USB.equals(vid)) {
			return S32DEBUGGER_VIRTUAL_IP_PREFIX_USB;
		}

		if (VID_USB_ETH.equals(vid)) {
			return S32DEBUGGER_VIRTUAL_IP_PREFIX_USB_ETH;
		}

		return "";
	}

	public String runFirmwareUpdate(String deviceFriendlyName) {
		// Binding the UI pattern with two empty arguments leaves only its fixed separator text.
		// Split then uses that text as a regular expression, and the first part is the device ID
		// that the Windows implementation put first in the friendly name. A null name throws
		// NullPointerException here.
		String separatePattern = NLS.bind(Messages.Debugger_connection_ui_pattern, "", ""); //$NON-NLS-1$ //$NON-NLS-2$

		String[] deviceMAC = deviceFriendlyName.split(separatePattern);

		String result = "";

		// Needs a platform implementation, at least two parts and a non-empty first part, otherwise
		// no command is run and "" is returned.
		if (usbConnectionImpl != null && deviceMAC.length > 1 && !deviceMAC[0].isEmpty()) {
			// The ${...} variable is resolved to the GDB server path. The command becomes "<path>
			// -u <first part>".
			String cmd = String.format(S32TAP_FIRMWARE_UPDATE_COMMAND, DebuggerUtils.substitute(PATH_TO_GDB_SERVER_EXECUTABLE), deviceMAC[0]);

			result = usbConnectionImpl.runFirmwareUpdate(cmd);
		}

		return result;
	}

}
