package com.ralvelor.s32ds.debug.ide.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ProcessBuilder.Redirect;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DebuggerUtils {

	/**
	 * The name is one or more characters up to the first '}', so "${}" stays as text.
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}"); //$NON-NLS-1$

	/**
	 * Replaces each ${NAME} with the environment variable NAME; a name that is not set is left as
	 * it is.
	 */
	public static String substitute(String expression) {
		Matcher matcher = VARIABLE.matcher(expression);
		StringBuilder result = new StringBuilder();
		while (matcher.find()) {
			String value = System.getenv(matcher.group(1));
			// Quoted so that a '$' or '\' in the value is copied literally. With HOME=/home/u,
			// "${HOME}/bin" becomes "/home/u/bin".
			matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
		}
		return matcher.appendTail(result).toString();
	}

	/**
	 * Starts the process and returns the lines it prints; its error output goes to ours unless the
	 * builder merges it. A command that cannot be started prints nothing.
	 */
	public static List<String> runForOutput(ProcessBuilder builder) {
		List<String> lines = new ArrayList<>();
		// Error output is inherited, not piped, so unread error output cannot fill a pipe and
		// stall the child.
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(builder.redirectError(Redirect.INHERIT).start().getInputStream()))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				lines.add(line);
			}
		} catch (IOException e) {
			// keeps what was read
		}
		return lines;
	}
}
