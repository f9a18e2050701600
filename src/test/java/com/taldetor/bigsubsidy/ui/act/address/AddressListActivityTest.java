/*
 * Walks the address list through empty, add, edit, pick and delete. The list starts
 * AddAddressActivity for a result, 105 to add and 106 to edit. startForResult builds that form
 * from the recorded request, and the test hands the form's result back with receiveResult, which
 * makes the list reload. Adapter position 0 belongs to the pull-to-refresh list's header, so the
 * first address is at position 1.
 */
package com.taldetor.bigsubsidy.ui.act.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Address;
import com.taldetor.bigsubsidy.ui.adapter.AddressAdapter;
import com.taldetor.bigsubsidy.ui.act.good.OrderTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class AddressListActivityTest extends OrderTestBase {

	@Test
	public void addingEditingPickingAndDeletingAddresses() {
		newLoggedInUser("0");
		AddressListActivity list = start(AddressListActivity.class, null);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
		// The empty-list tip becomes visible once the first, empty reply has been handled.
		waitFor(() -> list.findViewById(R.id.list_tip).getVisibility() == View.VISIBLE);

		click(list, R.id.btn_add);
		AddAddressActivity form = startForResult(list, 105);
		click(form, R.id.province_city);
		// Confirming the region dialog without changes keeps its first entries, which produce the
		// Beijing prefix checked below.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		setText(form, R.id.address, "长安街1号");
		setText(form, R.id.mobile, "13900000000");
		setText(form, R.id.name, "李四");
		click(form, R.id.cb_set_default);
		click(form, R.id.btn_confirm);
		waitForToast("增加地址成功");
		// The form only records RESULT_OK; the list is not told until receiveResult passes the
		// result on.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		shadowOf(list).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
		waitFor(() -> rowText(rows, R.id.address).equals("北京北京市长安街1号"));
		// that row, recycled for an address whose province is not known, shows no address
		AddressAdapter adapter = new AddressAdapter(list, Arrays.asList((Address) rows.getAdapter().getItem(1), new Address()));
		assertEquals("", text(adapter.getView(1, adapter.getView(0, null, rows), rows), R.id.address));

		rows.getAdapter().getView(1, null, rows).findViewById(R.id.btn_edit).performClick();
		AddAddressActivity editor = startForResult(list, 106);
		waitFor(() -> text(editor, R.id.name).equals("李四"));
		// The edit form shows the default flag that was saved with the address.
		assertTrue(((CheckBox) editor.findViewById(R.id.cb_set_default)).isChecked());
		setText(editor, R.id.name, "王五");
		click(editor, R.id.btn_confirm);
		waitForToast("修改地址成功");
		shadowOf(list).receiveResult(editor.getIntent(), Activity.RESULT_OK, null);
		waitFor(() -> rowText(rows, R.id.name).equals("王五 13900000000"));
		// A second list instance is used as a picker.
		AddressListActivity picker = start(AddressListActivity.class, null);
		ListView choices = ((PullToRefreshListView) picker.findViewById(R.id.listView)).getRefreshableView();
		waitFor(() -> choices.getAdapter().getCount() == 3);
		// Clicking position 1, the first address, returns it in the "address" result extra.
		choices.performItemClick(null, 1, 1);
		assertEquals("王五", ((Address) shadowOf(picker).getResultIntent().getSerializableExtra("address")).getPerson_name());

		rows.getAdapter().getView(1, null, rows).findViewById(R.id.btn_delete).performClick();
		waitForToast("删除成功");
		// After the delete, the list reloads and shows the empty tip again.
		waitFor(() -> list.findViewById(R.id.list_tip).getVisibility() == View.VISIBLE);
	}

	/** Starts the AddAddressActivity the list asked for, with the list as its caller as Android does. */
	private static AddAddressActivity startForResult(Activity list, int requestCode) {
		ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
		// The request code tells the add request (105) from the edit request (106).
		assertEquals(requestCode, request.requestCode);
		ActivityController<AddAddressActivity> c = Robolectric.buildActivity(AddAddressActivity.class, request.intent);
		// Sets the list as the calling activity, as a real startActivityForResult would, before
		// setup runs the form's creation.
		shadowOf(c.get()).setCallingActivity(list.getComponentName());
		return c.setup().get();
	}

	/** A text of the first row, or "" while there is none. */
	private static String rowText(ListView rows, int id) {
		// Position 1 is the first address row; while no address is loaded, the view there lacks
		// the id and "" is returned.
		View v = rows.getAdapter().getView(1, null, rows).findViewById(id);
		return v == null ? "" : ((TextView) v).getText().toString();
	}
}
