package org.syrora.neuroslice;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: launches MainMenu, the manifest's launcher,
 * and prints the screen's title and rows. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start()
	{
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		System.out.println(menu.getTitle());
		ListAdapter rows = menu.getListAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			System.out.println("  " + rows.getItem(i));
	}
}
