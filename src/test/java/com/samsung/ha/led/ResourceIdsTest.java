/*
 * Reads the symbol list that aapt wrote and, for every plain int resource, looks up the same field
 * in the app's R class by reflection and checks that the numbers match. Lines such as int[]
 * styleables are skipped, and the final assertion stops an empty list from passing.
 */
package com.samsung.ha.led;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/** Every resource that aapt packaged carries the number that the code's R.java gives it. */
public class ResourceIdsTest {

	@Test
	public void packagedResourcesHaveRJavasNumbers() throws Exception {
		List<String> symbols = Files.readAllLines(Paths.get("target/aapt/R.txt"));
		int checked = 0;
		for (String line : symbols) {
			String[] f = line.split(" ");
			if (!f[0].equals("int")) {
				continue;
			}
			int inRJava = Class.forName("com.samsung.ha.led.R$" + f[1]).getField(f[2]).getInt(null);
			// Decoding as a long and then narrowing accepts hex values above Integer.MAX_VALUE,
			// which Integer.decode would reject.
			assertEquals(f[1] + "/" + f[2], inRJava, (int) Long.decode(f[3]).longValue());
			checked++;
		}
		assertTrue(checked > 0);
	}
}
