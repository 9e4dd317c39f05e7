/*
 * Tests Parser, whose main prints a gap-filled CSV to standard output, and supplies the file and
 * output-capture helpers that CopyOfParserTest also uses. Each test writes input lines to a
 * temporary file, captures what main prints, and checks the line count and chosen lines, where one
 * header is followed by 391 lines per day.
 */
package parser;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Creates a uniquely named file in the folder, removed with it after the test, and writes each
	 * line followed by the platform line separator.
	 */
	static File write(TemporaryFolder folder, String... lines) throws IOException {
		File file = folder.newFile();
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	/**
	 * Lets jobs throw IOException, which Runnable cannot.
	 */
	interface Job {
		void run() throws IOException;
	}

	/**
	 * Runs the job with System.out captured and returns what it printed, line by line.
	 */
	static List<String> printed(Job job) throws IOException {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush is on so println output reaches the buffer at once.
		System.setOut(new PrintStream(bytes, true));
		try {
			job.run();
		} finally {
			// Restored in finally so a failing job leaves System.out as it was for later tests.
			System.setOut(out);
		}
		String text = bytes.toString();
		// Splitting an empty string yields one empty element, so empty output is mapped to an
		// empty list. The \r?\n pattern accepts both Windows and Unix line ends.
		return text.isEmpty() ? List.of() : Arrays.asList(text.split("\r?\n"));
	}

	private List<String> parse(String... lines) throws IOException {
		File in = write(folder, lines);
		return printed(() -> Parser.main(new String[] { in.getPath() }));
	}

	@Test
	public void printsDayWithMissingMinutesFilled() throws IOException {
		// Minute 2 is padded with minute 1's close 10 and volume 0, and minutes 4 to 389 repeat
		// minute 3's close 12.
		List<String> out = parse("a1000,10,10,10,10,100", "1,10,11,9,10,5", "3,12,12,12,13,7",
				"390,14,15,13,14,9");
		assertEquals(392, out.size());
		assertEquals("DATE,CLOSE,HIGH,LOW,OPEN,VOLUME", out.get(0));
		assertEquals("a1000,10,10,10,10,100", out.get(1));
		assertEquals("1,10,11,9,10,5", out.get(2));
		assertEquals("2,10,10,10,10,0", out.get(3));
		assertEquals("389,12,12,12,12,0", out.get(390));
		assertEquals("390,14,15,13,14,9", out.get(391));
	}

	@Test
	public void padsDayEndedByLineWithoutCommaOrByEndOfFile() throws IOException {
		// "end" ends the first day and "dropped,line" is not printed. End of file ends the second
		// day, padded from its opening close 20.
		List<String> out = parse("a1000,10,10,10,10,100", "1,11,11,11,11,5", "end", "dropped,line",
				"a1100,20,20,20,20,100");
		assertEquals(1 + 2 * 391, out.size());
		assertEquals("390,11,11,11,11,0", out.get(391));
		assertEquals("a1100,20,20,20,20,100", out.get(392));
		assertEquals("1,20,20,20,20,0", out.get(393));
		assertEquals("390,20,20,20,20,0", out.get(782));
	}

	@Test
	public void nextDaysOpeningLineEndsShortDay() throws IOException {
		// The next day's line ends day one, padded to 390 with close 11. In day two, minute 1 is
		// padded, so minute 2 sits at index 394.
		List<String> out = parse("a1000,10,10,10,10,100", "1,11,11,11,11,5", "a1100,20,20,20,20,100",
				"2,21,21,21,21,3");
		assertEquals(1 + 2 * 391, out.size());
		assertEquals("390,11,11,11,11,0", out.get(391));
		assertEquals("a1100,20,20,20,20,100", out.get(392));
		assertEquals("2,21,21,21,21,3", out.get(394));
	}

	@Test
	public void gapBeforeMinutePast390StopsAt390() throws IOException {
		// Minutes 386 to 390 are padded from minute 385's close 13, and minute 393 adds no line,
		// keeping 392 in all.
		List<String> out = parse("a1000,10,10,10,10,100", "1,10,10,10,10,5", "3,12,12,12,12,7",
				"385,13,13,13,13,8", "393,14,14,14,14,9");
		assertEquals(392, out.size());
		assertEquals("390,13,13,13,13,0", out.get(391));
	}
}
