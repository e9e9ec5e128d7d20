/*
 * Starts RegionSearchResults with an ACTION_SEARCH intent carrying the query, as the system search
 * would, and checks the listed matches, the slice a picked match opens and what happens when
 * nothing matches.
 */
package org.syrora.neuroslice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegionSearchResultsTest
{
	static RegionSearchResults search(String query)
	{
		Intent intent = new Intent(Intent.ACTION_SEARCH)
				.setClass(RuntimeEnvironment.getApplication(), RegionSearchResults.class)
				.putExtra(SearchManager.QUERY, query);
		return Robolectric.buildActivity(RegionSearchResults.class, intent).setup().get();
	}

	@Test
	public void listsMatchingLabelsAndOpensThePickedOne() throws Exception
	{
		RegionSearchResults results = search("CAUDATE");
		// Matching ignores case: "CAUDATE" finds each "Caudate nucleus" label, listed with the
		// slice it is in.
		assertArrayEquals(new String[] { "Caudate nucleus (in Coronal section 1)",
				"Caudate nucleus (in Horizontal section 1)", "Caudate nucleus (in MRI coronal 2)",
				"Caudate nucleus (in MRI sagittal 2)" }, MenuTest.rows(results));
		// Row 1 is the horizontal slice; it opens with the found label selected in the spinner and
		// its region, 1 on that slice, highlighted.
		MenuTest.click(results, 1);
		NeuroSliceActivity slice = SliceScreenTest.loaded(SliceScreenTest.next(results));
		assertEquals("Horizontal section 1", slice.getTitle());
		assertEquals("Caudate nucleus", slice.spin.getSelectedItem());
		assertTrue(slice.iwr.isShown(1));
	}

	@Test
	public void noMatchToastsAndCloses()
	{
		RegionSearchResults results = search("xyz");
		// With no match the activity shows a toast and finishes itself instead of showing an empty
		// list.
		assertEquals("No matches found for xyz.", ShadowToast.getTextOfLatestToast());
		assertTrue(results.isFinishing());
	}
}
