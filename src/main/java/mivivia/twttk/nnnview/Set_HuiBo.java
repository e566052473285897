/*
 * Shows the answer modes from R.array.hobby_autocall as a single-choice list and checks the row
 * whose index is saved as call_autocallmode. A tap saves the tapped index and closes the screen.
 */
package mivivia.twttk.nnnview;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import mivivia.twttk.R;

// 回拨设置：自动接听或手动接听
public class Set_HuiBo extends ListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.hobby_autocall)));
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The mode is kept as a string index, with "0" as the default. A stored value that is not
		// a number makes Integer.parseInt throw NumberFormatException here.
		getListView().setItemChecked(Integer.parseInt(getSharedPreferences(getResources().getString(R.string.app_spname), MODE_PRIVATE)
				.getString("call_autocallmode", "0")), true);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		getSharedPreferences(getResources().getString(R.string.app_spname), MODE_PRIVATE).edit()
				.putString("call_autocallmode", position + "").commit();
		finish();
	}
}
