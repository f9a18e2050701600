/*
 * Robolectric tests of the contacts invite screen. Before each test, a MatrixCursor of phone rows
 * is served as the contacts provider. One test reaches the screen through the QR screen's share
 * sheet, checks the order and letter headers of the rows, and sends an SMS invite that then marks
 * the row as invited. The other checks that an empty phone book shows the tip.
 */
package com.taldetor.bigsubsidy.ui.act.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.RowsProvider;
import com.taldetor.bigsubsidy.ui.act.group.MyQrCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactsActivityTest extends AppTestBase {

	@Before
	public void phoneBook() {
		// The columns are Phone's name, number, contact id, photo id and sort key. contact adds
		// rows in that order.
		RowsProvider.rows = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID, Phone.PHOTO_ID, Phone.SORT_KEY_PRIMARY});
		// Registering under the "com.android.contacts" authority makes the screen's contacts
		// queries read this cursor.
		Robolectric.setupContentProvider(RowsProvider.class, "com.android.contacts");
	}

	@Test
	public void contactFromTheShareSheetIsInvitedBySms() {
		String id = newLoggedInUser("0");
		contact("张三", "13900000001", "zhang san");
		// The cases cover a number-only sort key, which goes under "#", an empty number, which is
		// left out, and a null sort key, which Anna still files under A.
		contact("急救", "120", "120");
		contact("Zoe", "13900000003", "Zoe");
		contact("无号码", "", "wu");
		contact("Anna", "13900000002", null);
		MyQrCodeActivity qr = start(MyQrCodeActivity.class, null);
		click(qr, R.id.btn_invitation);
		clickDialogButton("通讯录");
		ContactsActivity contacts = start(ContactsActivity.class, nextStarted(qr));
		final ListView list = (ListView) contacts.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null);

		// One row per number, by first letter, "#" last; a letter's header only on its first row.
		assertEquals("Anna A|张三 Z|Zoe |急救 #", rows(list));
		// The list has no header views, so adapter position 2 is Zoe's row.
		View zoe = list.getAdapter().getView(2, null, list);
		zoe.findViewById(R.id.btn_add).performClick();
		Intent sms = nextStarted(contacts);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000003", sms.getDataString());
		// The SMS body is the invite text followed by the invite link carrying the user's id.
		assertEquals("注册填写我的邀请码，购物得红包" + server.baseUrl() + "mb/school.jsp?introduceId=" + id, sms.getStringExtra("sms_body"));
		// Binding row 2 again shows that the adapter keeps the invited state: the status shows and
		// the add button is gone.
		View invited = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, invited.findViewById(R.id.status).getVisibility());
		assertEquals(View.GONE, invited.findViewById(R.id.btn_add).getVisibility());
	}

	@Test
	public void emptyPhoneBookShowsTheTip() {
		newLoggedInUser("0");
		final ContactsActivity contacts = start(ContactsActivity.class, null);
		waitFor(() -> ((ListView) contacts.findViewById(R.id.listView)).getAdapter() != null);
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.list_tip).getVisibility());
	}

	private static void contact(String name, String number, String sortKey) {
		// Every row gets contact id 1 and photo id 0. Only the name, number and sort key differ.
		RowsProvider.rows.addRow(new Object[] {name, number, 1, 0, sortKey});
	}

	/** "name header" of each row, header empty where hidden. */
	private static String rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder s = new StringBuilder();
		// Each row is rendered through the adapter and added as "name header", with "|" between
		// rows.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView catalog = (TextView) row.findViewById(R.id.catalog);
			s.append(i == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.name)).getText())
					.append(' ').append(catalog.getVisibility() == View.VISIBLE ? catalog.getText() : "");
		}
		return s.toString();
	}
}
