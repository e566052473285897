/*
 * Reads a contact name and phone number from the launching intent and stores them in static
 * fields. If the call_fastcall preference is "2", it forwards straight to Call_Calling. Otherwise
 * it shows a two-row dialog: row 0 dials through the system call intent, and row 1 opens
 * Call_Calling. The row labels come from the string array hobby3 and are paired by index with
 * imgIds. The activity finishes on pause and on the back, menu and home keys.
 */
package mivivia.twttk.nnnview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import mivivia.twttk.R;

public class CallChoise extends Activity{
	 /**
	  * Static, so each new launch overwrites these values. They are null when the intent lacks the
	  * extra.
	  */
	 static String CallToName="";
	 static String CallToPhone="";
	 /**
	  * Its length sets the dialog's row count, so it must line up with the first entries of
	  * hobby3.
	  */
	 private int[] imgIds = {
		      R.drawable.call72,
		      R.drawable.call_app ,
		  };
		 private final int ICON_LIST_DIALOG = 1;	
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
	       
		     Intent intent = getIntent(); 
		     CallToName = intent.getStringExtra("CallToName");
		     CallToPhone = intent.getStringExtra("CallToPhone");
		     
		     // When the preference is unset, the default "1" shows the chooser; only "2" skips it.
		     if(Prs_Get_String("call_fastcall","1",this).equals("2"))
		     {
		     Intent callingIntent = new Intent();
			 callingIntent.putExtra("CallToName",CallToName);
			 callingIntent.putExtra("CallToPhone",CallToPhone);
			 callingIntent.setClass(CallChoise.this, Call_Calling.class);
			 startActivity(callingIntent);
			 finish();
			 // Returning here keeps showDialog from running on an activity that is already
			 // finishing.
			 return;
		      }
		     
		     showDialog(ICON_LIST_DIALOG);

	 }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen for any reason, such as the dialer coming to the front, closes the
		// chooser.
		finish();
	}

	public String Prs_Get_String(String Pname,String Pdefvlaue,Context context)
	{ 
			
			// This is the same app-private preferences file that the dialog listener writes
			// call_rec to.
			SharedPreferences settings=context.getSharedPreferences(context.getResources().getString(R.string.app_spname),Context.MODE_PRIVATE);
			return settings.getString(Pname, Pdefvlaue);
	 } 
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		
			case ICON_LIST_DIALOG:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("选择拨打方式");
				builder.setCancelable(true);

				BaseAdapter adapter = new ListItemAdapter();
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
		                 // which is the tapped row index, and it maps straight into hobby3, just
		                 // as the adapter's positions do.
		                 String GetType =getResources().getStringArray(R.array.hobby3)[which];
		                
		                 if(GetType.equals(getResources().getStringArray(R.array.hobby3)[0]))
			  		     { 
		                	  SharedPreferences MyPreferences=getSharedPreferences(getResources().getString(R.string.app_spname), MODE_PRIVATE);
	        			      SharedPreferences.Editor editor = MyPreferences.edit();
	        			      // call_rec is set to 关闭 (off) before dialing and set back to 开启 (on)
	        			      // 3000 ms later. Anything that reads it during that window sees the
	        			      // off value.
	        			      editor.putString("call_rec", "关闭");
	        			      editor.commit();
	        			      
		                	  Intent intent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + CallToPhone.toString()));
							  startActivity(intent);
							  // The restore is posted to the handler and runs after the activity
							  // has already finished. If the process dies first, call_rec stays
							  // off.
							  new Handler().postDelayed(new Runnable(){
							    public void run() {
							     SharedPreferences MyPreferences=getSharedPreferences(getResources().getString(R.string.app_spname), MODE_PRIVATE);
		        			      SharedPreferences.Editor editor = MyPreferences.edit();
		        			      editor.putString("call_rec", "开启");
		        			      editor.commit();
		        			       finish();
							    }
							   }, 3000);
							  
							  
							  // The activity finishes immediately; the delayed runnable calls
							  // finish again.
							  finish();
			  		     }
		                 else if(GetType.equals(getResources().getStringArray(R.array.hobby3)[1]))
			  		     { 
		                	   Intent intent = new Intent();
	        			       intent.putExtra("CallToName",CallToName);
	        			       intent.putExtra("CallToPhone",CallToPhone);
			   		          intent.setClass(CallChoise.this, Call_Calling.class);
			   		          startActivity(intent); 
		                	  finish();
		 		          }
		                 
		                 
		                 
		                 
					 }
				};
				builder.setAdapter(adapter, listener);

				dialog = builder.create();
				break;
		
		}
		return dialog;
	}

	/**
	 * The click listener uses only the row index, so the null and 0 returned by getItem and
	 * getItemId are never read here.
	 */
	class ListItemAdapter extends BaseAdapter {
		public int getCount() {
			return imgIds.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A new TextView is built on every call and contentView is ignored. Each row gets the icon
		 * at the same position in imgIds.
		 */
		public View getView(int position, View contentView, ViewGroup parent) {
			TextView textView = new TextView(CallChoise.this);
			String text =getResources().getStringArray(R.array.hobby3)[position];
			  
			
			textView.setText(text);
			textView.setTextSize(24);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			// setMinHeight and setPadding take raw pixels, so the row size does not scale with
			// screen density.
			textView.setMinHeight(65);
			textView.setTextColor(Color.BLACK);
			textView.setCompoundDrawablesWithIntrinsicBounds(imgIds[position],
					0, 0, 0);
			textView.setPadding(15, 15, 15, 15);
			textView.setCompoundDrawablePadding(15);

			return textView;
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // For back, menu and home, isReturn stays false, so the key is reported as unhandled even
	    // though the activity finishes.
	    boolean isReturn = false;
	     
	     // Back, menu and home keys all close the chooser
	     if(keyCode == KeyEvent.KEYCODE_BACK)
	     {
	        finish();
	     }
	     else if(keyCode == KeyEvent.KEYCODE_MENU)
	     {

	    	 finish();
	     }
	     else if(keyCode == KeyEvent.KEYCODE_HOME)
	     {
	    	 finish();
	     }
	     else {
	        isReturn = super.onKeyDown(keyCode, event);
	     }
	    return isReturn;
	} 		
    
	public void onAttachedToWindow() {
		this.getWindow().setType(2004);
		super.onAttachedToWindow();
	} 
	
	/**
	 * Shows a short toast with this activity as its context.
	 */
	public void Show_Toast(String Amsg)
	{
		Toast toast=Toast.makeText(this, Amsg, Toast.LENGTH_SHORT); 
		toast.show();
	}	
	
}
