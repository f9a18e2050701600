/*
 * Scans a QR code from the camera preview or from a picked gallery image, and looks up and
 * confirms an order when the text has exactly two comma-separated parts. Camera frames are decoded
 * by a CaptureActivityHandler that initCamera builds once the preview surface exists and onResume
 * has run. Gallery images are decoded on a worker thread, and the result comes back through
 * resultHandler. Both paths meet in handleScanText, which stores the text in scanResult and
 * requests the order detail; the order dialog's confirm button then sends the verify request with
 * that same scanResult. Replies arrive in onRequestFinished, keyed by the request codes passed to
 * postData.
 */
package com.taldetor.bigsubsidy.ui.act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.HybridBinarizer;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.BitmapLuminanceSource;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.view.ViewfinderView;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Order;
import com.taldetor.bigsubsidy.bean.RespObjectData;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.common.ImageLoader;
import com.taldetor.bigsubsidy.common.MyAlertDialog;
import com.taldetor.bigsubsidy.util.DateUtils;
import com.taldetor.bigsubsidy.util.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * Null until the camera opens, and null again after onPause; handleScanText and the dialogs
	 * send restart_preview to it.
	 */
	private CaptureActivityHandler captureHandler;
	private ViewfinderView viewfinderView;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed, so onResume knows whether it can open
	 * the camera at once or must wait for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Both are reset to null in each onResume and passed as given to the CaptureActivityHandler
	 * built in initCamera.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * Written by decodeFromPath on the worker thread, then read on the main thread when
	 * resultHandler hands a gallery result to handleScanText.
	 */
	private Bitmap scanBitmap;
	private ProgressDialog scanProgressDialog;
	private String imagePath;
	/**
	 * Holds the last accepted text in "id,ordersn" form so the order dialog's confirm button can
	 * verify the same order that was looked up.
	 */
	private String scanResult = "";

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		// 初始化 CameraManager
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		ImageView backButton = (ImageView) findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		ImageView pickImageButton = (ImageView) findViewById(R.id.ib_right);
		pickImageButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_right:
			// The request code 100 must match the case in onActivityResult, or the picked image is
			// ignored.
			Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
			innerIntent.setType("image/*");
			Intent wrapperIntent = Intent.createChooser(innerIntent, "选择二维码图片");
			startActivityForResult(wrapperIntent, 100);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				// The "_data" column, when present, gives a file path for the picked image;
				// without it imagePath stays null, decodeFromPath returns null and the user gets
				// the failure message.
				Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
				// A picker that gives no file path leaves none, so the previous pick is not scanned again.
				imagePath = null;
				if (cursor.moveToFirst() && cursor.getColumnIndex("_data") >= 0) {
					imagePath = cursor.getString(cursor.getColumnIndex("_data"));
				}
				cursor.close();

				// The dialog cannot be cancelled; it stays up until resultHandler receives 300 or
				// 303, and both cases dismiss it.
				scanProgressDialog = new ProgressDialog(this);
				scanProgressDialog.setMessage("正在扫描...");
				scanProgressDialog.setCancelable(false);
				scanProgressDialog.show();

				// Decoding runs off the main thread; the text is posted as what 300, or a failure
				// message as what 303.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Result result = decodeFromPath(imagePath);

						if (result != null) {
							Message m = resultHandler.obtainMessage();
							m.what = 300;
							m.obj = result.getText();
							resultHandler.sendMessage(m);
						} else {
							Message m = resultHandler.obtainMessage();
							m.what = 303;
							m.obj = "Scan failed!";
							resultHandler.sendMessage(m);
						}
					}
				}).start();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * touch dialogs and call handleScanText.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			scanProgressDialog.dismiss();
			switch (msg.what) {
			case 300:
				// The gallery path reuses the camera's text handling but passes the bitmap that
				// decodeFromPath left in scanBitmap, and plays no beep.
				handleScanText((String) msg.obj, scanBitmap);
				break;
			case 303:
				Toast.makeText(MipcaActivityCapture.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 扫描二维码图片的方法
	 */
	public Result decodeFromPath(String path) {
		// A null or empty path returns null without opening any file.
		if (!TextUtils.isEmpty(path)) {
			Result result = null;
			Hashtable<DecodeHintType, String> hints = new Hashtable<>();
			hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); // 设置二维码内容的编码

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only pass returns no pixels and fills only outWidth and outHeight, so the
			// sample size can be chosen before the full decode.
			options.inJustDecodeBounds = true;
			scanBitmap = BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false;
			// Scales the height down toward about 200 pixels: a 1000-pixel-tall image gives 5, and
			// a 150-pixel-tall one gives 0, which becomes 1 (full size).
			int sampleSize = (int) (options.outHeight / (float) 200);
			if (sampleSize <= 0)
				sampleSize = 1;
			options.inSampleSize = sampleSize;
			scanBitmap = BitmapFactory.decodeFile(path, options);

			BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

			// Only QR codes are tried. Not-found, checksum and format errors are printed and leave
			// result null, which the caller reports as a failed scan.
			com.google.zxing.qrcode.QRCodeReader reader = new com.google.zxing.qrcode.QRCodeReader();
			try {
				result = reader.decode(bitmap, hints);
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (ChecksumException e) {
				e.printStackTrace();
			} catch (FormatException e) {
				e.printStackTrace();
			}
			return result;
		} else {
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause, the camera opens now; otherwise surfaceCreated opens
		// it once the callback fires.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Push buffers are needed for camera preview on older Android versions and are ignored
			// on newer ones.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		// The beep is on only in normal ringer mode, so silent or vibrate mode mutes it for this
		// resume; vibration is turned on every time.
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (captureHandler != null) {
			// The handler is stopped and cleared so the next initCamera builds a fresh one; the
			// camera driver is closed even when no handler was built.
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	/**
	 * Handler scan result
	 */
	public void handleDecodeResult(Result result, Bitmap barcode) {
		// Entry for camera decodes: it records activity with the inactivity timer and beeps or
		// vibrates, then shares handleScanText with the gallery path.
		inactivityTimer.onActivity();
		playBeepAndVibrate();

		String resultString = result.getText();
		handleScanText(resultString, barcode);
	}

	private void handleScanText(String resultString, Bitmap bitmap) {
		// Empty text only shows a toast; no restart_preview is sent here.
		if (TextUtils.isEmpty(resultString)) {
			Toast.makeText(MipcaActivityCapture.this, "Scan failed!", Toast.LENGTH_SHORT).show();
		} else {
			LogUtils.info("MipcaActivityCapture", "二维码扫描：" + resultString);
			// Needs exactly two parts. "12,SN001" passes, while "12,SN001,x" splits into 3 parts
			// and "12," into 1, because split drops trailing empty strings, so both are rejected.
			if (resultString.contains(",") && resultString.split(",").length == 2) {
				scanResult = resultString;
				requestOrderDetail(scanResult);
			} else {
				showToast("无法识别的二维码");
				// Rejected codes send restart_preview to the capture handler after 2000 ms.
				captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
			}
		}
	}

	private void requestOrderDetail(String resultString) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "1758");
		// The first part is sent as id and the second as ordersn under request code 1758, whose
		// reply is handled in onRequestFinished.
		map.put("id", resultString.split(",")[0]);
		map.put("ordersn", resultString.split(",")[1]);
		postData(ApiUrls.plugUrl, map, 1758);
	}

	private void verifyOrder(String resultString) {
		Map<String, String> map = new HashMap<String, String>();
		// Same fields as the detail request but under code 1759; sent only from the order dialog's
		// confirm button.
		map.put("m", "1759");
		map.put("id", resultString.split(",")[0]);
		map.put("ordersn", resultString.split(",")[1]);
		postData(ApiUrls.plugUrl, map, 1759);
	}

	@Override
	protected void onRequestFinished(int requestCode, String response) {
		super.onRequestFinished(requestCode, response);
		if (requestCode == 1759) {
			// A 1759 reply ends the flow: the dialog's only button dismisses it and finishes the
			// activity.
			final MyAlertDialog myAlertDialog = new MyAlertDialog(this);
			myAlertDialog.setCancelable(false);
			myAlertDialog.setMessage("验证成功，请把商品交给客户！");
			myAlertDialog.addConfirmButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myAlertDialog.dismiss();
					finish();
				}
			});
		} else if (requestCode == 1758) {
			// A 1758 reply is parsed as RespObjectData<Order>; a null result or missing object
			// shows a toast and finishes instead of scanning again.
			RespObjectData<Order> respObjectData = JSON.parseObject(
					response, new TypeReference<RespObjectData<Order>>() {
					});
			if (respObjectData != null && respObjectData.getObj() != null) {
				showOrderDialog(respObjectData.getObj());
			} else {
				showToast("请求订单详情失败，请重试");
				finish();
			}
		}
	}

	@Override
	protected void handleRequestError(int requestCode, String errorMsg) {
		// Overrides the base error handling without calling super; closing the dialog sends
		// restart_preview so another code can be scanned.
		hideProgressDialog();
		final MyAlertDialog myAlertDialog = new MyAlertDialog(this);
		myAlertDialog.setCancelable(false);
		myAlertDialog.setMessage(errorMsg);
		myAlertDialog.addConfirmButton("关闭", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myAlertDialog.dismiss();
				captureHandler.sendEmptyMessage(R.id.restart_preview);
			}
		});

	}

	private void showOrderDialog(final Order order) {
		// The detail dialog appears only when orderselftake is 1 and state is "2"; any other order
		// shows a toast and finishes the activity.
		if (order.getOrderselftake() == 1 && "2".equals(order.getState())) {
			final Dialog dialog = new Dialog(this, R.style.MyDialog);
			dialog.setContentView(R.layout.dialog_order_detail);
			Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
			Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Cancel goes back to scanning, while confirm sends the verify request using
					// the stored scanResult.
					captureHandler.sendEmptyMessage(R.id.restart_preview);
				}
			});

			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					verifyOrder(scanResult);
				}
			});

			ImageView pic = (ImageView) dialog.findViewById(R.id.pic);
			TextView goodName = (TextView) dialog.findViewById(R.id.good_name);
			TextView spec = (TextView) dialog.findViewById(R.id.spec);
			TextView priceNum = (TextView) dialog.findViewById(R.id.price_num);
			TextView status = (TextView) dialog.findViewById(R.id.status);
			TextView price = (TextView) dialog.findViewById(R.id.price);

			String imgurl = "";
			// goods_image may hold several URLs joined by ";", and only the first is shown:
			// "a.jpg;b.jpg" loads "a.jpg", and text without ";" is used whole.
			if (!TextUtils.isEmpty(order.getGoods_image()) && order.getGoods_image().contains(";")) {
				imgurl = order.getGoods_image().split(";")[0];
			} else {
				imgurl = order.getGoods_image();
			}
			ImageLoader.loadImage(this, pic, imgurl);
			goodName.setText(order.getGoods_name());
			spec.setText("规格：" + order.getSelectextra());
			// Shows unit price times count, for example price 9.9 and num 2 give "9.9*2件".
			priceNum.setText(order.getPrice() + "*" + order.getNum() + "件");
			price.setText(order.getTotal() + "元");

			if ("0".equals(order.getState())) {
				status.setText("已取消");
			} else if ("1".equals(order.getState())) {
				status.setText("待付款");
			} else if ("2".equals(order.getState())) {
				if (order.getOrderselftake() == 1) {
					status.setText("待自取货");
				} else {
					if (TextUtils.isEmpty(order.getAddress())) {
						status.setText("待增地址");
					} else {
						status.setText("待发货");
					}
				}
			} else if ("3".equals(order.getState())) {
				status.setText("待收货");
			} else if ("4".equals(order.getState())) {
				status.setText("已完成");
			}
			dialog.show();

			// The window attributes are set after show(): width is the display width less
			// DateUtils.dpToPx(this, 40) pixels, centred.
			WindowManager windowManager = dialog.getWindow().getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			Point outSize = new Point();
			outSize.x = display.getWidth();
			lp.width = (outSize.x - DateUtils.dpToPx(this, 40));
			lp.gravity = Gravity.CENTER;
			dialog.getWindow().setAttributes(lp);
		} else {
			showToast("订单不支持自取货！");
			finish();
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// An open failure returns silently and leaves captureHandler null.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Only one handler is built per open; onPause clears it so the next open builds a new one.
		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After this, onResume registers the callback again and waits for a new surface.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getCaptureHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void initBeepSound() {
		// The player is built at most once, and only while the beep is on; a failed prepare sets
		// it to null, so playBeepAndVibrate skips the sound.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				// Both channels play at one tenth of the stream volume.
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private static final long VIBRATE_DURATION = 200L;

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

}
