/*
 * Checks CopyOfParser end to end: each test writes input lines to a temporary file, runs its main
 * with that file and an output path, then asserts both what the run printed and the lines of the
 * written CSV. Files are made and printing is captured through the ParserTest helpers. An empty
 * printed list is what the tests expect from a run whose check finds no fault.
 */
package parser;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CopyOfParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set only by copy, so written must follow a copy call in the same test.
	 */
	private File out;

	/**
	 * Runs the program on the lines and returns what its check printed.
	 */
	private List<String> copy(String... lines) throws IOException {
		File in = ParserTest.write(folder, lines);
		out = new File(folder.getRoot(), "out.csv");
		return ParserTest.printed(() -> CopyOfParser.main(new String[] { in.getPath(), out.getPath() }));
	}

	private List<String> written() throws IOException {
		return Files.readAllLines(out.toPath());
	}

	@Test
	public void writesPaddedDayWithMinute390Bar() throws IOException {
		// Expects 392 lines: the header, the day line, then minutes 1 to 390. Minute 2 at index 3
		// is padded from minute 1's close 10 with volume 0, while the minute 390 bar comes out
		// with decimal prices.
		assertEquals(List.of(), copy("a1000,10,10,10,10,100", "1,10,11,9,10,5", "390,12,13,11,12,8"));
		List<String> copy = written();
		assertEquals(392, copy.size());
		assertEquals("DATE,CLOSE,HIGH,LOW,OPEN,VOLUME", copy.get(0));
		assertEquals("a1000,10,10,10,10,100", copy.get(1));
		assertEquals("2,10,10,10,10,0", copy.get(3));
		assertEquals("389,10,10,10,10,0", copy.get(390));
		assertEquals("390,12.0,13.0,11.0,12.0,8", copy.get(391));
	}

	@Test
	public void checkReportsNonNumberItCopied() throws IOException {
		// A fault is printed as three lines: a prefix, the offending line, and the message.
		assertEquals(List.of("in line: ", "1,x,10,10,10,5", " can't convert data to number"),
				copy("a1000,10,10,10,10,100", "1,x,10,10,10,5"));
	}

	@Test
	public void mergesMinute390AndLaterUntilLineWithoutComma() throws IOException {
		// Minutes 391 to 393 fold into bar 390: open 11 from the first, close 13 from the last,
		// high max 15, low min 8, volume 5+6+7=18. The line "end" closes the day, and the next
		// day, having no minute 1, pads from its opening close 20.
		assertEquals(List.of(), copy("a1000,10,10,10,10,100", "391,12,13,9,11,5", "392,14,15,8,12,6",
				"393,13,14,10,15,7", "end", "a1100,20,20,20,20,100", "2,21,21,21,21,3"));
		List<String> copy = written();
		assertEquals(1 + 2 * 391, copy.size());
		assertEquals("389,10,10,10,10,0", copy.get(390));
		assertEquals("390,13.0,15.0,8.0,11.0,18", copy.get(391));
		assertEquals("a1100,20,20,20,20,100", copy.get(392));
		assertEquals("1,20,20,20,20,0", copy.get(393));
		assertEquals("390,21,21,21,21,0", copy.get(782));
	}

	@Test
	public void nextDaysOpeningLineEndsShortOrMergedDay() throws IOException {
		// The middle day's 390 and 391 merge to open 11, close 14, high 15, low 8, volume 5+6=11.
		// Each day takes 391 lines, so the third day starts at index 783.
		assertEquals(List.of(), copy("a1000,10,10,10,10,100", "1,11,11,11,11,5", "a1100,20,20,20,20,100",
				"390,12,13,9,11,5", "391,14,15,8,12,6", "a1200,30,30,30,30,100", "2,31,31,31,31,3"));
		List<String> copy = written();
		assertEquals(1 + 3 * 391, copy.size());
		assertEquals("390,11,11,11,11,0", copy.get(391));
		assertEquals("a1100,20,20,20,20,100", copy.get(392));
		assertEquals("390,14.0,15.0,8.0,11.0,11", copy.get(782));
		assertEquals("a1200,30,30,30,30,100", copy.get(783));
		assertEquals("2,31,31,31,31,3", copy.get(785));
	}

	@Test
	public void checkReportsFaultsOfWrittenFile() throws IOException {
		String header = "DATE,CLOSE,HIGH,LOW,OPEN,VOLUME";
		// Feeds hand-made output files to the check: a skipped minute, a lone day line after the
		// header, and a file that ends right after minute 1.
		assertEquals(" expected minute 2", check(header, "a1000,1,1,1,1,1", "1,1,1,1,1,1", "3,1,1,1,1,1"));
		assertEquals(" doesn't start of new day", check(header, "a2000,1,1,1,1,1"));
		assertEquals(" shouldn't be the last line", check(header, "a1000,1,1,1,1,1", "1,1,1,1,1,1"));
	}

	private String check(String... lines) throws IOException {
		File written = ParserTest.write(folder, lines);
		// Returns the third printed line, where the message falls in the three-line fault format
		// asserted above.
		List<String> printed = ParserTest.printed(() -> new CopyOfParser(null, written.getPath()).testParser());
		return printed.get(2);
	}
}
