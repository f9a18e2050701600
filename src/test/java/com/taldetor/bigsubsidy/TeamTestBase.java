package com.taldetor.bigsubsidy;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taldetor.bigsubsidy.util.Md5Utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Downline users who buy with their balance (as the app's m=1720 paytype 3 does), and list rows as the screens bind them. */
public abstract class TeamTestBase extends AppTestBase {

	private static int downlines;

	/** A user invited by uplineId, with 500.00 points; returns the user name. */
	protected static String newDownline(String uplineId) {
		String name = "down" + System.nanoTime() % 100000000 + (downlines++);
		server.addUser(name, Md5Utils.md5("123456"), uplineId, "500.00");
		return name;
	}

	/** Logs in as username over HTTP as the app does and buys one piece of goodsId with the balance. */
	protected static JSONObject buy(String username, String goodsId) {
		JSONObject login = new JSONObject();
		login.put("m", "60");
		login.put("username", username);
		login.put("password", Md5Utils.md5("123456"));
		login.put("platform", "1");
		String[] cookie = {null};
		post("LoginServlet", login, cookie);
		JSONObject order = new JSONObject();
		order.put("m", "1720");
		order.put("goods_id", goodsId);
		order.put("num", "1");
		order.put("paytype", "3");
		order.put("apptype", "1");
		return post("PlugServlet", order, cookie);
	}

	private static JSONObject post(String path, JSONObject body, String[] cookie) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
			c.setDoOutput(true);
			if (cookie[0] != null) {
				c.setRequestProperty("Cookie", cookie[0]);
			}
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
			}
			String set = c.getHeaderField("Set-Cookie");
			if (set != null) {
				cookie[0] = set.split(";")[0];
			}
			JSONObject reply = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			if (reply.getIntValue("state") != 1) {
				throw new AssertionError(reply.toJSONString());
			}
			return reply;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The list views (of pull-to-refresh lists) under root that hold rows. */
	protected static List<ListView> filledLists(View root) {
		List<ListView> found = new ArrayList<ListView>();
		if (root instanceof ListView && ((ListView) root).getAdapter() != null
				&& ((HeaderViewListAdapter) ((ListView) root).getAdapter()).getWrappedAdapter().getCount() > 0) {
			found.add((ListView) root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(filledLists(((ViewGroup) root).getChildAt(i)));
			}
		}
		return found;
	}

	/** Row i of the list as its adapter binds it. */
	protected static View row(ListView list, int i) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	protected static int rowCount(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
