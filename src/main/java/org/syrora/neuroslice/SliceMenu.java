/*
 * Shows a list of section names taken from the main menu resource, from the section named by the
 * "Section" extra with blank entries removed, and opens the picked one in NeuroSliceActivity. The
 * resource stream is closed as soon as the reader has been built, before any section is looked up.
 */
package org.syrora.neuroslice;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;

public class SliceMenu extends ListActivity 
{
	String [] items;
	
	CudosIndexReader cir;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		
		String callSection = getIntent().getStringExtra("Section");
		InputStream is = null;
		try
		{
			is =	getResources().openRawResource(R.raw.main_menu);
			cir = new CudosIndexReader(is);
		}
		finally
		{
			if (is != null)
			try { is.close();  } catch (IOException ioex) { }
		}
		items = cir.getStringsInSectionStripBlanks(callSection);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
			android.R.layout.simple_list_item_1, items);
		this.setListAdapter(adapter);
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) 
    {
    	// click on a particular entry
    	Intent intent = new Intent(this, NeuroSliceActivity.class);
    	// The list position indexes items directly, because the adapter was built from the same
    	// array.
    	intent.putExtra("Section", items[position]);
    	startActivity(intent);
    }
}
