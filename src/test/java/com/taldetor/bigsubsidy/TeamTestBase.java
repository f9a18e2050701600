package com.taldetor.bigsubsidy;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldetor.bigsubsidy.ui.view.wheel.WheelView;
import com.taldetor.bigsubsidy.util.Md5Utils;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Downline users who buy with their balance (m=1720 paytype 3, as the app sends it), and list rows as the screens bind them. */
public abstract class TeamTestBase extends AppTestBase {

	private static final Map<String, String> names = new HashMap<String, String>();

	/** A user invited by uplineId ("" for none), with 500.00 points; returns the user id. */
	protected static String newDownline(String uplineId) {
		String name = "down" + System.nanoTime() % 100000000 + names.size();
		String id = server.addUser(name, Md5Utils.md5("123456"), uplineId, "500.00");
		names.put(id, name);
		return id;
	}

	protected static String nameOf(String id) {
		return names.get(id);
	}

	/** Logs in over HTTP as the user (a name, or the id of a downline) and buys one piece of goodsId with the balance. */
	protected static void buy(String user, String goodsId) {
		String[] session = {null};
		post("LoginServlet", session, "m", "60", "platform", "1", "username", names.containsKey(user) ? names.get(user) : user,
				"password", Md5Utils.md5("123456"));
		post("PlugServlet", session, "m", "1720", "num", "1", "paytype", "3", "apptype", "1", "goods_id", goodsId);
	}

	/** The pull-to-refresh list views under root that hold rows. */
	protected static List<ListView> filledLists(View root) {
		List<ListView> found = new ArrayList<ListView>();
		if (root instanceof ListView && rowCount((ListView) root) > 0) {
			found.add((ListView) root);
		} else if (root instanceof ViewGroup && !(root instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(filledLists(((ViewGroup) root).getChildAt(i)));
			}
		}
		return found;
	}

	private static Adapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	protected static int rowCount(ListView list) {
		return list.getAdapter() instanceof HeaderViewListAdapter ? rows(list).getCount() : 0;
	}

	/** With a page of 10 rows shown, a pull-up fails and the next one brings the 11th row: the failed page is asked for again. */
	protected static void failedPageComesWithTheNextPullUp(PullToRefreshListView list) {
		final ListView rows = list.getRefreshableView();
		waitFor(() -> rowCount(rows) == 10);
		failedPullUp(list);
		pull(list, true);
		waitFor(() -> rowCount(rows) == 11);
	}

	/** Row i of the list as its adapter binds it. */
	protected static View row(ListView list, int i) {
		return rows(list).getView(i, null, list);
	}

	/** Turns the year wheel of the open date dialog (index 0 is 1900) and confirms. */
	protected static void pickYear(int year) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(year - 1900);
		dialog.findViewById(R.id.btn_confirm).performClick();
	}
}
