package com.taldetor.bigsubsidy.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.ui.act.MainActivity;

import org.junit.Test;

public class IndexFragmentTest extends AppTestBase {

	@Test
	public void homeTabShowsBannerAndGoods() {
		newLoggedInUser("0");
		final MainActivity main = start(MainActivity.class, null);
		final IndexFragment index = (IndexFragment) main.getSupportFragmentManager().getFragments().get(0);
		final ListView list = ((PullToRefreshListView) index.getView().findViewById(R.id.listView)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 2);
		System.out.println("count " + list.getAdapter().getCount() + " children " + list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.name);
			System.out.println(i + " " + row + " " + (name == null ? "" : name.getText()));
		}
	}
}
