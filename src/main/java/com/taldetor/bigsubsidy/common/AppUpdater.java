/*
 * Offers an app update, downloads the new APK and asks the system to install it. showUpdateDialog
 * must come first, because it stores the context and the update that every later step reads.
 * Accepting opens a progress dialog and starts a worker thread. The thread writes a temporary file
 * on external storage, renames it to the .apk, and reports to the UI through the handler with
 * codes 0 (failure), 1 (progress) and 2 (done). The worker writes the progress fields and the
 * handler reads them; the cancelled flag, set from the dialog, stops the read loop.
 */
package com.taldetor.bigsubsidy.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Calendar;

public class AppUpdater {

	/**
	 * Created lazily by getInstance, so every caller shares one instance and its dialog and
	 * download state.
	 */
	private static AppUpdater instance;
	private Context context;
	private Update update;

	/**
	 * The download thread writes these three fields just before it sends message 1, and the
	 * handler then shows them.
	 */
	private String totalSize;
	private String downloadedSize;
	private int progress;

	/**
	 * Set only when external storage is mounted; otherwise apkPath stays empty and the worker
	 * reports failure.
	 */
	private String apkDir = "";
	private String apkPath = "";
	private String tmpPath = "";

	/**
	 * Polled by the download loop after each chunk; set by the Cancel button or when the dialog is
	 * cancelled.
	 */
	private boolean cancelled;

	private Dialog updateDialog;
	private Dialog progressDialog;
	private ProgressBar progressBar;
	private TextView progressText;

	private UpdateCallback listener;

	/**
	 * Handler(Callback) binds to the looper of the thread that constructs the instance, so the
	 * dialog updates below run on that thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				Toast.makeText(context, "无法下载安装文件，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				progressBar.setProgress(progress);
				progressText.setText(downloadedSize + "/" + totalSize);
				break;
			case 2:
				progressDialog.dismiss();
				installApk();
				break;
			}
			return false;
		}
	});

	private Thread downloadThread;
	private Runnable downloadTask = new Runnable() {
		public void run() {
			try {
				// The update's version is part of each file name, so each version downloads to its
				// own file.
				String apkName = "lank498_v" + update.getVerson() + ".apk";
				String tmpApk = "lank498_v" + update.getVerson() + ".tmp";
				// 判断是否挂载了SD卡
				String storageState = Environment.getExternalStorageState();
				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
					apkDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Update/";
					File file = new File(apkDir);
					if (!file.exists()) {
						file.mkdirs();
					}
					apkPath = apkDir + apkName;
					tmpPath = apkDir + tmpApk;
				}

				// Reached with an empty path when no SD card is mounted; message 0 then closes the
				// dialog and shows the SD-card toast.
				if (apkPath == null || apkPath == "") {
					handler.sendEmptyMessage(0);
					return;
				}

				File apkFile = new File(apkPath);

				// 删除已存在的安装文件
				if (apkFile.exists()) {
					apkFile.delete();
				}

				File tmpFile = new File(tmpPath);
				FileOutputStream fos = new FileOutputStream(tmpFile);

				// Appends the current time in milliseconds so that each request URL differs.
				URL url = new URL(update.getDownloadurl() + "?time=" + String.valueOf(Calendar.getInstance()
						.getTimeInMillis()));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();

				// 获取文件大小
				int length = conn.getContentLength();
				// 创建输入流
				InputStream is = conn.getInputStream();

				DecimalFormat df = new DecimalFormat("0.00");
				// Example: a content length of 5,242,880 bytes gives 5242880/1024/1024 = 5.00,
				// shown as "5.00MB".
				totalSize = df.format((float) length / 1024 / 1024) + "MB";

				int count = 0;
				byte buf[] = new byte[1024];

				do {
					int numread = is.read(buf);
					// At end of stream read returns -1; Math.max keeps that from lowering the byte
					// count.
					count += Math.max(numread, 0);
					downloadedSize = df.format((float) count / 1024 / 1024) + "MB";
					// Example: 2,621,440 of 5,242,880 bytes gives 50. When the length is unknown
					// (not positive), progress stays 0.
					progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
					// 更新进度
					handler.sendEmptyMessage(1);
					// End of stream: the temp file is renamed to the .apk, and message 2 is sent
					// only if the rename succeeds.
					if (numread <= 0) {
						// 下载完成
						if (tmpFile.renameTo(apkFile)) {
							handler.sendEmptyMessage(2);
						}
						break;
					}

					// 写入文件
					fos.write(buf, 0, numread);
				} while (!cancelled);// 点击取消就停止下载

				fos.close();
				is.close();

			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		}
	};

	public void setListener(UpdateCallback listener) {
		this.listener = listener;
	}

	public static AppUpdater getInstance() {
		if (instance == null) {
			instance = new AppUpdater();
		}
		// Cleared on every call so that a new download after a cancel is not stopped at once.
		instance.cancelled = false;
		return instance;
	}

	public void showUpdateDialog(Context context, Update update) {
		this.context = context;
		this.update = update;
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle("软件版本更新");
		// Turns literal backslash-n sequences in the server message into real line breaks.
		builder.setMessage(update.getMsg().replace("\\n", "\n"));
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showProgressDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.onDeclined();
				}
			}
		});
		updateDialog = builder.create();
		// Only the two buttons can close the prompt.
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.setCancelable(false);
		updateDialog.show();
	}

	private void showProgressDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("正在下载新版本");
		View v = LayoutInflater.from(context).inflate(R.layout.update_progress, null);
		progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
		progressText = (TextView) v.findViewById(R.id.update_progress_text);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelled = true;
				if (listener != null) {
					listener.onDeclined();
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				cancelled = true;
				if (listener != null) {
					listener.onDeclined();
				}
			}
		});
		progressDialog = builder.create();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		// Starts after the dialog's views are found, so progressBar and progressText exist before
		// the first message 1.
		startDownload();
	}

	private void startDownload() {
		downloadThread = new Thread(downloadTask);
		downloadThread.start();
	}

	/**
	 * Runs from message 2 and returns silently if the .apk is missing.
	 */
	private void installApk() {
		File apkfile = new File(apkPath);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		context.startActivity(i);
	}

	public interface UpdateCallback {
		void onDeclined();
	}

}
