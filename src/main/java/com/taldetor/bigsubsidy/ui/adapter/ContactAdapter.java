/*
 * Shows phone contacts in a list grouped by the first character of each contact's sort letters,
 * and supports fast scrolling through SectionIndexer. getView shows a catalog header on the row
 * that starts each letter, found by a linear scan, and switches between an added status and an add
 * button. getSections rebuilds the section and position maps from the current list, and the two
 * index lookups only read those maps, so getSections must run before them.
 */
package com.taldetor.bigsubsidy.ui.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.ContactPhone;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表适配器
 */
public class ContactAdapter extends BaseAdapter implements SectionIndexer {

	private Context          context;
	private List<ContactPhone>  contacts;

	private OnContactClickListener listener;

	private SparseIntArray    positionToSection;
	private SparseIntArray    sectionToPosition;
	private List<String>      sections;


	public ContactAdapter(Context context, List<ContactPhone> rows) {
		super();
		this.context = context;
		this.contacts = rows;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	public ContactPhone getContact(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, null);

			holder = new ViewHolder();

			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
			holder.statusView = (TextView) convertView.findViewById(R.id.status);
			holder.numberView = (TextView) convertView.findViewById(R.id.number);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img);
			holder.addButton = (Button) convertView.findViewById(R.id.btn_add);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ContactPhone c = getContact(position);


		// The header is shown when this row is the first whose upper-cased first sort character
		// equals this row's own first sort character.
		int section = getSortLetterAt(position);
		if (position == getPositionForLetter(section)) {
			holder.catalogView.setVisibility(View.VISIBLE);
			holder.catalogView.setText(c.getSortLetters());
		} else {
			holder.catalogView.setVisibility(View.GONE);
		}

		// Contacts already added show the status label in place of the add button. Both views are
		// set every time because rows are recycled.
		if (c.isAdd()) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.addButton.setVisibility(View.GONE);
		} else {
			holder.statusView.setVisibility(View.GONE);
			holder.addButton.setVisibility(View.VISIBLE);
		}

		holder.numberView.setText(c.getNumber());
		holder.nameView.setText(c.getName());
		// The add tap reports the contact's number, not its position, and does nothing while no
		// listener is set.
		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAddClick(c.getNumber());
				}

			}
		});
		if (c.getBitmap()==null){
			holder.imageView.setImageResource(R.drawable.user_default);
		}else {
			holder.imageView.setImageBitmap(c.getBitmap());
		}


		return convertView;
	}

	public void setContacts(List<ContactPhone> rows) {
		this.contacts = rows;
		notifyDataSetChanged();
	}

	/**
	 * Returns the first character of the row's sort letters as its int code; an empty sort string
	 * throws StringIndexOutOfBoundsException.
	 */
	public int getSortLetterAt(int position) {
		// Get the ascii
		return contacts.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Scans from the top and returns the first index whose upper-cased first sort character equals
	 * the given code, or -1 if none does. Each call costs up to one pass over the list, and
	 * getView calls it once per bound row.
	 */
	public int getPositionForLetter(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = getContact(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adjacent rows with equal sort letters share a section, and a new section starts wherever the
	 * value changes, so the list must be sorted by sort letters. For A, A, B the result is [A, B],
	 * with sectionToPosition {0:0, 1:2} and positionToSection {0:0, 1:0, 2:1}. Entry 0 of both
	 * maps is seeded before the loop because the first row is not written inside it.
	 */
	@Override
	public Object[] getSections() {
		sectionToPosition = new SparseIntArray();
		positionToSection = new SparseIntArray();
		int count = getCount();
		sections = new ArrayList<>();
		sectionToPosition.put(0, 0);
		positionToSection.put(0, 0);
		for (int i = 0; i < count; i++) {
			String letter = getContact(i).getSortLetters();
			int section = sections.size();
			if (section == 0) {
				sections.add(letter);
			} else {
				section--;
				if (sections.get(section) != null && !sections.get(section).equals(letter)) {
					sections.add(letter);
					section++;
					sectionToPosition.put(section, i);
				}
				positionToSection.put(i, section);
			}
		}
		return sections.toArray(new String[sections.size()]);
	}

	/**
	 * SparseIntArray returns 0 for a missing key, so a section index past the last one maps to the
	 * first row.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		return sectionToPosition.get(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		return positionToSection.get(position);
	}

	public void setListener(OnContactClickListener listener) {
		this.listener = listener;
	}

	public interface OnContactClickListener {

		void onAddClick(String number);
	}

	static class ViewHolder {
		TextView  nameView;
		TextView  catalogView;
		TextView  statusView;
		TextView  numberView;
		ImageView imageView;
		Button    addButton;
	}
}
