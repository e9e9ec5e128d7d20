/*
 * Walks the list menus and the about screen under Robolectric. rows reads a list activity's
 * adapter items as strings, click fires an item click for a row, and SliceScreenTest.next starts
 * the activity that click asked for, so a test can move from screen to screen. The about test also
 * checks what a link tap does with and without an activity able to open it.
 */
package org.syrora.neuroslice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	/**
	 * Items come back in adapter order as their toString; RegionSearchResultsTest reads its result
	 * rows with this too.
	 */
	static String[] rows(ListActivity list)
	{
		ListAdapter adapter = list.getListAdapter();
		String[] rows = new String[adapter.getCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = adapter.getItem(i).toString();
		return rows;
	}

	static void click(ListActivity list, int row)
	{
		// The view is null; position and id are both the row, so a listener reading either sees
		// the same number.
		list.getListView().performItemClick(null, row, row);
	}

	@Test
	public void mainMenuListsAboutThenTheGroups() throws Exception
	{
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		assertArrayEquals(new String[] { "About...", "Coronal sections", "Horizontal sections",
				"Sagittal sections", "Transverse sections", "Spinal cord", "MRI" }, rows(menu));
		// Row 0 is "About...", and row 2, "Horizontal sections", opens a slice menu listing that
		// group's two slices.
		click(menu, 0);
		assertTrue(SliceScreenTest.next(menu) instanceof AboutActivity);
		click(menu, 2);
		SliceMenu slices = SliceScreenTest.next(menu);
		assertArrayEquals(new String[] { "Horizontal section 1", "Horizontal section 2" }, rows(slices));
	}

	@Test
	public void sliceMenuRowOpensThatSlice() throws Exception
	{
		// The "Section" extra names the group whose slices the menu lists.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SliceMenu.class)
				.putExtra("Section", "Horizontal sections");
		SliceMenu slices = Robolectric.buildActivity(SliceMenu.class, intent).setup().get();
		click(slices, 1);
		NeuroSliceActivity slice = SliceScreenTest.next(slices);
		// The title is only checked once it has lost its " - loading..." suffix.
		SliceScreenTest.loaded(slice);
		assertEquals("Horizontal section 2", slice.getTitle());
		String[] labels = new String[slice.spin.getCount()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = (String) slice.spin.getItemAtPosition(i);
		// The last, empty label is what the spinner shows when a tap hits no region.
		assertArrayEquals(new String[] { "Midbrain", "Cerebral aqueduct", "Temporal lobe", "" }, labels);
		assertEquals(200, slice.image.getWidth());
		assertTrue(slice.iwr.getDrawable() != null);
	}

	@Test
	public void aboutFromTheSliceScreenHasLinksAndOpensTheAuthorsPage() throws Exception
	{
		NeuroSliceActivity slice = Robolectric.setupActivity(NeuroSliceActivity.class);
		SliceScreenTest.menu(slice, R.id.about_menuitem);
		AboutActivity about = SliceScreenTest.next(slice);
		// Each of the four text views must hold exactly one URL span and let taps follow it.
		for (int id : new int[] { R.id.toptextview, R.id.roger2textview, R.id.sanjay2textview, R.id.sanjaytextview })
		{
			TextView view = about.findViewById(id);
			assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
			assertEquals(1, ((Spanned) view.getText()).getSpans(0, view.length(), URLSpan.class).length);
		}
		about.findViewById(R.id.sanjay_icon).performClick();
		Intent browser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.author-homepage.example", browser.getDataString());

		// With checkActivities on, Robolectric fails startActivity for an intent no activity
		// resolves, so this second tap takes the path where no browser is found and a toast says
		// so.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.findViewById(R.id.sanjay_icon).performClick();
		assertEquals("Browser not found.", ShadowToast.getTextOfLatestToast());
	}
}
