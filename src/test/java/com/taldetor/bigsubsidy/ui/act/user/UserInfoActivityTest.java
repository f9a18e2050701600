/*
 * Exercises the profile screen against the test server: reading the profile, renaming, replacing
 * the avatar through pick and crop, rebinding the mobile number with an SMS code, and the
 * validation messages. Tests that change something clear the application's cached user and reopen
 * the screen, so the value then shown comes from the server and not from memory. open() is also
 * used by UserBindInfoActivityTest to reach this screen.
 */
package com.taldetor.bigsubsidy.ui.act.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.ui.cropimage.CropImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

public class UserInfoActivityTest extends AppTestBase {

	/** Starts the screen as SettingFragment does and waits for its m=200 reload (a user read from the cache is new each time). */
	static UserInfoActivity open() {
		UserInfoActivity a = start(UserInfoActivity.class, new Intent());
		// The screen shows a dialog while its reload runs; getLatestDialog must be non-null here,
		// so a start that showed no dialog would fail with a NullPointerException.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	@Test
	public void showsProfileAndChangesNickname() {
		// The second argument appears as the number in brackets after the inviter's name, and the
		// balance 12.5 is shown with two decimals as 12.50.
		String id = newLoggedInUser("12.5", "10000");
		String mobile = LazyguestApplication.getInstance().getUserInfo().getMobile();
		UserInfoActivity a = open();
		assertEquals("演示店主(10000)", text(a, R.id.yaoyueren));
		assertEquals("邀请码：" + id, text(a, R.id.introduceId));
		assertEquals("12.50", text(a, R.id.money));
		assertEquals("普通用户", text(a, R.id.user_type));
		assertEquals(mobile, text(a, R.id.phone));

		setText(a, R.id.name, "新昵称");
		click(a, R.id.modify_nickname);
		waitForToast("修改昵称成功");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// the server holds it: a fresh reload shows it
		LazyguestApplication.getInstance().setUserInfo(null);
		assertEquals("新昵称", text(open(), R.id.name));
	}

	@Test
	public void changesAvatarThroughGalleryAndCrop() throws Exception {
		// The pick and crop steps write and read image files, so external storage is reported as
		// mounted before the flow starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		newLoggedInUser("0");
		UserInfoActivity a = open();
		click(a, R.id.user_head);
		// Index 2 in the dialog's button list is the photo entry, which starts a pick for a result
		// rather than a plain start.
		LinearLayout buttons = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_btn_list);
		buttons.getChildAt(2).performClick(); // 照片
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		File picked = File.createTempFile("picked", ".jpg");
		// An 80 by 80 JPEG is used so its width can be recognised on the avatar view once the
		// upload is done.
		ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "jpg", picked);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		String path = crop.getStringExtra("image-path");
		byte[] jpeg = Files.readAllBytes(picked.toPath());
		// The crop screen is given a file whose bytes equal the picked file's, so the picked image
		// reaches it unchanged.
		assertArrayEquals(jpeg, Files.readAllBytes(new File(path).toPath()));

		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image-path", path));
		waitForToast("更改头像成功");
		ImageView head = (ImageView) a.findViewById(R.id.user_head);
		assertEquals(80, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
		String avatar = LazyguestApplication.getInstance().getUserInfo().getAvatar();
		assertTrue(avatar, avatar.startsWith("avatar/"));
		// Downloading the stored avatar from the image URL and comparing bytes proves the server
		// kept exactly the uploaded JPEG.
		try (InputStream in = new URL(ApiUrls.imageUrl + avatar).openStream()) {
			assertArrayEquals(jpeg, in.readAllBytes());
		}
	}

	@Test
	public void changesBoundMobileWithSmsCode() {
		newLoggedInUser("0");
		UserInfoActivity a = open();
		String mobile = newMobile();
		setText(a, R.id.phone, mobile);
		click(a, R.id.btn_code);
		waitForToast("验证码已发送,请注意收查短信");
		assertFalse(a.findViewById(R.id.btn_code).isEnabled());
		// One idle second takes the label from 120 to 119; after 120 more seconds the countdown is
		// over, the label shows the retry text and the button is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("119", text(a, R.id.btn_code));
		for (int i = 0; i < 120; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("重试", text(a, R.id.btn_code));
		assertTrue(a.findViewById(R.id.btn_code).isEnabled());

		// The code the test server recorded for this number is entered, as a user would copy it
		// from the SMS.
		setText(a, R.id.code, server.lastSmsCode(mobile));
		click(a, R.id.btn_confirm);
		waitForToast("修改手机号成功");
		LazyguestApplication.getInstance().setUserInfo(null);
		assertEquals(mobile, text(open(), R.id.phone));
	}

	@Test
	public void mistakesShowTheAppsOrServersMessage() {
		newLoggedInUser("0");
		UserInfoActivity a = open();
		setText(a, R.id.name, "");
		click(a, R.id.modify_nickname);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		setText(a, R.id.phone, "12345");
		click(a, R.id.btn_code);
		assertEquals("您输入的手机号格式不正确", ShadowToast.getTextOfLatestToast());
		// The confirm button checks the number format too, before it looks at the code field.
		click(a, R.id.btn_confirm);
		assertEquals("您输入的手机号格式不正确", ShadowToast.getTextOfLatestToast());
		setText(a, R.id.phone, "13800000000"); // the demo user's
		click(a, R.id.btn_code);
		// A number already bound to another account is rejected by the server, so this toast is
		// awaited.
		waitForToast("该手机号码已被使用");
		setText(a, R.id.phone, "13912345678");
		click(a, R.id.btn_confirm);
		// With a well-formed number and no code, the app stops before any request is sent.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		setText(a, R.id.code, "000000");
		click(a, R.id.btn_confirm);
		waitForToast("验证码错误或已过期");
	}
}
