/*
 * Prints the minute CSV to standard output and fills each day to minute 390 with zero-volume bars
 * at the previous close. A minute numbered 391 or higher is not printed and ends its day, instead
 * of being merged into one bar.
 */
package parser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

public class Parser {

	public enum Minute {
		DATE, CLOSE, HIGH, LOW, OPEN, VOLUME
	}

	public static void main(String[] args) throws FileNotFoundException {
		File file = new File(args[0]);
		Scanner input = new Scanner(file);
		System.out.println("DATE,CLOSE,HIGH,LOW,OPEN,VOLUME");
		while (input.hasNext()) {
			String nextLine = input.nextLine();
			if (nextLine.charAt(0) == 'a') {
				input = parseDay(nextLine, input);
			}
		}
		input.close();
	}

	/**
	 * Returns the Scanner it was given, and main keeps reading from wherever this method stopped.
	 */
	private static Scanner parseDay(String nextLine, Scanner input) {
		System.out.println(nextLine);
		String[] prev_minute = nextLine.split(",");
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
				// With i = 388 and j = 400, minutes 388 to 390 are filled, and then the j line is
				// dropped.
				if (j > i)
					printZeroVolumeLines(i, Math.min(j, 391) - 1,
							prev_minute[Minute.CLOSE.ordinal()]);
				if (j < 391)
				{	System.out.println(nextLine);
					i = j + 1;
				}
				else
					i = 391;
				prev_minute = now_minute;
			} else {
				printZeroVolumeLines(i, 390, prev_minute[Minute.CLOSE.ordinal()]);
				i = 391;
			}
			// The next day's opening line, when it ended this day, opens that day here.
			if ((!eof) && (nextLine.contains(",")) && (nextLine.charAt(0) == 'a')) {
				System.out.println(nextLine);
				prev_minute = nextLine.split(",");
				i = 1;
			}
		}
		return input;
	}

	/**
	 * Prints minutes i to j inclusive, with every price at lastClose and volume 0.
	 */
	private static void printZeroVolumeLines(int i, int j, String lastClose) {
		while (i <= j) {
			System.out.println(i + "," + lastClose + "," + lastClose + "," + lastClose + "," + lastClose + "," + 0);
			i++;
		}
	}

}
