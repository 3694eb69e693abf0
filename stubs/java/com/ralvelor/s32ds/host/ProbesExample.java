package com.ralvelor.s32ds.host;

import com.ralvelor.s32ds.cle.runtime.debugger.connections.registry.DebuggerConnectionDescriptor;
import com.ralvelor.s32ds.cle.runtime.debugger.connections.registry.DeviceConnection;
import com.ralvelor.s32ds.debug.ide.core.internal.usb.devices.s32debugger.tap.S32DebuggerTapUsbDeviceAccessor;
import com.ralvelor.s32ds.debug.ide.core.usb.devices.s32debugger.tap.S32DebuggerTapUsbDevices;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Stand-in for the host IDE (not to be had here), doing its part and no more: starts the Eclipse
 * platform, creates the accessor as the IDE's connection registry would and prints each probe's
 * friendly name and connection string for a USB and an Ethernet descriptor, then the USB-Ethernet
 * probe names; given a friendly name, it prints what that probe's firmware update returns.
 */
public class ProbesExample {

	public static final DebuggerConnectionDescriptor USB = descriptor("S32 Debug Probe - USB", false); //$NON-NLS-1$
	public static final DebuggerConnectionDescriptor ETHERNET = descriptor("S32 Debug Probe - Ethernet", true); //$NON-NLS-1$

	public static void main(String[] args) throws Exception {
		startPlatform();
		try {
			S32DebuggerTapUsbDeviceAccessor accessor = new S32DebuggerTapUsbDeviceAccessor();
			for (DebuggerConnectionDescriptor descriptor : new DebuggerConnectionDescriptor[] { USB, ETHERNET }) {
				System.out.println(descriptor.getConnectionName() + ":");
				for (DeviceConnection connection : accessor.getActiveDeviceConnections(descriptor)) {
					System.out.println("  " + connection.getDeviceUiFriendlyName() + " -> \"" + accessor.getConnectionString(descriptor, connection) + "\"");
				}
			}
			System.out.println("USB-Ethernet probes: " + S32DebuggerTapUsbDevices.getConnectedUSBDevicesFW106());
			if (args.length > 0) {
				System.out.println("Firmware update of \"" + args[0] + "\": \"" + S32DebuggerTapUsbDevices.updateUSBDeviceFW106(args[0]) + "\"");
			}
		} finally {
			EclipseStarter.shutdown();
		}
	}

	/** Starts the platform in this JVM from the org.eclipse and org.osgi jars on the class path. */
	public static void startPlatform() throws Exception {
		StringJoiner bundles = new StringJoiner(",");
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			String name = new File(entry).getName();
			if ((name.startsWith("org.eclipse.") || name.startsWith("org.osgi.")) && !name.startsWith("org.eclipse.osgi-")) {
				bundles.add("reference:file:" + new File(entry).getAbsolutePath() + (name.startsWith("org.eclipse.core.runtime-") ? "@start" : ""));
			}
		}
		Map<String, String> properties = new HashMap<>();
		properties.put("osgi.bundles", bundles.toString());
		properties.put("org.osgi.framework.bootdelegation", "*");
		properties.put("osgi.parentClassloader", "app");
		properties.put("osgi.configuration.area", new File("target/osgi-configuration").getAbsolutePath());
		EclipseStarter.setInitialProperties(properties);
		EclipseStarter.startup(new String[0], null);
	}

	private static DebuggerConnectionDescriptor descriptor(String connectionName, boolean ethernetConnection) {
		return new DebuggerConnectionDescriptor() {
			@Override
			public String getConnectionName() {
				return connectionName;
			}

			@Override
			public boolean isEthernetConnection() {
				return ethernetConnection;
			}
		};
	}
}
