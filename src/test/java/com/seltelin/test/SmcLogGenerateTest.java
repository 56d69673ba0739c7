/*
 * Runs SmcLogGenerate.main with 30 and 70 while capturing standard output, then reads and deletes
 * the log file it wrote, checking that the printed small and large entry counts match the
 * EventType 7 and 5 occurrences and the printed character count matches the file length.
 */
package com.seltelin.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class SmcLogGenerateTest {

	/**
	 * A limit of -1 keeps trailing empty pieces, so pieces minus one counts a match at the very
	 * end too; part is read as a regex.
	 */
	private static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	private static String printed(String output, String label) {
		String line = output.substring(output.indexOf(label) + label.length()).trim();
		// Takes the first token after the label, stopping at whitespace or an opening parenthesis.
		return line.split("[\\s(]+")[0];
	}

	@Test
	public void writesTheEntriesAndCharactersThatItPrints() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		System.setOut(new PrintStream(output, true));
		try {
			SmcLogGenerate.main(new String[] {"30", "70"});
		} finally {
			// Restored in finally so a failing main leaves later output going to the real console.
			System.setOut(stdout);
		}
		File logFile = new File("generated_30_70_event_log.log");
		String log = new String(Files.readAllBytes(logFile.toPath()), "UTF-8");
		logFile.delete();

		String printed = output.toString("UTF-8");
		assertEquals(printed(printed, "Small Entries:"), String.valueOf(count(log, "<EventType>7</EventType>")));
		assertEquals(printed(printed, "Large Entries:"), String.valueOf(count(log, "<EventType>5</EventType>")));
		assertEquals(printed(printed, "Chars in log:"), String.valueOf(log.length()));
	}
}
