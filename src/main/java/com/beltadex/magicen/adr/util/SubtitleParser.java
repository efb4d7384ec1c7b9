/*
 * Parses an SRT-style file into Subtitles entries, storing the two lines after each timing line
 * via setEn and setCn, and finds the entry for a playback time in milliseconds. parseSubtitles
 * numbers entries from 1 in file order; findSubtitleAt binary-searches that list and expects it
 * sorted by start time.
 */
package com.beltadex.magicen.adr.util;

import com.beltadex.magicen.adr.model.Subtitles;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SubtitleParser {
	private static int parseTimestamp(String timestamp) {
		try {
			// hh:mm:ss, one separator character, then milliseconds
			int h = Integer.parseInt(timestamp.substring(0, 2));
			int m = Integer.parseInt(timestamp.substring(3, 5));
			int s = Integer.parseInt(timestamp.substring(6, 8));
			int ms = Integer.parseInt(timestamp.substring(9, timestamp.length()));
			// Example: "00:01:02,500" gives 0 + 60000 + 2000 + 500 = 62500 ms; a non-numeric field
			// yields -1.
			return h * 3600 * 1000 + m * 60 * 1000 + s * 1000 + ms;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return -1;
	}

	public static ArrayList<Subtitles> parseSubtitles(String filename) {
		BufferedReader bufReader = null;
		ArrayList<Subtitles> subtitles = new ArrayList<Subtitles>();
		try {
			FileInputStream fis = new FileInputStream(filename);
			try {
				bufReader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A file that cannot be opened returns null rather than an empty list.
		if (bufReader == null) {
			return null;
		}

		try (BufferedReader reader = bufReader) {
			String line;
			while (true) {
				line = bufReader.readLine();
				if (line == null) {
					break;
				}

				Subtitles item = new Subtitles();
				// Only timing lines start an entry; index lines, blank lines and text beyond the
				// two lines read below are skipped. Start is chars 0-12, end chars 17-29, after "
				// --> ".
				if (Pattern
						.matches(
								"\\d\\d:\\d\\d:\\d\\d,\\d\\d\\d --> \\d\\d:\\d\\d:\\d\\d,\\d\\d\\d",
								line)) {
					item.setSt(parseTimestamp(line.substring(0, 12)));
					item.setEt(parseTimestamp(line.substring(17, 29)));
					item.setEn(bufReader.readLine());
					item.setCn(bufReader.readLine());
					item.setSid(subtitles.size() + 1);
					
					subtitles.add(item);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();

			return null;
		}

		return subtitles;
	}

	public static Subtitles findSubtitleAt(List<Subtitles> sublist, long elapse) {
		int low = 0;
		int high = sublist.size() - 1;

		while (low <= high) {
			int mid = (low + high) / 2;
			if (elapse < sublist.get(mid).getSt()) {
				if (elapse > sublist.get(mid).getEt()) {
					return sublist.get(mid);
				}
				
				high = mid - 1;
			} else if (elapse > sublist.get(mid).getEt()) {
				if (elapse < sublist.get(mid).getSt()) {
					return sublist.get(mid);
				}
				
				low = mid + 1;
				// Example: entries 1000-2000 and 3000-4000 with elapse 2500: mid 0 ends before
				// 2500, low becomes 1, and 2500 precedes 3000, so the earlier entry covers the
				// gap.
				if (low < sublist.size() && elapse < sublist.get(low).getSt()) {
					return sublist.get(mid);
				}
			} else {
				if (elapse < sublist.get(mid).getSt()) {
				} else if (elapse > sublist.get(mid).getEt()) {
					if (mid + 1 < sublist.size()
							&& elapse < sublist.get(mid + 1).getSt()) {
						return sublist.get(mid);
					}
				} else {
					return sublist.get(mid);
				}
			}
		}

		// An empty list, or elapse before the first start or after the last end, returns null.
		return null;
	}
}
