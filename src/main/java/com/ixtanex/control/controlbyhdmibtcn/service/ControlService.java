/*
 * Runs one Bluetooth RFCOMM link at a time on two worker threads. ConnectThread opens the socket
 * and, on success, hands it to connected(), which starts ConnectedThread to read framed packets
 * and to serve write(). Every outcome reaches the caller only as Handler messages: the device name
 * on connect, each read and write, and a toast on failure or loss. mState, mConnectThread and
 * mConnectedThread are shared between callers and workers, and they change only in synchronized
 * methods.
 */
package com.ixtanex.control.controlbyhdmibtcn.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixtanex.control.controlbyhdmibtcn.common.Constants;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 与车机的蓝牙SPP连接：连接、读包、写包，并通过Handler报告状态。
 */
public class ControlService {
	private static final String TAG = "ControlService";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final Handler mHandler;
	private int mState = STATE_NONE;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	public ControlService(Context context, Handler handler) {
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * 连接车机：secure为true时用加密的RFCOMM通道，否则用非加密通道。连接在后台线程进行。
	 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		stopThreads();
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		// Setting CONNECTING after start still keeps the order. connected() is synchronized on
		// this object too, so it cannot set CONNECTED until connect returns.
		mState = STATE_CONNECTING;
	}

	/**
	 * 已连接时写出数据包，并报告MESSAGE_WRITE。
	 */
	public void write(byte[] out) {
		ConnectedThread r;
		// The thread is read under the lock but written to outside it, so a slow socket write does
		// not hold up connect or state changes. While not connected, the data is dropped without
		// any message.
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			r = mConnectedThread;
		}
		r.write(out);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// Only the reference is dropped, not cancelled, because the socket now belongs to
		// ConnectedThread.
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		mState = STATE_CONNECTED;
		report(Constants.MESSAGE_DEVICE_NAME, Constants.DEVICE_NAME, device.getName());
	}

	/**
	 * 连接失败或断开：状态回到0，并报告MESSAGE_TOAST。
	 */
	private synchronized void connectionEnded(String reason, Thread thread) {
		// A thread that stopThreads has already replaced gets an IOException when its socket is
		// closed; this check keeps that thread from resetting the newer connection or raising a
		// toast.
		if (thread != mConnectThread && thread != mConnectedThread) {
			return;
		}
		mConnectThread = null;
		mConnectedThread = null;
		mState = STATE_NONE;
		report(Constants.MESSAGE_TOAST, Constants.TOAST, reason);
	}

	private void report(int what, String key, String value) {
		Message msg = mHandler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Closing each socket is what stops its thread, by making the blocking connect or read throw.
	 */
	private void stopThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private static void close(BluetoothSocket socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "close socket failed", e);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private final boolean mSecure;
		private BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mDevice = device;
			mSecure = secure;
		}

		@Override
		public void run() {
			try {
				mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(SPP_UUID)
						: mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				mSocket.connect();
			} catch (IOException e) {
				Log.e(TAG, "connect failed", e);
				close(mSocket);
				connectionEnded("Unable to connect device", this);
				return;
			}
			connected(mSocket, mDevice);
		}

		void cancel() {
			close(mSocket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;

		ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
		}

		/**
		 * 按包读取：3字节包头（字节1-2为含包头的总长度，大端），再读余下的数据。
		 */
		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(mSocket.getInputStream());
				// Leaves only through IOException, including the EOFException that readFully
				// throws when the stream ends.
				while (true) {
					byte[] header = new byte[Constants.PACKET_HEADER_LENGTH];
					in.readFully(header);
					int length = ((header[1] & 0xFF) << 8) | (header[2] & 0xFF);
					// Worked case: header 3,0,8 gives length 8, so 5 more bytes are read. A length
					// below the header size, such as 0, yields just the 3-byte header.
					byte[] packet = new byte[Math.max(length, header.length)];
					System.arraycopy(header, 0, packet, 0, header.length);
					in.readFully(packet, header.length, packet.length - header.length);
					mHandler.obtainMessage(Constants.MESSAGE_READ, packet.length, -1, packet).sendToTarget();
				}
			} catch (IOException e) {
				Log.e(TAG, "connection lost", e);
				close(mSocket);
				connectionEnded("Device connection was lost", this);
			}
		}

		synchronized void write(byte[] buffer) {
			try {
				OutputStream out = mSocket.getOutputStream();
				out.write(buffer);
				out.flush();
				// Reported only after flush succeeds; a failed write is logged and changes no
				// state.
				mHandler.obtainMessage(Constants.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "write failed", e);
			}
		}

		void cancel() {
			close(mSocket);
		}
	}
}
