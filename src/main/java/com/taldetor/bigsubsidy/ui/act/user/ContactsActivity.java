/*
 * Reads the phone's contacts in the background, one row per number, sorts them into letter groups
 * and shows them. Tapping add opens the SMS app with the user's share text and invite link and
 * marks that number as invited. A progress dialog covers the read, and the adapter is created only
 * when the rows arrive, so adapter stays null until then.
 */
package com.taldetor.bigsubsidy.ui.act.user;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.ContactPhone;
import com.taldetor.bigsubsidy.bean.UserInfo;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.ui.adapter.ContactAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通讯录邀请：列出手机联系人，"添加" 用短信把分享文案和邀请链接发给该号码
 */
public class ContactsActivity extends BaseActivity implements ContactAdapter.OnContactClickListener {

	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.list_tip)
	private TextView listTip;

	private ContactAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		setTitleText("通讯录");
		ViewUtils.inject(this);

		loadContacts();
	}

	private void loadContacts() {
		showProgressDialog();
		// The provider query and photo decoding run in doInBackground; onPostExecute returns to
		// the UI thread to touch views.
		new AsyncTask<Void, Void, List<ContactPhone>>() {
			@Override
			protected List<ContactPhone> doInBackground(Void... params) {
				return readContacts();
			}

			@Override
			protected void onPostExecute(List<ContactPhone> rows) {
				hideProgressDialog();
				// Set only now, so the list's fast scroller reads the sections of the full list.
				adapter = new ContactAdapter(ContactsActivity.this, rows);
				adapter.setListener(ContactsActivity.this);
				listView.setAdapter(adapter);
				// An empty list shows the tip instead, for example when no contact has a number or
				// the query returned no cursor.
				listTip.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}

	/**
	 * One row per phone number, sorted by the first letter of the provider's sort key (pinyin for
	 * Chinese names where the provider gives it); anything other than A-Z goes under "#", last.
	 */
	private List<ContactPhone> readContacts() {
		List<ContactPhone> rows = new ArrayList<ContactPhone>();
		ContentResolver resolver = getContentResolver();
		// The projection order fixes the indices read below: 0 name, 1 number, 2 contact id, 3
		// photo id, 4 sort key.
		Cursor cursor = resolver.query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER,
				Phone.CONTACT_ID, Phone.PHOTO_ID, Phone.SORT_KEY_PRIMARY}, null, null, null);
		if (cursor == null) {
			return rows;
		}
		while (cursor.moveToNext()) {
			String number = cursor.getString(1);
			// Rows without a number cannot receive an SMS, so they are dropped.
			if (TextUtils.isEmpty(number)) {
				continue;
			}
			ContactPhone contact = new ContactPhone();
			contact.setName(cursor.getString(0));
			contact.setNumber(number);

			String sortKey = cursor.getString(4);
			if (TextUtils.isEmpty(sortKey)) {
				sortKey = contact.getName();
			}
			// Takes the first character upper-cased; a sort key of "zhang san" gives "Z", while
			// "3rd" or a leading Chinese character gives "#".
			String letter = TextUtils.isEmpty(sortKey) ? "#" : sortKey.substring(0, 1).toUpperCase();
			contact.setSortLetters(letter.matches("[A-Z]") ? letter : "#");

			// A photo id of 0 or less means no photo, so the stream is opened only when one
			// exists; decodeStream may still return null.
			if (cursor.getLong(3) > 0) {
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(2));
				InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
				if (in != null) {
					contact.setBitmap(BitmapFactory.decodeStream(in));
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			rows.add(contact);
		}
		cursor.close();

		// Only the letters are compared, so inside a group contacts keep provider order because
		// Collections.sort is stable; "#" goes after every letter.
		Collections.sort(rows, new Comparator<ContactPhone>() {
			@Override
			public int compare(ContactPhone lhs, ContactPhone rhs) {
				if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
					return 0;
				} else if ("#".equals(lhs.getSortLetters())) {
					return 1;
				} else if ("#".equals(rhs.getSortLetters())) {
					return -1;
				}
				return lhs.getSortLetters().compareTo(rhs.getSortLetters());
			}
		});
		return rows;
	}

	@Override
	public void onAddClick(String number) {
		UserInfo userInfo = LazyguestApplication.getInstance().getUserInfo();
		// With no cached user the SMS body is empty; otherwise the share text and invite link are
		// joined with no separator.
		String text = userInfo == null ? "" : userInfo.getWxsharecontent() + userInfo.getQrcodeurl();

		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", text);
		startActivity(intent);

		// Every row with this number is shown as invited from now on.
		for (int i = 0; i < adapter.getCount(); i++) {
			// Plain equals on the stored number, so the same number written differently, such as
			// with spaces, is not matched.
			if (number.equals(adapter.getContact(i).getNumber())) {
				adapter.getContact(i).setAdd(true);
			}
		}
		// Redraws the rows so the new invited state shows.
		adapter.notifyDataSetChanged();
	}
}
