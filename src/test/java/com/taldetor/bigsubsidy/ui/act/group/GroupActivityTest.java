/*
 * A Robolectric test of the team centre. The logged-in user has one downline who bought goods "1".
 * The test opens GroupActivity, then checks its points, name, join time, counters and the two
 * screens its rows open.
 */
package com.taldetor.bigsubsidy.ui.act.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.TeamTestBase;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GroupActivityTest extends TeamTestBase {

	@Test
	public void teamCentreShowsTheUsersPointsTeamAndLinks() {
		buy(newDownline(newLoggedInUser("0")), "1");
		final GroupActivity a = start(GroupActivity.class, null);
		// The figures arrive from the server, so the test waits on the profit text before reading
		// any field.
		waitFor(() -> text(a, R.id.my_profit).equals("11.90积分"));
		String me = LazyguestApplication.getInstance().getUsername();
		assertEquals("团队中心", text(a, R.id.title));
		assertEquals(me + " " + me, text(a, R.id.name_phone));
		// The join time is today at any time of day, so only the date part is fixed and the clock
		// part is matched as digits.
		assertTrue(text(a, R.id.add_time).matches("加入时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("11.90", text(a, R.id.profit));
		assertEquals("1个伙伴", text(a, R.id.my_group));
		assertEquals("0个订单", text(a, R.id.distribution_order));
		assertEquals("2个素材", text(a, R.id.promotion_material));
		assertEquals("0条未读", text(a, R.id.my_message));

		click(a, R.id.group_profit);
		assertEquals(GroupProfitStatisticsActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		click(a, R.id.group_my);
		assertEquals(MyGroupActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}
}
