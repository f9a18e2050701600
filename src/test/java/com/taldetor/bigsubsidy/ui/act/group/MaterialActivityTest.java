/*
 * A Robolectric test that goes from the team centre to the materials grid, opens the second
 * material, and shares it to WeChat. The share parameters recorded by OnekeyShare.lastShared are
 * then checked for the type, the text with the user's invite code, the image and the link.
 */
package com.taldetor.bigsubsidy.ui.act.group;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.R;

import org.junit.Test;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class MaterialActivityTest extends AppTestBase {

	@Test
	public void materialFromTheGridIsSharedWithMyInviteCode() {
		String id = newLoggedInUser("0");
		GroupActivity group = start(GroupActivity.class, null);
		click(group, R.id.group_promotion_material);
		MaterialActivity materials = start(MaterialActivity.class, nextStarted(group));
		assertEquals("我的素材", text(materials, R.id.title));
		final GridView grid = ((PullToRefreshGridView) materials.findViewById(R.id.listView)).getRefreshableView();
		// The grid adapter has no header views, so its count is the number of materials.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// Position 1 is the second of the two materials, the one whose description is checked
		// next.
		grid.performItemClick(null, 1, 1);

		MaterialDetailActivity detail = start(MaterialDetailActivity.class, nextStarted(materials));
		assertEquals("VIP礼包限时优惠，点击了解规则", text(detail, R.id.description));
		click(detail, R.id.btn_shared);
		clickDialogButton("微信");
		Platform.ShareParams shared = OnekeyShare.lastShared;
		assertEquals(Platform.SHARE_WEBPAGE, shared.getShareType());
		// The shared text is the material's description followed directly by the invite-code
		// phrase and the user's id.
		assertEquals("VIP礼包限时优惠，点击了解规则我的邀请码" + id, shared.getText());
		assertEquals(server.imageUrl() + "materials/m2.jpg", shared.getImageUrl());
		assertEquals(server.baseUrl() + "mb/rule.jsp", shared.getUrl());
	}
}
