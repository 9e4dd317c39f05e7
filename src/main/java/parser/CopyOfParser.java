/*
 * Copies minute price bars from a text file into a CSV, then reads the CSV back to check it.
 * parseAll looks for opening lines that start with 'a', and parseDay writes each day as its
 * opening line followed by minutes 1 to 390. Missing minutes become zero-volume bars at the
 * previous close, and minute 390 together with any later minute is folded into one bar. The input
 * and output fields are opened and closed only in parseAll, so parseDay works only while parseAll
 * is running.
 */
package parser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Scanner;

public class CopyOfParser {

	/**
	 * The constant order matches the column order, so each ordinal is the index after split(",");
	 * for example, CLOSE is column 1.
	 */
	public enum Minute {
		DATE, CLOSE, HIGH, LOW, OPEN, VOLUME
	}

	private String inFileName;
	private String outFileName;

	Scanner input;
	BufferedWriter output;

	public CopyOfParser(String inFile, String outFile){
		inFileName = inFile;
		outFileName = outFile;
	}
	
	void parseAll() throws IOException{
		File inFile = new File(inFileName);
		input = new Scanner(inFile);
		File outFile = new File(outFileName);
		outFile.createNewFile();
		output = new BufferedWriter(new FileWriter(outFile));
		output.write("DATE,CLOSE,HIGH,LOW,OPEN,VOLUME\n");
		// Lines that do not start with 'a' are skipped, and an empty line here throws from
		// charAt(0).
		while (input.hasNext()) {
			String nextLine = input.nextLine();
			if (nextLine.charAt(0) == 'a') {
				parseDay(nextLine);
			}
		}
		// Closing flushes the buffered rows, which testParser needs before it reads the file.
		input.close();
		output.close();
		
	}

	/**
	 * Prints a message and stops at the first bad row. Every row needs numeric prices and an int
	 * volume, an opening row's DATE must start with "a1", and minute rows must run from 1 to 390
	 * in order.
	 */
	void testParser() throws IOException {
		File outFile = new File(outFileName);
		Scanner testScanner= new Scanner(outFile);
		String line = testScanner.nextLine();
		int minuteInDay = 0;
		while (testScanner.hasNext()) {
			line = testScanner.nextLine();
			String[] minute = line.split(",");
			try {
				@SuppressWarnings("unused")
				double open = Double.parseDouble(minute[Minute.OPEN.ordinal()]);
				@SuppressWarnings("unused")
				double low = Double.parseDouble(minute[Minute.LOW.ordinal()]);
				@SuppressWarnings("unused")
				double high = Double.parseDouble(minute[Minute.HIGH.ordinal()]);
				@SuppressWarnings("unused")
				double close = Double.parseDouble(minute[Minute.CLOSE.ordinal()]);
				int volume = Integer.parseInt(minute[Minute.VOLUME.ordinal()]);
				if (volume<0){
					System.out.println("in line: \n"+line+ "\n can't convert minute to int");
				}
			} catch (NumberFormatException e) {
				System.out.println("in line: \n"+line + "\n can't convert data to number");
				testScanner.close();
				return;
			}

			int minuteIndex;
			if (minuteInDay != 0) {
				try {
					minuteIndex = Integer
							.parseInt(minute[Minute.DATE.ordinal()]);
					if (minuteInDay != minuteIndex) {
						System.out.println("in line: \n"+line+"\n expected minute "
								+ minuteInDay);
						testScanner.close();
						return;
					}
				} catch (Exception e) {
					System.out
							.println("in line: \n"+line + "\n can't convert minute to int");
					testScanner.close();
					return;
				}
			} else if (!minute[Minute.DATE.ordinal()].startsWith("a1")) {
				System.out.println("in line: \n"+line + "\n doesn't start of new day");
				testScanner.close();
				return;
			}
			minuteInDay += 1;
			// After minute 390 the counter wraps to 0 (391 % 391), so the next row must be an
			// opening row.
			minuteInDay %= 391;
		}
		testScanner.close();
		// A non-zero counter means the last day ended before minute 390.
		if (minuteInDay != 0) {
			System.out.println("finished with line: \n"+line + "\n shouldn't be the last line");
		}
	}
	
	public static void main(String[] args) throws IOException {
		// testParser reads the file that parseAll writes, so this order is required.
		CopyOfParser parser = new CopyOfParser(args[0],args[1]);
		parser.parseAll();
		parser.testParser();
	}

	/**
	 * Writes the opening line, then minutes 1 to 390. A line without a comma, the next day's opening
	 * line, or the end of input, ends the day.
	 */
	private void parseDay(String nextLine) throws IOException{
		output.write(nextLine);
        output.newLine();
		String[] prev_minute = nextLine.split(",");
		// i is the next minute still to be written, and prev_minute supplies the close used for
		// gap bars.
		int i = 1;
		while (i < 391) {
			boolean eof = false;
			if (input.hasNext())
				nextLine = input.nextLine();
			else
				eof = true;

			if ((!eof) && (nextLine.contains(",")) && (nextLine.charAt(0) != 'a')) {
				String[] now_minute = nextLine.split(",");
				int j = Integer.parseInt(now_minute[Minute.DATE.ordinal()]);
				// With i = 5 and j = 8, minutes 5 to 7 get zero-volume bars; capping the range at
				// 389 leaves minute 390 for the merged bar.
				if (j > i)
					printZeroVolumeLines(i, Math.min(j, 390) - 1,
							prev_minute[Minute.CLOSE.ordinal()]);
				if ((j < 390) && (i < 390)) {
					output.write(nextLine);
                    output.newLine();
					i = j + 1;
					prev_minute = now_minute;
				} else
				{
					// minute 390 and every later minute of the day are merged into one bar
					double open_390 = Double
							.parseDouble(now_minute[Minute.OPEN.ordinal()]);
					double low_390 = Double
							.parseDouble(now_minute[Minute.LOW.ordinal()]);
					double high_390 = Double
							.parseDouble(now_minute[Minute.HIGH.ordinal()]);
					double close_390 = Double
							.parseDouble(now_minute[Minute.CLOSE.ordinal()]);
					int volume_390 = Integer
							.parseInt(now_minute[Minute.VOLUME.ordinal()]);
					// The first line without a comma, or one starting with 'a', stops the merge
					// and stays in nextLine, so an opening line read here still opens the next day
					// below.
					while (input.hasNext()) {
						nextLine = input.nextLine();
						if (nextLine.contains(",") && (nextLine.charAt(0) != 'a')){
							now_minute = nextLine.split(",");
							low_390 = Math.min(
									Double.parseDouble(now_minute[Minute.LOW
											.ordinal()]), low_390);
							high_390 = Math
									.max(Double
											.parseDouble(now_minute[Minute.HIGH
													.ordinal()]), high_390);
							close_390 = Double
									.parseDouble(now_minute[Minute.CLOSE
											.ordinal()]);
							volume_390 += Integer
									.parseInt(now_minute[Minute.VOLUME.ordinal()]);
						}
						else break;
					}
					
					output.write("390," + close_390 + "," + high_390 + ","
							+ low_390 + "," + open_390 + "," + volume_390);
					output.newLine();
					
					i = 391;

				}
			} else {
				// End of input, a line without a comma, or an opening line ends the day; minutes i
				// to 390 are filled with the last close.
				printZeroVolumeLines(i, 390, prev_minute[Minute.CLOSE.ordinal()]);
				i = 391;
			}
			// The next day's opening line, when it ended this day, opens that day here.
			if ((!eof) && (nextLine.contains(",")) && (nextLine.charAt(0) == 'a')) {
				output.write(nextLine);
				output.newLine();
				prev_minute = nextLine.split(",");
				i = 1;
			}
		}
	}

	/**
	 * Writes minutes i to j inclusive, with every price set to lastClose and volume 0; nothing is
	 * written when i > j.
	 */
	private void printZeroVolumeLines(int i, int j, String lastClose) throws IOException {
		while (i <= j) {
			output.write(i+","+lastClose + "," + lastClose
					+ "," + lastClose + "," + lastClose + "," + 0+"\n");
			i++;
		}
	}

}
