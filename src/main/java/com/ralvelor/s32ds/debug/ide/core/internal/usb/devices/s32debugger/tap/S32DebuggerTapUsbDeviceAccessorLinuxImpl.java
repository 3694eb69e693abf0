package com.ralvelor.s32ds.debug.ide.core.internal.usb.devices.s32debugger.tap;

import com.ralvelor.s32ds.cle.runtime.debugger.connections.registry.DebuggerConnectionDescriptor;
import com.ralvelor.s32ds.cle.runtime.debugger.connections.registry.DeviceConnection;
import com.ralvelor.s32ds.debug.ide.core.connection.LinuxDebuggerUsbConnection;

import java.util.Collection;
import java.util.List;

public class S32DebuggerTapUsbDeviceAccessorLinuxImpl extends LinuxDebuggerUsbConnection {
	//Print USB device numbers by vendor
	private static final String GREP_USB_NUMBERS_BY_VENDOR = "grep %s /sys/bus/usb/devices/*/idVendor | awk -F'/' '{print $6}'"; //$NON-NLS-1$
	//Get last HW address for USB interface
	private static final String DMESG_HARDWARE_ADDRESS_REQUEST = "dmesg | grep -e '%s.*register' | awk -F', ' '{print $3}'"; //$NON-NLS-1$
	//Get serial number assigned to USB interface
	private static final String DMESG_USB_DEVICE_SERIAL_NUMBER = "dmesg | grep -e '%s.*SerialNumber:' | awk -F': ' '{print $3}'"; //$NON-NLS-1$

	/**
	 * Builds the connection string from the stored device serial, or from a DHCP server address
	 * found through the Ethernet MAC; returns null when the serial is not among the connected
	 * devices.
	 */
	@Override
	public String getConnectionString(DebuggerConnectionDescriptor deviceDescriptor, DeviceConnection connectionData) {

		String vid = S32DebuggerTapUsbDeviceAccessor.getVidOfConnection(deviceDescriptor, connectionData);
		String pid = S32DebuggerTapUsbDeviceAccessor.getPidByVid(vid);
		String virtualPrefix = S32DebuggerTapUsbDeviceAccessor.getVirtualPrefix(vid);

		String deviceSerial = connectionData.getDeviceConnectionData();

		Collection<DeviceConnection> devices = getConnectedDevices(deviceDescriptor, vid, pid);

		for (DeviceConnection device : devices) {

			if (device.getDeviceConnectionData().equals(deviceSerial)) {

				if (device.isUsbConnection()) {

					String ethernetMAC = device.getDeviceConnectionData();

					if (ethernetMAC != null && !ethernetMAC.isEmpty()) {
						return new StringBuilder(virtualPrefix).append(ethernetMAC).toString();
					}
				}

				//Get Ethernet Hardwareaddress for USB VID and device serial - pseudo code
				//(01) grep VID /sys/bus/usb/devices/*/idVendor
				//(02) dmesg | grep -e "#CheckUsbDevice_USBINTERFACE_NUMBER_FROM_#01.*SerialNumber:" ...
				//(03) dmesg | grep -e "#CheckUsbDevice_USBINTERFACE_NUMBER_FROM_#02.*register" ...

				String ethernetMAC = getEthernetHardwareAddressForUsbDevice(vid, deviceSerial);

				//Get DHCP address for particular Ethernet MAC address by listing all network devices - pseudo code
				//(01) nmcli connection show (just names not interesting)
				//(02) nmcli connection show "NETWORK_NAME_FROM_#01" (validate mac-address parameter)
				//(03) extract dhcp_server_identifier for particular MAC address

				String dhcpAddress = ""; //$NON-NLS-1$
				// Takes the names of ethernet connections only and then reads each one's MAC and
				// DHCP server identifier in turn, stopping at the first MAC match.
				List<String> hwInterfaces = runProcessForOutput("nmcli connection show | grep 'ethernet' | awk -F'  ' '{print $1}'"); //$NON-NLS-1$
				for (String hwInterface : hwInterfaces) {
					List<String> macAddressResult = runProcessForOutput(
							String.format("nmcli connection show '%s' | grep '\\.mac-address:' | awk '{print $2}'", hwInterface)); //$NON-NLS-1$
					// The MAC comparison ignores case because dmesg and nmcli may print hex digits
					// differently.
					if (!macAddressResult.isEmpty() && macAddressResult.get(0).equalsIgnoreCase(ethernetMAC)) {
						List<String> dhcpAddresses = runProcessForOutput(String.format(
								"nmcli connection show '%s' | grep 'dhcp_server_identifier' | awk -F' = ' '{print $2}'", hwInterface)); //$NON-NLS-1$
						if (!dhcpAddresses.isEmpty()) {
							dhcpAddress = dhcpAddresses.get(0);
						}
						break;
					}
				}

				// An empty DHCP address is returned as "", not null, so callers can tell "device
				// found but no address" from "device not found".
				return !dhcpAddress.isEmpty() ? new StringBuilder(virtualPrefix).append(dhcpAddress).toString() : dhcpAddress;
			}
		}

		return null;
	}

	/**
	 * Walks the USB device numbers for the vendor, matches the serial logged by dmesg and returns
	 * the last logged HW address, which is the most recent registration; "" if none match.
	 */
	private String getEthernetHardwareAddressForUsbDevice(String vendorId, String deviceSerial) {

		String hwAddress = ""; //$NON-NLS-1$
		// Lowercased because sysfs idVendor files hold lowercase hex, while the vendor constants
		// are uppercase.
		List<String> vendorUsbInterfaces = runProcessForOutput(String.format(GREP_USB_NUMBERS_BY_VENDOR, vendorId.toLowerCase()));

		for (String usbInterface : vendorUsbInterfaces) {

			List<String> usbSerialNumber = runProcessForOutput(String.format(DMESG_USB_DEVICE_SERIAL_NUMBER, usbInterface));
			if (!usbSerialNumber.isEmpty() && deviceSerial.equals(usbSerialNumber.get(0))) {
				List<String> hwAddresses = runProcessForOutput(String.format(DMESG_HARDWARE_ADDRESS_REQUEST, usbInterface));
				if (!hwAddresses.isEmpty()) {
					hwAddress = hwAddresses.get(hwAddresses.size() - 1);
					break;
				}
			}
		}

		return hwAddress;
	}

	@Override
	public String runFirmwareUpdate(String command) {
		return runFirmwareUpdateProcess(command);
	}
}
