package org.syrora.neuroslice;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The main menu. Lists an About entry followed by the sections. Clicking a section starts an instance of SliceMenu, which lets the user pick a specific slice.
 */
public class MainMenu extends ListActivity {
	String[] list;
	CudosIndexReader cir;
	String ABOUT = "About...";
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	InputStream instr = null;
        try{
			instr = getResources().openRawResource(R.raw.main_menu);
			cir = new CudosIndexReader(instr);
		} finally {
			if (instr != null) {
				try {
					instr.close();
				} catch (IOException e) {
				}
			}
    	}
    	

    	list = cir.getSectionNames();
    	
    	// Row 0 is About, so every section moves down one row. For example, 3 sections give 4
    	// rows, and row 2 shows section 1.
    	String[] rows = new String[list.length+1];
    	System.arraycopy(list,0,rows,1,list.length);
    	rows[0] = ABOUT;

    	//create a new list adapter to hold the list data
    	setListAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,rows));
    }
    
    public void onListItemClick(ListView parent, View v, int position, long id){
    	if (position==0){
    		Intent i = new Intent(this,AboutActivity.class);
    		this.startActivity(i);
    	} else {
    		// position-1 undoes the one-row shift made for the About entry.
    		String sectionName=cir.getSectionNames()[position-1];
    		
    		Intent i = new Intent(this, SliceMenu.class);
    		i.putExtra("Section",sectionName);
    		this.startActivity(i);
    		
    	}
    }
}
