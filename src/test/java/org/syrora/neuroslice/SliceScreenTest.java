/*
 * Exercises NeuroSliceActivity: taps on the image, spinner picks, revealing every region, the info
 * dialog, both quiz modes and a slice fetched over HTTP. Its helpers serve the other tests too:
 * next starts the activity another one launched, loaded waits out the background loading, tap
 * touches the view where a given index region is drawn, and menu picks an options item. The main
 * looper only runs when idle is called, so posted work, such as CudosTest's first question, waits
 * for a helper to run it.
 */
package org.syrora.neuroslice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SliceScreenTest
{
	/** Starts the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception
	{
		// getNextStartedActivity takes the intent off Robolectric's queue, so each started
		// activity is seen once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The type comes from the intent's component, so a caller assigning to the wrong class
		// fails with a ClassCastException there.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the loading threads and runs what they hand to the UI thread. */
	static NeuroSliceActivity loaded(NeuroSliceActivity slice) throws Exception
	{
		// Polls at most 1000 times at 10 ms, about ten seconds, while the title still ends in " -
		// loading..."; each round runs the looper so the loaders' posted results land.
		for (int i = 0; i < 1000 && slice.getTitle().toString().endsWith(" - loading..."); i++)
		{
			Thread.sleep(10);
			idle();
		}
		// Runs anything posted after the title changed.
		idle();
		return slice;
	}

	/** Taps the image at the first index pixel whose red value is red, mapped as FIT_CENTER shows it. */
	static void tap(NeuroSliceActivity slice, int red)
	{
		ImageWithRegions image = slice.iwr;
		int w = image.index.getWidth(), h = image.index.getHeight();
		float dw = image.getDrawable().getIntrinsicWidth(), dh = image.getDrawable().getIntrinsicHeight();
		// FIT_CENTER scales by the smaller ratio: a 200x100 view showing a 400x400 picture gives s
		// = min(0.5, 0.25) = 0.25, so the picture is drawn 100x100 with 50 pixels free on each
		// side.
		float s = Math.min(image.getWidth() / dw, image.getHeight() / dh);
		// Pixels are scanned row by row: p % w is the column, p / w the row.
		for (int p = 0; p < w * h; p++)
			if (Color.red(image.index.getPixel(p % w, p / w)) == red)
			{
				// The pixel's centre is scaled by dw / w to picture units, then by s, and shifted
				// by half the free width; with a 100-wide index on the picture above, column 10
				// gives 50 + 10.5 * 4 * 0.25 = 60.5. Padding is not added, so this matches
				// regionAt only for a view without padding.
				float x = (image.getWidth() - dw * s) / 2 + (p % w + 0.5f) * dw / w * s;
				float y = (image.getHeight() - dh * s) / 2 + (p / w + 0.5f) * dh / h * s;
				// ImageWithRegions acts on ACTION_DOWN alone, so one down event is a whole tap.
				image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
				idle();
				return;
			}
		throw new AssertionError("no index pixel with red " + red);
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void menu(Activity activity, int itemId)
	{
		// Fires the options item directly, as if it were picked, without opening the menu.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
		idle();
	}

	@Test
	public void tapHighlightsRegionAndSelectsItsLabel() throws Exception
	{
		// No section given: the first coronal slice.
		NeuroSliceActivity slice = loaded(Robolectric.setupActivity(NeuroSliceActivity.class));
		assertEquals("Coronal section 1", slice.getTitle());
		// Red 2 in the index is region 2, whose label is "Caudate nucleus".
		tap(slice, 2);
		assertTrue(slice.iwr.isShown(2));
		assertEquals("Caudate nucleus", slice.spin.getSelectedItem());
		// Red 255 is no region: regionAt gives -1, no region stays highlighted and the spinner
		// moves to its blank entry.
		tap(slice, 255);
		for (int region = 0; region < 4; region++)
			assertFalse(slice.iwr.isShown(region));
		assertEquals("", slice.spin.getSelectedItem());
	}

	@Test
	public void spinnerPickHighlightsItsRegion() throws Exception
	{
		NeuroSliceActivity slice = loaded(Robolectric.setupActivity(NeuroSliceActivity.class));
		// Spinner positions and region numbers match, so label 3 highlights region 3 and no other.
		slice.spin.setSelection(3);
		idle();
		assertTrue(slice.iwr.isShown(3));
		assertFalse(slice.iwr.isShown(0));
	}

	@Test
	public void revealShowsEveryRegionThenHidesThem() throws Exception
	{
		NeuroSliceActivity slice = loaded(Robolectric.setupActivity(NeuroSliceActivity.class));
		// The first click shows every region; the second hides regions 1 to 3 again.
		slice.findViewById(R.id.reveal_toggle).performClick();
		for (int region = 0; region < 4; region++)
			assertTrue(slice.iwr.isShown(region));
		slice.findViewById(R.id.reveal_toggle).performClick();
		for (int region = 1; region < 4; region++)
			assertFalse(slice.iwr.isShown(region));
	}

	@Test
	public void infoShowsTheSelectedLabelsCommentOnly() throws Exception
	{
		NeuroSliceActivity slice = loaded(Robolectric.setupActivity(NeuroSliceActivity.class));
		View info = slice.findViewById(R.id.infobutton);
		slice.spin.setSelection(3); // Putamen has no comment
		info.performClick();
		slice.spin.setSelection(4); // the blank entry
		info.performClick();
		// Neither a label without comment nor the blank entry opens a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		slice.spin.setSelection(0);
		info.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("The largest commissure"));
		// The positive button starts a view intent for the label's page; the negative one below
		// only closes the dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent lookup = shadowOf(slice).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, lookup.getAction());
		assertEquals("http://en.m.wikipedia.org/wiki/Corpus_callosum", lookup.getDataString());

		slice.spin.setSelection(1);
		info.performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("A C-shaped cavity"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void testOnTheImageCountsTapsOnTheNamedRegion() throws Exception
	{
		NeuroSliceActivity slice = loaded(Robolectric.setupActivity(NeuroSliceActivity.class));
		// In the image quiz the asked item is named on the spinner, control 1, so its position is
		// askedItem.
		menu(slice, R.id.testmode_menuitem);
		int asked = slice.spin.getSelectedItemPosition();
		assertEquals(slice.test.askedItem, asked);
		// The asked region is a right answer and poses a new question; (asked + 1) % 4 differs
		// from it, so that tap is wrong and the spinner keeps the question.
		tap(slice, asked);
		asked = slice.spin.getSelectedItemPosition();
		assertEquals(slice.test.askedItem, asked);
		tap(slice, (asked + 1) % 4);
		assertEquals(asked, slice.spin.getSelectedItemPosition());

		// Picking the item again ends the quiz, reporting the tally in a toast and unchecking the
		// item.
		menu(slice, R.id.testmode_menuitem);
		assertEquals("Coronal section 1: 1 right, 1 wrong", ShadowToast.getTextOfLatestToast());
		assertFalse(slice.testItem.isChecked());
		assertFalse(slice.isTesting);
	}

	@Test
	public void testOnTheSpinnerCountsTheRightLabel() throws Exception
	{
		NeuroSliceActivity slice = loaded(Robolectric.setupActivity(NeuroSliceActivity.class));
		// In the spinner quiz the asked region is highlighted on the image, control 0, and the
		// spinner waits on its blank entry.
		menu(slice, R.id.testmode_menuitem_i);
		int asked = slice.test.askedItem;
		assertTrue(slice.iwr.isShown(asked));
		assertEquals("", slice.spin.getSelectedItem());
		// Picking the asked label counts as right.
		slice.spin.setSelection(asked);
		idle();

		// The other test ends this one and starts on the image.
		menu(slice, R.id.testmode_menuitem);
		assertEquals("Coronal section 1: 1 right, 0 wrong", ShadowToast.getTextOfLatestToast());
		assertTrue(slice.testItem.isChecked());
		assertFalse(slice.testItem_i.isChecked());
		// testControl 0 means the new quiz is answered on the image.
		assertEquals(0, slice.test.testControl);
	}

	@Test
	public void sliceWithoutBundledFilesIsDownloadedFromImagePath() throws Exception
	{
		// This slice has no bundled files, so they are fetched from the props' ImagePath.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NeuroSliceActivity.class)
				.putExtra("Section", "Coronal section 6");
		// No server: the title says that loading failed.
		NeuroSliceActivity offline = loaded(Robolectric.buildActivity(NeuroSliceActivity.class, intent).setup().get());
		assertEquals("Coronal section 6 - loading failed", offline.getTitle());

		// The server takes ImagePath's port so the app's requests reach it.
		URL path = new URL(offline.props.get("ImagePath").toString());
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", path.getPort()), 0);
		server.createContext("/", exchange -> {
			// Each request is answered with the file at the same path under the stubs directory.
			byte [] file = Files.readAllBytes(Paths.get("stubs", exchange.getRequestURI().getPath()));
			exchange.sendResponseHeaders(200, file.length);
			exchange.getResponseBody().write(file);
			exchange.close();
		});
		server.start();
		try
		{
			// A fresh activity with the server up gets both labels and index; label 1 and a hit on
			// region 1 show that both arrived.
			NeuroSliceActivity slice = loaded(Robolectric.buildActivity(NeuroSliceActivity.class, intent).setup().get());
			assertEquals("Coronal section 6", slice.getTitle());
			assertEquals("Mammillary body", slice.labelAdapter.getItem(1));
			tap(slice, 1);
			assertTrue(slice.iwr.isShown(1));
		}
		finally
		{
			// A delay of 0 stops the server at once, freeing the port for later tests.
			server.stop(0);
		}
	}
}
