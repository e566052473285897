/*
 * Shows the about screen from the laynewabout layout. exit_exit takes a View, the shape of a click
 * handler, and closes the activity.
 */
package mivivia.twttk.nnnview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import mivivia.twttk.R;

public class AboutUS extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	       this.setContentView(R.layout.laynewabout);
	 }
	
	public void exit_exit(View v)
	{finish();}

}
