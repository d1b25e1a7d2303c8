/*
 * Downloads one file per intent on the IntentService worker thread, copying the response for the
 * url extra into the dest path in 4096-byte chunks. Progress goes back to the caller's
 * ResultReceiver as a percentage under UPDATE_PROGRESS, with -100 sent on any IOException. While a
 * download runs, a broadcast on the com.bt.yubroadcast action clears isContiune, which silences
 * every later report but lets the copy finish. The broadcast receiver is registered when each
 * intent starts and unregistered in finally.
 */
package com.ixtanex.control.controlbyhdmibtcn.network;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {
	/**
	 * UpdateChecker matches this result code before it reads the progress extra.
	 */
	public final static int UPDATE_PROGRESS = 8344;
	private MyBroadCastReciver myBroadCastReciver;
	/**
	 * Volatile because the broadcast receiver writes it on the main thread while onHandleIntent
	 * reads it on the worker thread; nothing sets it back to true, so it stays false for any later
	 * intent this instance handles.
	 */
	private volatile boolean isContiune = true;

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		int count = 0, lenghtOfFile;
		String textUrl = intent.getStringExtra("url");
		String dest = intent.getStringExtra("dest");
		ResultReceiver receiver = intent.getParcelableExtra("receiver");

		myBroadCastReciver = new MyBroadCastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bt.yubroadcast");
		getApplicationContext().registerReceiver(myBroadCastReciver, filter);
		InputStream input = null;
		OutputStream output = null;
		try {
			URL url = new URL(textUrl);

			HttpURLConnection conection = (HttpURLConnection) url.openConnection();
			conection.setConnectTimeout(2 * 1000);// 最大连接时间
			conection.setReadTimeout(2 * 1000);// 最大读取时间
			conection.setRequestMethod("GET");
			conection.connect();

			lenghtOfFile = conection.getContentLength();
			input = conection.getInputStream();
			output = new FileOutputStream(dest);

			byte data[] = new byte[4096];
			long totalProgress = 0;

			while ((count = input.read(data)) != -1) {
				totalProgress += count;
				// getContentLength gives -1 when the server sends no length, so a percentage is
				// computed only for a positive length, which also avoids dividing by zero.
				if (isContiune && lenghtOfFile > 0) {
					// publishing the progress....
					Bundle resultData = new Bundle();
					// totalProgress is a long, so multiplying by 100 cannot overflow; for example,
					// 2048 of 8192 bytes gives 204800 / 8192 = 25.
					resultData.putInt("progress", (int) ((totalProgress * 100) / lenghtOfFile));
					receiver.send(UPDATE_PROGRESS, resultData);
				}
				output.write(data, 0, count);
			}

			output.flush();
			if (isContiune && lenghtOfFile <= 0) {
				// with no length given, the end of the stream is 100%
				Bundle resultData = new Bundle();
				resultData.putInt("progress", 100);
				receiver.send(UPDATE_PROGRESS, resultData);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (isContiune) {
				Bundle resultData = new Bundle();
				// -100 marks failure; UpdateChecker's receiver treats it as the cue to try the
				// next address.
				resultData.putInt("progress", -100);
				receiver.send(UPDATE_PROGRESS, resultData);

			}
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs on every path, so the receiver registered for this intent never outlives it.
			getApplicationContext().unregisterReceiver(myBroadCastReciver);
		}

	}

	@Override
	public void onDestroy() {
		Log.e("stopSelf", "onDestroy");
		super.onDestroy();

	}

	private class MyBroadCastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only flips the flag; the read loop keeps going and just stops reporting.
			isContiune = false;
			Log.e("tag-->", isContiune + "");
		}

	}

}
