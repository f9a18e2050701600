/*
 * Shows a choice dialog for getting a photo from the camera or the gallery, with an optional
 * delete button, and offers a crop step afterwards. All three actions go through
 * startActivityForResult on the hosting BaseActivity, with request code 1 for the gallery, 2 for
 * the camera and 3 for the crop, and the host's onActivityResult must route on those codes. The
 * camera writes into tempFile and the crop reads only tempFile's path, so a gallery result reaches
 * the crop step only if something writes it into tempFile first.
 */
package com.taldetor.bigsubsidy.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.common.ChoiceDialog;
import com.taldetor.bigsubsidy.ui.cropimage.CropImageActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoPickDialog {
	
	public static interface DeleteListener {
		void onDelete();
	}
	
	private ChoiceDialog dialog;
	private BaseActivity activity;
	private File tempFile;
	
	public PhotoPickDialog(BaseActivity activity, File tempFile) {
		this(activity, tempFile, null);
	}
	
	public PhotoPickDialog(BaseActivity activity, File tempFile, final DeleteListener listener) {
		this.activity = activity;
		this.tempFile = tempFile;
		dialog = new ChoiceDialog(activity);
		dialog.addButton("相机", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		dialog.addButton("照片", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPhoto();
			}
		});
		// The delete button is added only when a listener is given, so the two-argument
		// constructor gives a dialog with two buttons.
		if (listener != null) {
			dialog.addButton("删除", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onDelete();
				}
			});
		}
	}
	
	public void show() {
		dialog.show();
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			String state = Environment.getExternalStorageState();
			// The camera is started only when external storage is mounted; otherwise a toast is
			// shown and no camera starts.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				Uri mImageCaptureUri = Uri.fromFile(tempFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				intent.putExtra("return-data", true);
				activity.startActivityForResult(intent, 2);
			} else {
				activity.showToast("SD卡不可用,请检查");
			}
		} catch (ActivityNotFoundException e) {
			LogUtils.debug("TakePicDialog", "cannot take picture", e);
		}
	}
	
	private void pickPhoto() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		activity.startActivityForResult(photoPickerIntent, 1);
	}
	
	/**
	 * aspectX and aspectY set the crop ratio; for example, 1 and 1 give a square. The result
	 * arrives with request code 3.
	 */
	public void cropImage(int w, int h, boolean isUseBig) {
		Intent intent = new Intent(activity, CropImageActivity.class);
		intent.putExtra("image-path", tempFile.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", w);
		intent.putExtra("aspectY", h);
		intent.putExtra("is_use_big_img", isUseBig);
		activity.startActivityForResult(intent, 3);
	}
	
	public void cropImage(int w, int h) {
		cropImage(w, h, false);
	}

	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		// Copies in chunks of 1024 bytes until read returns -1. Neither stream is closed here, so
		// the caller owns both.
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
}
