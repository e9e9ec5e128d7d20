/*
 * Shows the about screen: it inflates the about layout, makes four text views respond to taps on
 * links in their text, and makes one image open a web page in whatever app handles a view intent
 * for that address.
 */
package org.syrora.neuroslice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class AboutActivity extends Activity {
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.about);
    	
    	TextView sanjay = findViewById(R.id.sanjaytextview);
    	// Without a LinkMovementMethod, link spans in the text are drawn but tapping them does
    	// nothing; the same setting is repeated for each text view below.
    	sanjay.setMovementMethod(LinkMovementMethod.getInstance());
    	
    	TextView roger2 = findViewById(R.id.roger2textview);
    	roger2.setMovementMethod(LinkMovementMethod.getInstance());
    	
    	TextView sanjay2= findViewById(R.id.sanjay2textview);
    	sanjay2.setMovementMethod(LinkMovementMethod.getInstance());
    	
    	TextView top= findViewById(R.id.toptextview);
    	top.setMovementMethod(LinkMovementMethod.getInstance());

    	ImageView icon = findViewById(R.id.sanjay_icon);
    	// The listener is a field set when the activity object is built, so it already exists by
    	// the time onCreate runs.
    	icon.setOnClickListener(iconClickListener);
    	
    }
    
    View.OnClickListener iconClickListener = new View.OnClickListener(){
    	public void onClick(View view){
        	Uri uri = Uri.parse("http://www.author-homepage.example");
        	Intent intent = new Intent(Intent.ACTION_VIEW);
        	intent.setData(uri);
        	// startActivity throws ActivityNotFoundException when no installed app handles the
        	// intent; the catch shows a short toast instead of letting the activity crash.
        	try{
        		startActivity(intent);
        	}catch (ActivityNotFoundException anfe){
        		Toast.makeText(AboutActivity.this, "Browser not found.", Toast.LENGTH_SHORT).show();
        	}
    	};
    };
}
