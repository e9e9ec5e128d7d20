/*
 * Feeds one small file through CudosIndexReader and checks each getter against what the reader
 * should keep and drop.
 */
package org.syrora.neuroslice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.Test;

public class CudosIndexReaderTest
{
	@Test
	public void sectionsKeepBlankEntriesAndSplitPairsAtTheFirstEquals() throws Exception
	{
		// The line before any header is dropped because no section is open yet; "x\r" and "y  "
		// lose their trailing whitespace, while the empty line stays an entry of A.
		String file = "before any header\n[A]\nx\r\n\ny  \n[B]\nk=v=w\nno pair\n";
		CudosIndexReader reader = new CudosIndexReader(new ByteArrayInputStream(file.getBytes("UTF-8")));
		assertArrayEquals(new String[] { "A", "B" }, reader.getSectionNames());
		assertArrayEquals(new String[] { "x", "", "y" }, reader.getStringsInSection("A"));
		assertArrayEquals(new String[] { "x", "y" }, reader.getStringsInSectionStripBlanks("A"));
		Map<String, String> pairs = reader.getMapFromSection("B");
		assertEquals(1, pairs.size());
		// "k=v=w" splits at its first '=', giving value "v=w"; "no pair" has no '=' and is left
		// out, so the map holds one entry.
		assertEquals("v=w", pairs.get("k"));
		assertEquals(0, reader.getStringsInSection("C").length);
	}
}
