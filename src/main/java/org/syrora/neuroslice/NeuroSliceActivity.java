/*
 * Shows one brain section image whose regions can be picked either on the image view or from a
 * dropdown of labels, and can quiz the user on them. onCreate starts a worker thread that reads
 * the section's image, its index image and its label list. afterImageLoaded then installs these on
 * the UI thread, a second worker thread builds the regions, and afterRegionsCreated restores the
 * title and preselects the requested start region. Outside a test, indexedImageEvent and
 * spinnerItemSelectedListener keep the image and the spinner in step, and the last spinner entry
 * stands for no region. During a test both inputs go to the CudosTest through judge, and the test
 * drives them back through the TestableExhibit methods, where control 0 is the image and control 1
 * is the spinner.
 */
package org.syrora.neuroslice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class NeuroSliceActivity extends Activity 
	implements IndexedImageListener, TestableExhibit
{
	/**
	 * Region names are appended here after encode turns their spaces into underscores, which
	 * builds the lookup page address.
	 */
	public final String LOOKUP_URL_PREFIX = "http://en.m.wikipedia.org/wiki/"; // + region
	public final String LOOKUP_NAME = "Wikipedia";

	
	/**
	 * Section name from the "Section" extra; it is the key readImages looks up, the window title
	 * and the test name.
	 */
	String name = "";
	/**
	 * Label to preselect once the regions exist; null or empty means no preselection.
	 */
	String startRegion = null;
	
	/**
	 * Both bitmaps are written by readImages on the worker thread and read only by
	 * afterImageLoaded, after its message has been sent.
	 */
	Bitmap image;
	Bitmap index;
	
	/**
	 * labels and props are parsed once and kept; props holds the "Properties" section, whose
	 * ImagePath entry is the prefix for downloads.
	 */
	CudosIndexReader labels = null;
	Map props = null;
	ImageWithRegions iwr = null;
	
	/**
	 * This handler is created while the activity is constructed on the main thread, so its
	 * messages are handled there and it may touch the views that the worker thread must not.
	 */
	Handler afterImageLoaded = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Phase 2
			iwr.index = index;
			iwr.setImageBitmap(image);
			iwr.postInvalidate();
			
			// set up the spinner
			spin.setAdapter(labelAdapter);
			spin.setOnItemSelectedListener(spinnerItemSelectedListener);
			
			// createRegions runs on another worker thread to keep the UI thread free; the activity
			// becomes the listener only after it returns.
			new Thread()
			{
				public void run()
				{
					// Phase 3
					iwr.createRegions();
					iwr.listener = NeuroSliceActivity.this;
					
					// Phase 4
					afterRegionsCreated.sendEmptyMessage(0);
				}
			}.start();
		}
	};
	/**
	 * The title loses its " - loading..." suffix here.
	 * The first label matching startRegion, ignoring case, is highlighted; if none matches,
	 * nothing is selected.
	 */
	Handler afterRegionsCreated = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			setTitle(name);
			if (startRegion != null && startRegion.length() > 0)
			{
				for (int i = 0; i < labelAdapter.getCount(); i++)
				{
					if (labelAdapter.getItem(i).equalsIgnoreCase(startRegion))
					{
						iwr.setHighlightArea(i);
						spin.setSelection(i);
						break;
					}
				}
			}
		}
	};
	
	/**
	 * Built in readImages from the region labels; row i matches the region index given to
	 * setHighlightArea, and the last row is the one the spinner shows for no region.
	 */
	ArrayAdapter<String> labelAdapter;
	Spinner spin;
	
	ToggleButton revealItem;
	
	MenuItem testItem;
	MenuItem testItem_i;
	/**
	 * isTesting and test change together in beginTest; the listeners read isTesting to decide
	 * whether a pick highlights a region or is judged.
	 */
	boolean isTesting = false;
	CudosTest test;
	
	/**
	 * Toggles a test on the given control. A running test is always ended first, and choosing its
	 * own control again leaves testing off. Choosing the other control starts a fresh test
	 * instead: for example, while testing on control 0, choosing control 1 ends that test and
	 * starts one with testControl 1, with only testItem_i checked.
	 */
	void beginTest(int controlNum)
	{
		boolean turnOff = false;
		if (isTesting)
		{
			// turn off
			if (test.testControl == controlNum)
				turnOff = true;
			test.endTest();
			
			isTesting = false;
			testItem.setChecked(false);
			testItem_i.setChecked(false);
		}
		
		if (!turnOff)
		{
			test = new CudosTest(this);
			test.testControl = controlNum;
			isTesting = true;
			if (controlNum == 0)
				testItem.setChecked(true);
			else
				testItem_i.setChecked(true);
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        iwr = findViewById(R.id.mainimage);
        spin = findViewById(R.id.spinner1);

        name = getIntent().getStringExtra("Section");
        // Default section when the activity is started without the extra.
        if (name == null)
        	name = "Coronal section 1";
        startRegion = getIntent().getStringExtra("StartRegion");

        View infobut = findViewById(R.id.infobutton);
        infobut.setOnClickListener(infoClickListener);
        
        revealItem = findViewById(R.id.reveal_toggle);
        revealItem.setOnClickListener(revealClickListener);
        
        setTitle(name + " - loading...");
		
		// thread to pull down images and get labels
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				try
				{
					// On failure the handlers never run; the title tells the user instead.
					readImages(name);
					afterImageLoaded.sendEmptyMessage(0);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					// setTitle has to run on the UI thread, so the worker posts it there rather
					// than calling it directly.
					runOnUiThread(new Runnable()
					{
						public void run() { setTitle(name + " - loading failed"); }
					});
				}	
			}
		}).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.slice_menu, menu);
        // Kept so that beginTest can set their checked state; they are null until the menu has
        // been created.
        testItem = menu.findItem(R.id.testmode_menuitem);
        testItem_i = menu.findItem(R.id.testmode_menuitem_i);
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// Each handled id returns true to consume the event; any other id returns false, which
    	// leaves it to the normal menu handling.
    	switch (item.getItemId())
    	{
        	case R.id.testmode_menuitem: 
        	{
        		beginTest(0);
        		return true;	
        	}
        	case R.id.testmode_menuitem_i:
        	{
        		beginTest(1);
        		return true;
        	}
        	case R.id.about_menuitem:
        	{
        		Intent intent = new Intent(this, AboutActivity.class);
        		startActivity(intent);
        		return true;
        	}
        	case R.id.searchbutton:
        	{
        		onSearchRequested();
        		return true;
        	}
        }
    	
    	return false;
    }

    AdapterView.OnItemSelectedListener spinnerItemSelectedListener =
	new AdapterView.OnItemSelectedListener() 
	{
	    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
	    {	
	    	// selected an item in the dropdown view
	    	if (iwr == null)
	    		return;
	    	
	    	// Outside a test a pick only highlights its region; during a test it is judged as an
	    	// answer on control 1.
	    	if (isTesting == false)
	    	{
	    		iwr.setHighlightArea(position);
	    		return;
	    	}
	    	
	    	// portion for testing mode.
	    	if (position >= 0 && position < labelAdapter.getCount() - 1)
	    	{
	    		test.judge(1, position);
	    	}
	    }	
	   
	    public void onNothingSelected(AdapterView<?> parentView) 
	    {
	    	// -1 clears the highlight.
	    	iwr.setHighlightArea(-1);
	    }	
	};
	
	private View.OnClickListener infoClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	        // Id 0 reaches onCreateDialog, which builds the comment for the label currently
	        // selected in the spinner.
	        showDialog(0);
	    }
	};
	
	View.OnClickListener revealClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// The button's own selected state holds the on/off value. It is flipped and copied
			// into showAllAreas, and invalidate redraws the view with or without all areas.
			boolean val = !revealItem.isSelected();
			revealItem.setSelected(val);
			iwr.showAllAreas = val;
			iwr.invalidate();
		}
	};
    
    @Override
	public void indexedImageEvent(int highlightedValue)
	{
    	if (iwr == null)
    		return;
    	
    	if (isTesting == false)
    	{
			iwr.setHighlightArea(highlightedValue);
			if (highlightedValue >= 0)
			{
				spin.setSelection(highlightedValue, true);
			}
			else
				spin.setSelection(labelAdapter.getCount() - 1);
			return; 
    	}
    	
    	if (highlightedValue >= 0)
    	{
	    	test.judge(0, highlightedValue);
		}
	}
    
	/**
	 * Loads what a section needs. Its entries in the labels resource list the image file first,
	 * the index file second and the region labels after them. Each file is opened from a raw
	 * resource when one with the derived name exists; otherwise the lookup throws and the file is
	 * downloaded from ImagePath plus the file name. The finally block closes all three streams
	 * whether or not loading succeeds.
	 */
	void readImages(String sectionName) throws IOException
	{
		InputStream labelsStream = null;
		InputStream isImage = null;
		InputStream isIndex = null;
		try
		{
			labelsStream = getResources().openRawResource(R.raw.labels);
			// labels and props are cached, so a later call reuses them.
			if (labels == null)
				labels = new CudosIndexReader(labelsStream);
			if (labels == null)
				return;
			
			// properties section always needed
			if (props == null)
				props = labels.getMapFromSection("Properties");
		
			// setup images
			String [] fileSet = labels.getStringsInSection(sectionName);
			try
			{
				// Looks up a constant in R.raw by name through reflection; any failure, a missing
				// field included, falls through to the download.
				Field intField = R.raw.class.getField(fileToResourceName(fileSet[0]));
				int id = (Integer) intField.get(null);
				isImage = getResources().openRawResource(id);
			}
			catch (Exception ex)
			{
				HttpURLConnection conn =(HttpURLConnection) 
						new URL(props.get("ImagePath").toString() + fileSet[0]).openConnection();
				conn.connect();			    
				isImage =new BufferedInputStream(conn.getInputStream());
			}
			image = BitmapFactory.decodeStream(isImage);
			
			try
			{
				Field intField = R.raw.class.getField(fileToResourceName(fileSet[1]));
				int id = (Integer) intField.get(null);
				isIndex = getResources().openRawResource(id);
			}
			catch (Exception ex)
			{
				HttpURLConnection conn =(HttpURLConnection) 
						new URL(props.get("ImagePath").toString() + fileSet[1]).openConnection();
				conn.connect();			    
				isIndex =new BufferedInputStream(conn.getInputStream());
			}
			index = BitmapFactory.decodeStream(isIndex);
			
			// fill in arrayadapter
			String [] entries = labels.getStringsInSection(sectionName);
			String [] regionLabels = new String[entries.length - 2];
			for (int i = 0; i < entries.length - 2; i++)
				regionLabels[i] = entries[i + 2];
			
			labelAdapter = new ArrayAdapter<String>(this, 
					android.R.layout.simple_dropdown_item_1line, regionLabels);			
		}
		finally
		{
			if (labelsStream != null)
			try { labelsStream.close(); } catch (Exception ex) { }
			if (isImage != null)
			try { isImage.close(); } catch (Exception ex) { }
			if (isIndex != null)
			try { isIndex.close(); } catch (Exception ex) { }
		}
	}
	
	/**
	 * Turns a file name into a raw resource name: lower case, hyphens to underscores, extension
	 * dropped. Example: "Coronal-1.PNG" becomes "coronal-1.png", then "coronal_1.png"; the dot is
	 * at 9, which leaves "coronal_1". A name that starts with a dot keeps it, because pos must be
	 * above 0.
	 */
	String fileToResourceName(String fileName)
	{
		String resourceName = fileName.toLowerCase().replace('-', '_');
		int pos = resourceName.indexOf('.');
		if (pos > 0)
			resourceName = resourceName.substring(0, pos);
		return resourceName;
	}
	
	/**
	 * For example, "Caudate nucleus" becomes "Caudate_nucleus" in the lookup address.
	 */
	String encode(String regionName)
	{
		return regionName.replace(' ', '_');
	}
	
	/**
	 * Region comments, read from the comments resource when the first dialog is built and kept for
	 * later ones.
	 */
	Map commentsmap;
    /**
     * Builds the info dialog for the spinner's current label: its comment as the message, a button
     * that opens the lookup page for the label, and a Back button. It returns null when nothing is
     * selected, the label is empty or it has no comment. Both buttons call removeDialog, which
     * drops the cached dialog so the next showDialog rebuilds it for whatever label is selected
     * then.
     */
    public Dialog onCreateDialog(int id) 
    { 
        if(spin != null)
        {
            Object sel = spin.getSelectedItem();
            if(sel != null)
            {
                String label = sel.toString();
                if(label != null && label.length() != 0)
                {
                    if(commentsmap == null)
                        commentsmap = new CudosIndexReader(getResources().openRawResource(R.raw.comments)).getMapFromSection("Properties");
                    String comment = (String)commentsmap.get(label);
                    if(comment != null)
        	        {
    		    AlertDialog alertDialog = new AlertDialog.Builder(this)
    			.setMessage(comment)
    			.setPositiveButton(LOOKUP_NAME, new DialogInterface.OnClickListener() {
    			    public void onClick(DialogInterface dialog, int which) {
        				Intent browserIntent =	new Intent(Intent.ACTION_VIEW,
        					Uri.parse(LOOKUP_URL_PREFIX + encode(label)));
        				
	        			startActivity(browserIntent);
	        			removeDialog(id);
    			    }
    		    })
		        .setNegativeButton("Back", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		        	dialog.cancel();
		        	removeDialog(id);
		            }
		        }).create();
		
		    return alertDialog;
        	}}}
        }
        
        return null;  
    } 
    
    
	@Override
	public Context getContext() { return this; }
	
	@Override
	public String getTestName() { return name; }
	
	/**
	 * Control 0 is the image view and control 1 is the spinner.
	 */
	@Override
	public int getTestControlCount() { return 2; }
	
	/**
	 * Leaves out the last label, the no-region entry.
	 */
	@Override
	public int getTestItemCount() { return labelAdapter.getCount() - 1; }

	@Override
	public void clearTestControl(int controlNum) 
	{
		// Numbers other than 0 and 1 are ignored here, while selectTestItem throws for them.
		switch (controlNum)
		{
		case 0:
			iwr.setHighlightArea(-1);
			break;
		case 1:
			spin.setSelection(labelAdapter.getCount() - 1);
			break;
		}
	}
	
	@Override
	public void selectTestItem(int controlNum, int newValue, int spinnerColor) 
	{		
		// Control 0 highlights region newValue on the image; control 1 selects spinner row
		// newValue.
		switch (controlNum)
		{
		case 0:
			iwr.setHighlightArea(newValue);
			break;
		case 1:
			spin.setSelection(newValue);
			break;
		default:
			throw new RuntimeException("Control number out of bounds");				
		}
	}
	
}
