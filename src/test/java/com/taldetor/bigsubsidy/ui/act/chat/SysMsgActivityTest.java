/*
 * Checks the system message screen using messages delivered as pushes. Opening the screen from the
 * main screen's Me tab clears the unread badge. The list then fills newest first, 20 messages to a
 * page, and each page is marked read only once it is shown. The helpers wait out the list's
 * delayed fill, map list positions past header rows, and count unread rows in MessageDao.
 */
package com.taldetor.bigsubsidy.ui.act.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.SysMsg;
import com.taldetor.bigsubsidy.data.MessageDao;
import com.taldetor.bigsubsidy.ui.act.MainActivity;
import com.taldetor.bigsubsidy.ui.act.WebActivity;
import com.taldetor.bigsubsidy.receiver.PushDemoReceiverTest;

import org.junit.Test;

import java.time.Duration;

public class SysMsgActivityTest extends AppTestBase {

	/** The list fills 500 ms after a page is read. */
	private static void idleList() {
		// 600 ms clears the 500 ms fill delay with some margin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static SysMsg row(ListView list, int index) {
		// Adapter positions count the header rows first, so index 0 is the first message.
		return (SysMsg) list.getAdapter().getItem(index + list.getHeaderViewsCount());
	}

	private static int unread(MainActivity main) {
		MessageDao dao = new MessageDao(main);
		int n = dao.countUnread();
		// The DAO is closed after each count so no database handle is left open between
		// assertions.
		dao.close();
		return n;
	}

	@Test
	public void messagesShowNewestFirstInPagesOfTwentyAndAreMarkedRead() {
		String me = newLoggedInUser("0");
		String link = server.baseUrl() + "mb/school.jsp";
		for (int i = 1; i <= 21; i++) {
			PushDemoReceiverTest.push(server.pushPayload(i % 2 == 0 ? "0" : me, i == 20 ? 1 : 0, "", "消息" + i, i == 20 ? link : ""));
		}
		MainActivity main = PushDemoReceiverTest.mainOnMeTab();
		assertEquals("21", text(main, R.id.message_num));

		click(main, R.id.group_promotion_material);
		SysMsgActivity screen = start(SysMsgActivity.class, nextStarted(main));
		assertEquals("系统消息", text(screen, R.id.title));
		// The badge clears as soon as the screen opens, before any page has loaded.
		assertEquals("0", text(main, R.id.message_num));
		assertEquals(View.GONE, main.findViewById(R.id.iv_message_num).getVisibility());
		idleList();
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.listView);
		ListView list = ptr.getRefreshableView();
		int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		// Header and footer rows are subtracted so that only messages are counted: 21 messages
		// give a first page of 20.
		assertEquals(20, rows);
		assertEquals("消息21", row(list, 0).getTxt());
		// Newest first puts messages 21 down to 2 on page 1 and leaves 消息1 for page 2.
		assertEquals("消息2", row(list, 19).getTxt());
		assertEquals(View.GONE, screen.findViewById(R.id.list_tip).getVisibility());
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
		// Only the page read so far is marked read.
		assertEquals(1, unread(main));

		pull(ptr, true);
		idleList();
		assertEquals("消息1", row(list, 20).getTxt());
		// Page 2 holds 1 row, fewer than 20, so pulling up to load more is switched off.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
		assertEquals(0, unread(main));

		// Tapping a message with a link (type 1) opens it.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent web = nextStarted(screen);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(link, web.getStringExtra("link"));
		// A plain message opens nothing.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		// Position header + 0 is message 21, which has no link.
		assertEquals(null, nextStarted(screen));
	}

	@Test
	public void noMessagesShowsTip() {
		newLoggedInUser("0");
		SysMsgActivity screen = start(SysMsgActivity.class, null);
		idleList();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.list_tip).getVisibility());
		assertEquals("暂无消息", text(screen, R.id.list_tip));
	}
}
