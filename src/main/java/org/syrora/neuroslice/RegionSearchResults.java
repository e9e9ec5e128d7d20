/*
 * Lists every region label, in all sections of the labels resource, whose text contains the search
 * query, and opens the chosen one in NeuroSliceActivity. onCreate calls populate only for search
 * intents, and populate fills the adapter with SearchResult entries. onListItemClick reads the
 * entry at the clicked position and passes its section and region as the Section and StartRegion
 * extras, so the slice opens with that region preselected.
 */
package org.syrora.neuroslice;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Vector;

public class RegionSearchResults extends ListActivity
{
	ArrayAdapter<SearchResult> adapter;
	
	CudosIndexReader cir = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        // See if we got started from a search
		Intent intent = getIntent();
		// Launches of any other kind leave the list empty.
		if (intent.getAction().equals(Intent.ACTION_SEARCH)) 
		{
			populate(intent.getStringExtra(SearchManager.QUERY));	
		}
	}
	
    public void onListItemClick(ListView l, 
    	View v, int position, long id) 
    {
    	// click on a particular entry
    	Intent intent = new Intent(this, NeuroSliceActivity.class);    	
    	SearchResult sr = adapter.getItem(position);
    	intent.putExtra("Section", sr.section);
    	intent.putExtra("StartRegion", sr.region);
    	startActivity(intent);
    }
    
    void populate(String query)
    {
    	Vector<SearchResult> vsr = new Vector<SearchResult>();
    	
    	if (cir == null)
    	{
    		// The reader is built once and reused by later queries.
    		cir = new CudosIndexReader(getResources().openRawResource(R.raw.labels));
    	}
    	
    	Iterator<String> it = cir.sectionNames.iterator();
    	while (it.hasNext())
    	{
    		String secName = it.next();
        	
    		String [] contents = cir.getStringsInSection(secName);
    		// Starts at 2 to skip the image and index file names at the head of each section. The
    		// match is a case-insensitive substring test, so "caud" matches "Caudate nucleus".
    		for (int i = 2; i < contents.length; i++)
    		{
    			if (contents[i].toLowerCase().indexOf(query.toLowerCase()) >= 0)
    				vsr.add(new SearchResult(secName, contents[i]));
    		}
    	}
    	
		adapter = new ArrayAdapter<SearchResult>(this, 
			android.R.layout.simple_list_item_1, vsr);
		setListAdapter(adapter);
    	
		// With no matches a toast names the query and the activity closes instead of showing an
		// empty list.
		if (adapter.getCount() == 0)
		{
			Toast.makeText(this, "No matches found for " + query + ".", Toast.LENGTH_SHORT).show();
			finish();
		}
    }
    
    class SearchResult
    {
    	String section;
    	String region;
    	SearchResult(String section, String region)
    	{
    		this.section = section;
    		this.region = region;
    	}
    	/**
    	 * The list shows this text, for example "Caudate nucleus (in Coronal section 1)".
    	 */
    	public String toString()
    	{
    		return region + " (in " + section + ")";
    	}
    }
}
