package com.ralvelor.s32ds.debug.ide.core.usb.devices.s32debugger.tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvelor.s32ds.host.ProbesExample;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs on the Windows path (osgi.os win32, in a JVM of its own), on the reg stand-in. */
public class WindowsProbesTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		// Set before ProbesTest.startPlatform builds the shared accessor, so it takes the Windows
		// path; it is never reset here, hence the separate JVM.
		System.setProperty("osgi.os", "win32");
		ProbesTest.startPlatform();
	}

	@AfterClass
	public static void stopPlatform() throws Exception {
		ProbesTest.stopPlatform();
	}

	@Test
	public void listsTheActiveProbesWithTheirConnectionStrings() {
		// 00049F0B0009 is under Enum\USB but not active under usbccgp.
		assertEquals(Map.of("00049F0A0001: S32 Debug Probe - USB", "s32dbg:usb#00049F0A0001",
				"00049F0B0002: S32 Debug Probe - USB", "s32dbg:00049F0B0002"), ProbesTest.connectionStrings(ProbesExample.USB));
	}

	@Test
	public void aProbeThatIsNotActiveHasNoConnectionString() {
		// An inactive probe gives null, as an unplugged one does on Linux.
		assertNull(ProbesTest.accessor.getConnectionString(ProbesExample.USB, ProbesTest.probe("00049F0B0009", false)));
	}

	@Test
	public void updatesTheFirmwareOfTheNamedProbe() {
		// endsWith is used because the merged output may hold earlier lines.
		assertTrue(S32DebuggerTapUsbDevices.updateUSBDeviceFW106("00049F0B0002: S32 Debug Probe - USB").endsWith("Probe 00049F0B0002: firmware updated"));
	}
}
