/*
 * Checks the TAP accessor and the static S32DebuggerTapUsbDevices calls on Linux. startPlatform
 * starts Eclipse once per class and only then builds the shared accessor that every test reads,
 * and stopPlatform shuts it down. WindowsProbesTest reuses startPlatform, connectionStrings and
 * probe after setting osgi.os itself.
 */
package com.ralvelor.s32ds.debug.ide.core.usb.devices.s32debugger.tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvelor.s32ds.cle.runtime.debugger.connections.registry.DebuggerConnectionDescriptor;
import com.ralvelor.s32ds.cle.runtime.debugger.connections.registry.DeviceConnection;
import com.ralvelor.s32ds.debug.ide.core.internal.usb.devices.s32debugger.tap.S32DebuggerTapUsbDeviceAccessor;
import com.ralvelor.s32ds.host.ProbesExample;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs on Linux, on the stand-in probes of stubs/with-probes, as ProbesExample joins them. */
public class ProbesTest {

	/**
	 * Shared by all tests here and in WindowsProbesTest; the OS test replaces it.
	 */
	static S32DebuggerTapUsbDeviceAccessor accessor;

	@BeforeClass
	public static void startPlatform() throws Exception {
		ProbesExample.startPlatform();
		accessor = new S32DebuggerTapUsbDeviceAccessor();
	}

	@AfterClass
	public static void stopPlatform() throws Exception {
		EclipseStarter.shutdown();
	}

	/** Each listed probe's friendly name and connection string. */
	static Map<String, String> connectionStrings(DebuggerConnectionDescriptor descriptor) {
		// Keys are friendly names, so a later connection with the same name would overwrite an
		// earlier one; assertEquals against Map.of still holds because map equality ignores the
		// implementation.
		Map<String, String> strings = new TreeMap<>();
		for (DeviceConnection connection : accessor.getActiveDeviceConnections(descriptor)) {
			strings.put(connection.getDeviceUiFriendlyName(), accessor.getConnectionString(descriptor, connection));
		}
		return strings;
	}

	/**
	 * Builds the connection the listing would give for serial under the USB descriptor, with
	 * friendly name "serial: name"; usbConnection lets the Windows test pass false.
	 */
	static DeviceConnection probe(String serial, boolean usbConnection) {
		DeviceConnection connection = new DeviceConnection(ProbesExample.USB.getConnectionName(), usbConnection);
		connection.setDeviceConnectionData(serial);
		connection.setDeviceUiFriendlyName(serial + ": " + ProbesExample.USB.getConnectionName());
		return connection;
	}

	@Test
	public void listsBothKindsOfProbeWithTheirUsbConnectionStrings() {
		assertEquals(Map.of("00049F0A0001: S32 Debug Probe - USB", "s32dbg:usb#00049F0A0001",
				"00049F0B0002: S32 Debug Probe - USB", "s32dbg:00049F0B0002",
				"00049F0B0003: S32 Debug Probe - USB", "s32dbg:00049F0B0003"), connectionStrings(ProbesExample.USB));
	}

	@Test
	public void ethernetConnectionStringIsTheProbesDhcpServerOrEmpty() {
		// 0002's MAC (dmesg) has a connection (nmcli); 0003's interface has none; 0001 has no interface.
		assertEquals(Map.of("00049F0A0001: S32 Debug Probe - Ethernet", "",
				"00049F0B0002: S32 Debug Probe - Ethernet", "s32dbg:127.0.0.2",
				"00049F0B0003: S32 Debug Probe - Ethernet", ""), connectionStrings(ProbesExample.ETHERNET));
	}

	@Test
	public void aProbeThatIsNotPluggedHasNoConnectionString() {
		// 00049F0B0009 is not among the listed probes, so the accessor gives null rather than a
		// string.
		assertNull(accessor.getConnectionString(ProbesExample.USB, probe("00049F0B0009", true)));
	}

	@Test
	public void listsTheUsbEthernetProbeNames() {
		assertEquals(Set.of("00049F0B0002: S32 Debug Probe - USB", "00049F0B0003: S32 Debug Probe - USB"),
				new HashSet<>(S32DebuggerTapUsbDevices.getConnectedUSBDevicesFW106()));
	}

	@Test
	public void updatesTheFirmwareOfTheNamedProbeOnly() {
		assertTrue(S32DebuggerTapUsbDevices.updateUSBDeviceFW106("00049F0B0002: S32 Debug Probe - USB").endsWith("Probe 00049F0B0002: firmware updated"));
		// A bare serial, or the suffix with no serial, names no probe, and the update returns an
		// empty string.
		assertEquals("", S32DebuggerTapUsbDevices.updateUSBDeviceFW106("00049F0B0002"));
		assertEquals("", S32DebuggerTapUsbDevices.updateUSBDeviceFW106(": S32 Debug Probe - USB"));
	}

	@Test
	public void noFirmwareUpdateOnAnOsWithoutAnImplementation() {
		System.setProperty("osgi.os", "macosx");
		try {
			// Built only so the OS is chosen again from the changed osgi.os; the instance is
			// discarded, and the finally block sets linux back and rebuilds the shared accessor
			// for later tests.
			new S32DebuggerTapUsbDeviceAccessor();
			assertEquals("", S32DebuggerTapUsbDevices.updateUSBDeviceFW106("00049F0B0002: S32 Debug Probe - USB"));
		} finally {
			System.setProperty("osgi.os", "linux");
			accessor = new S32DebuggerTapUsbDeviceAccessor();
		}
	}
}
