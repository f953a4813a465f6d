/*
 * Pins the behaviour of StringTools' marker-based scraping: getLineValue reads one row of items,
 * each between its start and end markers, and getLineValues repeats that over an area of the page.
 * A null area start and end search the whole text. A missing start marker throws from
 * getLineValue, while getLineValues drops that row and keeps the rows before it.
 */
package com.zaltadex.tools.newstocknotifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scraping calls that read a listing page's rows. */
@RunWith(RobolectricTestRunner.class)
public class StringToolsTest {
	/**
	 * One entry per item, so each row here has two items, both starting at <td>.
	 */
	private static final String[][] TD = {{"<td>"}, {"<td>"}};
	private static final String[][] END_TD = {{"</td>"}, {"</td>"}};

	@Test
	public void getLineValueReadsEachItemAndThrowsOnAMissingMarker() throws Exception {
		// After the last item the rest of the text, here "x", is ignored.
		assertArrayEquals(new String[] {"a", "b"}, StringTools.getLineValue(null, null, TD, END_TD, "<td>a</td><td>b</td>x"));
		// No end marker: the item runs to the end of the area.
		assertArrayEquals(new String[] {"a", "bc"}, StringTools.getLineValue(null, null, TD, new String[][] {{"</td>"}, null}, "<td>a</td><td>bc"));
		try {
			StringTools.getLineValue(null, null, TD, END_TD, "<td>a</td><th>b</th>x");
			fail("a missing marker must throw");
		} catch (Exception e) {
			assertEquals("Can not find token [<td>]", e.getMessage());
		}
	}

	@Test
	public void getLineValuesReadsRowsInTheAreaAndDropsARowWithAMissingMarker() throws Exception {
		// The first <td>x</td> lies before <table>, so it is outside the area and never read; the
		// row starting "c" fails at <th> and is dropped.
		String page = "<td>x</td><table><td>a</td><td>1</td><td>b</td><td>2</td><td>c</td><th>3</th></table>";
		String[][] rows = StringTools.getLineValues(new String[] {"<table>"}, new String[] {"</table>"}, TD, END_TD, page);
		assertEquals(2, rows.length);
		assertArrayEquals(new String[] {"a", "1"}, rows[0]);
		assertArrayEquals(new String[] {"b", "2"}, rows[1]);
		rows = StringTools.getLineValues(null, null, TD, new String[][] {{"</td>"}, null}, "<td>a</td><td>bc");
		assertArrayEquals(new String[][] {{"a", "bc"}}, rows);
	}
}
