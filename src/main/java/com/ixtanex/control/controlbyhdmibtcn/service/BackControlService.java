/*
 * Keeps a Bluetooth SPP link to the car unit alive while HDMI is plugged in, and answers the
 * unit's control packets. HDMI plug broadcasts set Common.HDMI_CONNECT_FLAG, lock screen rotation
 * and arm an address lookup. A heartbeat thread then finds the unit's address through a connected
 * A2DP or headset device and hands it to ControlService to connect. Bytes that ControlService
 * reads come back through mHandler into AnalyPacket. Every reply is built and sent by
 * CreatePacket, which drops everything except the control reply until the user grants control in
 * the overlay popup. State is shared through Common's static flags, and a guard thread plus
 * onDestroy keep restarting the services.
 */
package com.ixtanex.control.controlbyhdmibtcn.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixtanex.control.controlbyhdmibtcn.BuildConfig;
import com.ixtanex.control.controlbyhdmibtcn.MainActivity;
import com.ixtanex.control.controlbyhdmibtcn.R;
import com.ixtanex.control.controlbyhdmibtcn.common.Common;
import com.ixtanex.control.controlbyhdmibtcn.common.Constants;

import java.util.List;

/**
 * 跟车机建立蓝牙连接，处理HDMI插拔及控制数据包的传输。
 */
@SuppressLint("NewApi")
public class BackControlService extends Service {
	/**
	 * Application context, null until onCreate; the lookup, popup and notification code all use
	 * it.
	 */
	Context context;
	ControlService mChatService;
	String TAG = "xuyang";
	/**
	 * 0 for landscape, 1 for portrait, and -1 until getOrientation sees either; sent as one byte
	 * in the screen info and orientation packets.
	 */
	private byte mOrientation = -1;
	/**
	 * Filled by getOrientation in real pixels and sent high byte first in the screen info reply.
	 */
	private short screenWidth = 0;
	private short screenHeight = 0;
	/**
	 * True while popupView is attached to mWindowManager; it prevents a second popup and prevents
	 * removing a view that is not attached.
	 */
	private boolean popupOpenFlag = false;
	// Set in onDestroy; ends this instance's heartbeat and guard threads.
	private volatile boolean destroyFlag = false;
	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * The single client callback set through ServiceBinder; every notify site checks it for null
	 * because no client may be bound.
	 */
	IBinderCallback binderCallBack = null;
	ServiceBinder serviceBinder = new ServiceBinder();
	NotificationManager manager = null;
	/**
	 * Both intents are restricted to this app's package, so startService resolves only within the
	 * app.
	 */
	Intent intentService = new Intent("com.ixtanex.bt.control.service").setPackage(BuildConfig.APPLICATION_ID);
	Intent intentGuardService = new Intent(
			"com.ixtanex.bt.control.guardservice").setPackage(BuildConfig.APPLICATION_ID);

	/**
	 * 服务创建时执行此方法
	 */
	@Override
	public void onCreate() {
		Log.v(TAG, "service...onCreate");
		super.onCreate();
		context = getApplicationContext();
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Common.readWhiteListFile(this);
		// ControlService reports connection changes and received bytes back through mHandler, and
		// it must exist before sendHeart reads its state.
		mChatService = new ControlService(context, mHandler);
		sendHeart();// 启动心跳
		// BroadCast监听
		// -------------------------------------------------------
		// 1.横竖屏切换的广播
		IntentFilter filter_orition = new IntentFilter(
				"android.intent.action.CONFIGURATION_CHANGED");
		// Every configuration change reaches mReceiver, not just rotation; it resends the
		// orientation only while HDMI is connected.
		registerReceiver(mReceiver, filter_orition);

		// 2.HDMI插拔广播
		IntentFilter filter = new IntentFilter("android.intent.action.HDMI_PLUGGED");
		registerReceiver(receiverHdmiConnect, filter);
		// ---------------------------------------------------------
		// 启动守护服务
		startGuardService();
	}

	public void startAutoBtConnect() {
		// 开启蓝牙
		if (!mBluetoothAdapter.isEnabled()) {
			// enable only starts turning the adapter on; the lookup armed below runs on later
			// heartbeat ticks, when a profile may already be connected.
			mBluetoothAdapter.enable();
		}
		// Arms getBtAddressToSppConnect, which the heartbeat thread polls every 1.5 s.
		Common.IS_GET_BT_ADDRESS_TO_CONNECT = true;
	}

	/**
	 * 每次服务启动时调用
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 系统会对你的Service保持一个引用，因此即使退出了你的应用，Service仍然在运作。不过，服务仍可能会被系统杀掉
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	/**
	 * 服务关闭时调用
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set before the receivers are unregistered so both background loops stop at their next
		// check; the flag belongs to this instance, so a restarted service starts fresh loops.
		destroyFlag = true;
		// 注销各种广播
		unregisterReceiver(receiverHdmiConnect);
		unregisterReceiver(mReceiver);
		Log.v(TAG, "backcontrolservice ondestroy");
		// 重启服务。
		startService(intentService);
	}

	/**
	 * 服务绑定接口
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		// Each client gets the same ServiceBinder, which reads and writes this instance's fields
		// directly.
		return serviceBinder;
	}

	/**
	 * 连接SPP，根据所传入的蓝牙地址，去连接服务器。
	 * 
	 * @param address
	 */
	public void startConnectSppByBtAddress(String address) {
		// Called from mHandlerConnectSpp with the address of a device found connected over A2DP or
		// headset.
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		mChatService.connect(device, true);
	}

	
	/**
	 * 用来判断手机旋转状态
	 * @param context
	 * @return
	 */
	private int getRotationStatus(Context context) {
		// Stays 0 when the setting is missing, the same value as rotation turned off.
		int status = 0;
		try {
			status = Settings.System.getInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e1) {
			e1.printStackTrace();
		}
		return status;
	}

	/**
	 * 数据包分析方法
	 * 
	 * @param buffer
	 */
	public void AnalyPacket(byte[] buffer) {
		// Packets are ignored while HDMI is unplugged. buffer[0] is the op code, and the payload
		// starts at index 3 after the two length bytes, matching CreatePacket's layout.
		if (Common.HDMI_CONNECT_FLAG) {
			byte opcode = buffer[0];
			Log.v("xybtaddress", "opcode:" + opcode);
			switch (opcode) {
			case Constants.OP_GET_CONTRL_REQ:
				// This request only logs; the control popup is opened by the HDMI type request
				// instead.
				Log.v(TAG, "showWindowPopup start");
				Log.v(TAG, "showWindowPopup end");
				break;
			case Constants.OP_GET_VERSION_REQ: // 请求版本号
				// Replies with one data byte holding Common.version_code; like other replies, it
				// is sent only once control is granted.
				CreatePacket(Constants.OP_GET_VERSION_RSP, (short) 0x0001, 0);
				break;
			case Constants.OP_GET_HDMI_TYPE_REQ: // HDMI类型
				byte hdmiType = buffer[3];
				Log.v(TAG, "HDMI TYPE" + hdmiType);
				// Type 0 asks the user for control through the overlay. Any other type sets
				// IS_CONTROL_FLAG to 0, so CreatePacket sends nothing further except control
				// replies.
				if (hdmiType == 0x00) {
					Log.v(TAG, "HDMI+BT");
					showWindowPopup();
				} else {
					Log.v(TAG, "AUX+HDMI");
					Common.IS_CONTROL_FLAG = 0;
				}
				break;
			case Constants.OP_GET_SCR_PHONEINFO_REQ: // 请求屏幕信息
				// Refreshes orientation and size first, so the five-byte reply carries current
				// values.
				getOrientation();
				CreatePacket(Constants.OP_GET_SCR_PHONEINFO_RSP,
						(short) 0x0005, 0);
				break;
			case Constants.OP_GET_HOME_REQ: // 回到桌面
				Common.goHome(context);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 数据包创建方法
	 * 
	 * @param opCode
	 *            op_code
	 * @param dataLen
	 *            数据长度
	 * @param value
	 *            控制标志位value
	 */
	public void CreatePacket(byte opCode, short dataLen, int value) {
		// 包头3字节：op_code + 2字节包长度
		short packetLen = (short) (dataLen + Constants.PACKET_HEADER_LENGTH);
		// For the screen info reply, dataLen is 5, so with the three-byte header the buffer is 8
		// bytes and indices 3 to 7 hold the payload.
		byte[] buffer = new byte[packetLen];
		buffer[0] = opCode;
		// The length counts the header too and is written high byte first: a length of 8 gives the
		// bytes 0x00, 0x08.
		buffer[1] = (byte) (packetLen >> 8 & 0xFF);
		buffer[2] = (byte) (packetLen & 0xFF);
		switch (opCode) {
		case Constants.OP_GET_CONTRL_RSP: // 是否控制车机
			if (value == 0x01) {
				buffer[3] = (byte) 0x01;
				// Building the control reply also records the user's choice, which gates every
				// later send.
				Common.IS_CONTROL_FLAG = 1;
			} else {
				buffer[3] = (byte) 0x00;
				Common.IS_CONTROL_FLAG = 0;
			}
			break;
		case Constants.OP_GET_VERSION_RSP: // 版本号
			buffer[3] = Common.version_code;
			break;
		case Constants.OP_GET_SCR_PHONEINFO_RSP: // 屏幕信息
			// Width and height take two bytes each, high byte first: a width of 1080 gives 0x04,
			// 0x38.
			buffer[3] = (byte) (screenWidth >> 8);
			buffer[4] = (byte) screenWidth;
			buffer[5] = (byte) (screenHeight >> 8);
			buffer[6] = (byte) screenHeight;
			buffer[7] = mOrientation;
			break;
		case Constants.OP_GET_WHITE_LIST_CONFIRM_RSP: // 顶端Activity是否在白名单中
			if(value == 1){
				buffer[3] = (byte) 0x01;
			}else{
				buffer[3] = (byte) 0x00;
			}
			break;
		case Constants.OP_ORITION_CHANGE_NOTIFY: // 横竖屏状态
			buffer[3] = mOrientation;
			break;
		default:
			break;
		}
		// Only the control reply may go out before control is granted. While IS_CONTROL_FLAG is 0
		// or -1, heartbeat, version and screen info packets are built and then discarded.
		if (Common.HDMI_CONNECT_FLAG
				&& (Common.IS_CONTROL_FLAG == 1 || opCode == Constants.OP_GET_CONTRL_RSP)) {
			Log.v(TAG, "is control flag:" + Common.IS_CONTROL_FLAG);
			Log.v(TAG, "send:" + opCode);
			mChatService.write(buffer);
		}
	}

	/**
	 * 获取当前 横竖屏状态，屏幕尺寸
	 */
	@SuppressLint("NewApi")
	public void getOrientation() {
		Log.i(TAG, "getOrientation");
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Orientations other than these two keep the previous value, which is -1 at start.
			mOrientation = 0;
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mOrientation = 1;
		}
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// getRealMetrics includes the system bar areas, so the size covers the full display.
		display.getRealMetrics(displayMetrics);
		screenWidth = (short) displayMetrics.widthPixels;
		screenHeight = (short) displayMetrics.heightPixels;
	}

	/**
	 * 发送心跳
	 */
	public void sendHeart() {
		Log.v(TAG, "=== sendHeart start" + mChatService.getState());
		// The thread starts only if ControlService is idle at this moment; onCreate calls this
		// method once.
		if (mChatService.getState() == ControlService.STATE_NONE) {
			// Runs every 1500 ms until the service is destroyed. An interrupt is only logged and
			// the loop continues.
			Thread HeartThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Each tick sends the heartbeat, then reports a changed top activity, then
					// retries the address lookup; sending is further gated inside CreatePacket.
					while (!destroyFlag) {
						// 如果HDMI连接了，发送心跳包
						if (Common.HDMI_CONNECT_FLAG) {
							CreatePacket(Constants.OP_GET_PHONE_HEART_RSP,
									(short) 0x0000, 0);
						}
						sendTopActivityState();
						getBtAddressToSppConnect();
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			HeartThread.start();
		}
	}

	/**
	 * 启动守护服务
	 */
	public void startGuardService() {
		Log.v(TAG, "=== startGuardService start");
		Thread StartGuardThread = new Thread(new Runnable() {
			public void run() {
				while (!destroyFlag) {
					// startService on a running service only delivers another onStartCommand, so
					// repeating it every 3 s creates the guard only when it is not running.
					startService(intentGuardService);
					try {
						Thread.sleep(3 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		StartGuardThread.start();

	}

	/**
	 * 判断手机是否成功连接车机，如果没有成功连接，则尝试连接
	 */
	public void getBtAddressToSppConnect() {
		// 连接spp不成功，持续执行获取连接车机蓝牙地址
		if (Common.IS_GET_BT_ADDRESS_TO_CONNECT && (mChatService.getState()!=ControlService.STATE_CONNECTING)&& mChatService.getState()!= ControlService.STATE_CONNECTED) {
			int loop = 0;
			loop ++;
			Log.v("xy", "loop:" + loop);
			// A2DP is checked before headset. The flag is cleared before the proxy is requested so
			// later ticks do not ask again while the asynchronous callback is pending, and each
			// failure path sets it back to true.
			int a2dp = mBluetoothAdapter
					.getProfileConnectionState(BluetoothProfile.A2DP);
			int headset = mBluetoothAdapter
					.getProfileConnectionState(BluetoothProfile.HEADSET);
			if (a2dp == BluetoothProfile.STATE_CONNECTED) {
				Log.v("xy", "a2dp:" + a2dp + " headset" + headset);
				Common.IS_GET_BT_ADDRESS_TO_CONNECT = false;
				getBtAddress(0);
			} else if (headset == BluetoothProfile.STATE_CONNECTED) {
				Log.v("xy", "a2dp:" + a2dp + " headset" + headset);
				Common.IS_GET_BT_ADDRESS_TO_CONNECT = false;
				getBtAddress(1);
			}

		}

	}

	/**
	 * 获取手机连接蓝牙车机的蓝牙地址
	 */
	public void getBtAddress(int type) {
		// 获取已经连接的A2DP设备的信息
		if (type == 0) {
			try {
				// getProfileProxy answers asynchronously through proxyListener; an exception here
				// re-arms the lookup for the next tick.
				mBluetoothAdapter.getProfileProxy(context, proxyListener,
						BluetoothProfile.A2DP);
			} catch (Exception e) {
				Common.IS_GET_BT_ADDRESS_TO_CONNECT = true;
				Log.v(TAG, "A2DP Exception");
			}

		} else if (type == 1) {
			try {
				// 获取已经连接的HEADSET设备的信息
				mBluetoothAdapter.getProfileProxy(context, proxyListener,
						BluetoothProfile.HEADSET);
			} catch (Exception e) {
				Common.IS_GET_BT_ADDRESS_TO_CONNECT = true;
				Log.v(TAG, "HEADSET Exception");
			}
		}

	}

	// 获取蓝牙地址监听器
	private BluetoothProfile.ServiceListener proxyListener = new BluetoothProfile.ServiceListener() {
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			Log.v(TAG, "backControlService proxyListener start");
			if (proxy != null) {
				// Only the first connected device is used. Its address is posted to
				// mHandlerConnectSpp instead of being connected here, and the proxy is closed in
				// both outcomes.
				List<BluetoothDevice> mDevices = proxy.getConnectedDevices();
				if (mDevices != null && mDevices.size() > 0) {
					for (BluetoothDevice device : mDevices) {
						Log.v(TAG, "backControlService device name: "
								+ device.getName() + device.getAddress());
						Message msg = mHandlerConnectSpp.obtainMessage(0);
						Bundle bundle = new Bundle();
						bundle.putString(BT_ADDRESS, device.getAddress());
						msg.setData(bundle);
						mHandlerConnectSpp.sendMessage(msg);
						break;
					}
				} else {
					// With no connected device, the lookup is re-armed so the next heartbeat tries
					// again.
					Common.IS_GET_BT_ADDRESS_TO_CONNECT = true;
					Log.v(TAG, "backControlService mDevices is null");
				}
				mBluetoothAdapter.closeProfileProxy(profile, proxy);
			} else {
				Common.IS_GET_BT_ADDRESS_TO_CONNECT = true;
			}
		}

		public void onServiceDisconnected(int profile) {

		}
	};

	// 蓝牙地址
	private final static String BT_ADDRESS = "bt_address";
	/**
	 * The no-argument Handler constructor runs during field initialization, so messages are
	 * handled on the looper of the thread that built the service.
	 */
	private Handler mHandlerConnectSpp = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String btAddress = msg.getData().getString(BT_ADDRESS);
			startConnectSppByBtAddress(btAddress);
		}
	};

	/**
	 * 主界面更新UI，根据蓝牙连接状态的变化而改变。
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// ControlService sends these messages: MESSAGE_READ carries one received packet as a
			// byte array, MESSAGE_DEVICE_NAME counts as connected and MESSAGE_TOAST as
			// disconnected.
			switch (msg.what) {
			case Constants.MESSAGE_STATE_CHANGE:
				break;
			case Constants.MESSAGE_WRITE: // 写
				break;
			case Constants.MESSAGE_READ: // 读
				byte[] readBuf = (byte[]) msg.obj;
				AnalyPacket(readBuf);
				break;
			case Constants.MESSAGE_DEVICE_NAME: // 已连接
				Common.BT_CONNECT_FLAG = true;
				// 更新绑定对象的UI
				if (binderCallBack != null) {
					binderCallBack.notifyBtState("1");
				}
				swtichNotify();
				break;
			case Constants.MESSAGE_TOAST: // 未连接
				Log.v(TAG, "notifyBtState 11111");
				// 更新悬浮提示窗口UI
				if (mWindowManager != null && popupOpenFlag) {
					mWindowManager.removeView(popupView);
					popupOpenFlag = false;
				}
				// 更新绑定对象的UI
				Common.BT_CONNECT_FLAG = false;
				if (binderCallBack != null) {
					Log.v(TAG, "notifyBtState 222");
					binderCallBack.notifyBtState("0");
				}
				swtichNotify();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * 车机连接状态广播
	 */
	BroadcastReceiver receiverHdmiConnect = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Fetches the adapter again on each broadcast, before any Bluetooth call made from
			// here.
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// 获取intent里面state的状态，true表示连接，false表示没有连接
			boolean state = intent.getBooleanExtra("state", false);
			Log.v(TAG, "BackControlService hdmi state:" + state);
			if (state) {
				Common.HDMI_CONNECT_FLAG = true;
				Log.v(TAG, "BT STATE:" + mChatService.getState());
				startAutoBtConnect();// 每次插上HDMI后，手机端都自动连蓝牙
				getRotationStatus(context);
				// 设置屏幕旋转
				Settings.System.putInt(getContentResolver(), "user_rotation", 1);
				Settings.System.putInt(getContentResolver(),
						"accelerometer_rotation", 0);
			} else {
				Common.HDMI_CONNECT_FLAG = false;
				// -1 marks that no answer exists yet for the next connection, so sends stay
				// blocked until the popup is answered again.
				Common.IS_CONTROL_FLAG = -1;
				// 清除上一次顶端Activity
				Common.LAST_TOP_ACTIVITY = "";
				// 如果弹出了悬浮框，关闭。
				if (mWindowManager != null && popupOpenFlag) {
					mWindowManager.removeView(popupView);
					popupOpenFlag = false;
				}
				// 设置为竖屏
				Settings.System.putInt(getContentResolver(), "user_rotation", 0);
				// 设置为非自动旋转
				Settings.System.putInt(getContentResolver(),
						"accelerometer_rotation", 0);
			}
			if (binderCallBack != null) {
				binderCallBack.notifyHdmiState("HdmiConnect:" + state);
			}
			swtichNotify();
		}
	};
	/**
	 * 广播监听  横竖屏状态改变时，会执行该方法。
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "BroadcastReceiver");
			if (Common.HDMI_CONNECT_FLAG) {
				getOrientation();
				// The orientation notify carries one byte, mOrientation, at index 3.
				CreatePacket(Constants.OP_ORITION_CHANGE_NOTIFY,
						(short) 0x0001, 0);
			}
		}
	};


	/**
	 * 服务绑定类
	 */
	public class ServiceBinder extends Binder implements IBinderControlState {

		@Override
		public void registCallBack(IBinderCallback callBack) {
			// Registering replaces any earlier callback, so only one client is notified.
			binderCallBack = callBack;
		}

		@Override
		public void unregistCallBack() {
			binderCallBack = null;
		}

		@Override
		public int getConnectState() {
			return mChatService.getState();
		}

	}

	/**
	 * 获取当前顶端Activity，判断是否在白名单中，并把结果send给车机。
	 */
	public void sendTopActivityState() {
		// Reports only while HDMI, SPP and control are all active, and only when the top activity
		// differs from the last one sent, so each change yields one packet. Unplugging clears
		// LAST_TOP_ACTIVITY, so the first activity after the next plug is sent.
		if (Common.HDMI_CONNECT_FLAG
				&& (mChatService.getState() == ControlService.STATE_CONNECTED)
				&& Common.IS_CONTROL_FLAG == 1) {
			String currntTopActivity = Common.getTopActivity(context);
			if (currntTopActivity != null
					&& !Common.LAST_TOP_ACTIVITY.equals(currntTopActivity)) {
				Common.LAST_TOP_ACTIVITY = currntTopActivity;
				if (Common.isInWhiteList(currntTopActivity)) {
					CreatePacket(Constants.OP_GET_WHITE_LIST_CONFIRM_RSP,
							(short) 0x0001, 0x01);
				} else {
					CreatePacket(Constants.OP_GET_WHITE_LIST_CONFIRM_RSP,
							(short) 0x0001, 0x00);
				}
			}
		}
	}

	WindowManager mWindowManager = null;
	View popupView = null;
	String phoneType = Build.BRAND;
	String phoneXiaomi = "Xiaomi";

	/**
	 * 弹出选择是否控制车机窗口的方法
	 */
	public void showWindowPopup() {
		// Repeated HDMI type requests do not add a second view.
		if (!popupOpenFlag) {
			mWindowManager = (WindowManager) context.getApplicationContext()
					.getSystemService("window");
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			// 判断手机是不是小米手机兼容小米手机的type
			if (phoneType != null && phoneXiaomi.equals(phoneType)) {
				Log.v("xy", "phoneType:" + phoneType);
				params.type = WindowManager.LayoutParams.TYPE_TOAST;
			} else {
				if (phoneType != null) {
					Log.v("xy", "phoneType:" + phoneType);
				}
				params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			}
			params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			params.format = PixelFormat.TRANSLUCENT;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.CENTER;
			popupView = LayoutInflater.from(context).inflate(
					R.layout.window_popup, null);
			Button btnOk = (Button) popupView.findViewById(R.id.btnOk);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Log.v(TAG, "click:ok");
					mWindowManager.removeView(popupView);
					// The reply goes out even though IS_CONTROL_FLAG is not yet 1, because
					// CreatePacket exempts this op code; building the reply sets the flag to 1.
					CreatePacket(Constants.OP_GET_CONTRL_RSP, (short) 0x0001, 0x01);
					popupOpenFlag = false;
				}

			});
			Button btnCancel = (Button) popupView.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Log.v(TAG, "click:Cancel");
					mWindowManager.removeView(popupView);
					// Declining sets IS_CONTROL_FLAG to 0, which blocks all later sends except
					// another control reply.
					CreatePacket(Constants.OP_GET_CONTRL_RSP, (short) 0x0001, 0x00);
					popupOpenFlag = false;
				}
			});
			RelativeLayout rel_background = (RelativeLayout) popupView
					.findViewById(R.id.rel_background);
			// The no-op listeners make both layouts clickable, so taps on them are consumed.
			rel_background.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			RelativeLayout layout_other = (RelativeLayout) popupView
					.findViewById(R.id.layout_other);
			layout_other.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

				}
			});
			mWindowManager.addView(popupView, params);
			popupOpenFlag = true;
		}
	}

	// 设置通知
	// 1.设置押入通知栏图标，文字，点击时激活的界面
	private void notifyHdmiBtRunning() {
		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		Notification notify1 = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(context.getResources().getString(R.string.notify_title))
				.setContentText(context.getResources().getString(R.string.notify_event))
				.setContentIntent(pendingIntent).build();
		// FLAG_NO_CLEAR stops the user from clearing it; only notifyClose removes it, through the
		// shared id 99.
		notify1.flags |= Notification.FLAG_NO_CLEAR;
		manager.notify(99, notify1);
	}

	// 2.删除通知栏图标
	private void notifyClose() {
		manager.cancel(99);
	}

	/**
	 * 切换桌面菜单通知栏
	 */
	private void swtichNotify() {
		// The notification is shown when HDMI and Bluetooth are both connected, and removed only
		// when both are down and the app is not running; mixed states leave it as it is.
		if (Common.HDMI_CONNECT_FLAG && Common.BT_CONNECT_FLAG) {
			notifyHdmiBtRunning();
			return;
		}
		if (!Common.HDMI_CONNECT_FLAG && !Common.BT_CONNECT_FLAG
				&& !Common.APP_RUNNING_FLAG) {
			notifyClose();
			return;
		}
	}
}
