/*
 * Through NLS, fills each public static String field from the same-named key of the messages
 * bundle when the class loads.
 */
package com.ralvelor.s32ds.debug.ide.core.connection;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ralvelor.s32ds.debug.ide.core.connection.messages"; //$NON-NLS-1$

	public static String Debugger_connection_ui_pattern;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
