/*
 * Keeps a connection name and USB flag fixed at construction plus settable data and friendly name;
 * equality and hash use all four values.
 */
package com.ralvelor.s32ds.cle.runtime.debugger.connections.registry;

import java.util.Objects;

/**
 * Stand-in for the host IDE's connection registry (not to be had here): one device found for a
 * connection kind, equal to another with the same values.
 */
public class DeviceConnection {

	private final String connectionName;
	private final boolean usbConnection;
	private String deviceConnectionData;
	private String deviceUiFriendlyName;

	public DeviceConnection(String connectionName, boolean usbConnection) {
		this.connectionName = connectionName;
		this.usbConnection = usbConnection;
	}

	public String getDeviceConnectionData() {
		return deviceConnectionData;
	}

	public void setDeviceConnectionData(String deviceConnectionData) {
		this.deviceConnectionData = deviceConnectionData;
	}

	public String getDeviceUiFriendlyName() {
		return deviceUiFriendlyName;
	}

	public void setDeviceUiFriendlyName(String deviceUiFriendlyName) {
		this.deviceUiFriendlyName = deviceUiFriendlyName;
	}

	public boolean isUsbConnection() {
		return usbConnection;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof DeviceConnection)) {
			return false;
		}
		DeviceConnection that = (DeviceConnection) other;
		return usbConnection == that.usbConnection && Objects.equals(connectionName, that.connectionName)
				&& Objects.equals(deviceConnectionData, that.deviceConnectionData)
				&& Objects.equals(deviceUiFriendlyName, that.deviceUiFriendlyName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(connectionName, usbConnection, deviceConnectionData, deviceUiFriendlyName);
	}
}
