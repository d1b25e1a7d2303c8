/*
 * Shows the Bluetooth and HDMI link state of a control service and an about/version area with an
 * update check. onCreate starts and binds the service. When it connects, a callback posts messages
 * to a main-thread Handler that swaps status icons, writes the shared Common flags and shows or
 * hides a warning dialog. The version row runs a click-driven state machine with the update
 * checker: check once, show the result through updateVersionText, then download now on Wi-Fi or
 * after the user confirms in a dialog. onDestroy unregisters the callback before unbinding and
 * clears the running flag.
 */
package com.ixtanex.control.controlbyhdmibtcn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanex.control.controlbyhdmibtcn.common.Common;
import com.ixtanex.control.controlbyhdmibtcn.common.CustomDialog;
import com.ixtanex.control.controlbyhdmibtcn.common.CustomProgressDialog;
import com.ixtanex.control.controlbyhdmibtcn.common.CustomUpdateDialog;
import com.ixtanex.control.controlbyhdmibtcn.common.CustomUpdateDialog.UpdateDialogListener;
import com.ixtanex.control.controlbyhdmibtcn.common.NetWorkUtils;
import com.ixtanex.control.controlbyhdmibtcn.network.AppVersion;
import com.ixtanex.control.controlbyhdmibtcn.network.NewVersionListener;
import com.ixtanex.control.controlbyhdmibtcn.network.UpdateChecker;
import com.ixtanex.control.controlbyhdmibtcn.service.ControlService;
import com.ixtanex.control.controlbyhdmibtcn.service.IBinderCallback;
import com.ixtanex.control.controlbyhdmibtcn.service.IBinderControlState;

import java.util.ArrayList;

@SuppressLint({"NewApi", "ResourceAsColor"})
public class MainActivity extends Activity implements OnPageChangeListener, NewVersionListener, UpdateDialogListener {
	String TAG = "ControlApp";
	Context context = null;

	private ImageView info_state = null;
	private ImageView hdmi_state = null;
	private ImageView bt_state = null;
	private ImageView control_state = null;
	ArrayList<View> viewContainter = new ArrayList<View>();
	private Button tab_version;
	private Button tab_copyright;
	private Button tab_use;
	private LinearLayout ll_version_info;
	public ImageView iv_downloadicon;
	private TextView tv_version_info;
	private TextView version;
	private RelativeLayout rel_copyright;
	private RelativeLayout rel_use;
	// Null until onServiceConnected runs, so code that reaches it from a click or onDestroy must
	// expect null.
	IBinderControlState binderContacts = null;
	public ImageView iv_state_update=null;
	private RelativeLayout rel_info;
	// Message codes shared by the service callback and the handler; each callback method posts
	// exactly one of them.
	private final int HANDLER_WHAT_HDMI_CONNECT_STATE = 1;
	private final int HANDLER_WHAT_BT_CONNECT_STATE = 2;
	private final int HANDLER_WHAT_HEART_DATA = 3;
	private final int HANDLER_WHAT_DATA = 4;
	private CustomDialog dialog = null;
	private CustomUpdateDialog customUpdateDialog=null;
	private ViewPager viewPager;
	public boolean isNewVersionClick = false;
	public boolean isDownLoading=false;
	private ProgressDialog mProgressDialog;
	private UpdateChecker updateChecker;
	// Set only by updateVersionText when a newer version is reported; both download paths read its
	// URL, so they assume a check has already returned non-null.
	private AppVersion currentAppVersion;
	// One-shot guard: showUpdatePopWindow clears it before the first check and nothing in this
	// class sets it back, so at most one check runs per activity instance.
	public boolean isCheckForDate=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.control_main);
		// Shared static flag, set true here and false in onDestroy.
		Common.APP_RUNNING_FLAG = true;
		updateChecker=new UpdateChecker(context);
		// The service is started before it is bound, so it keeps running after unbindService in
		// onDestroy.
		startService(new Intent("com.ixtanex.bt.control.service").setPackage(BuildConfig.APPLICATION_ID));
		bindService(new Intent("com.ixtanex.bt.control.service").setPackage(BuildConfig.APPLICATION_ID),
				mConnection, Service.BIND_AUTO_CREATE);
		// Runs after bindService returns, but the connection callback is delivered later on the
		// main thread, so the views exist before the handler first touches them.
		initView();
	}

	private void initView() {
		info_state = (ImageView) findViewById(R.id.info_state);
		info_state.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switchHome();
			}
		});
		// The screen always opens in home mode, which switchHome then toggles.
		Common.IS_HOME_FLAG = true;
		info_state.setImageResource(R.drawable.btn_info_state);
		hdmi_state = (ImageView) findViewById(R.id.hdmi_state);
		// Uses the cached shared flag so the icon is right before the service connects.
		if (Common.HDMI_CONNECT_FLAG) {
			hdmi_state.setImageResource(R.drawable.hdmi_connected);
		} else {
			hdmi_state.setImageResource(R.drawable.hdmi_disconnected);
		}
		bt_state = (ImageView) findViewById(R.id.bt_state);
		iv_state_update=(ImageView) findViewById(R.id.iv_state_update);
		// Reopens the checker's progress dialog while a download is running; it does nothing if
		// the checker has no dialog.
		iv_state_update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			if(updateChecker!=null){
				CustomProgressDialog customProgressDialog=updateChecker.getCustomProgressDialog();
				if(customProgressDialog!=null){
						customProgressDialog.show();
					}
				}
			}
		});
		control_state = (ImageView) findViewById(R.id.control_state);
		rel_info=(RelativeLayout)findViewById(R.id.rel_info);
		rel_info.setVisibility(View.GONE);
		control_state.setVisibility(View.VISIBLE);
		initTabPage();
	}
	// Reuses one update dialog: an open one is dismissed and shown again, not stacked.
	private void initDialog(){
		if(customUpdateDialog==null){
			customUpdateDialog=new CustomUpdateDialog(context,R.style.dialog);
		}
		if(customUpdateDialog.isShowing()){
			customUpdateDialog.dismiss();
		}
		customUpdateDialog.show();
	}
	
	// Toggles between home mode (control icon shown, info panel hidden) and info mode (the
	// reverse), keeping IS_HOME_FLAG in step with what is visible.
	private void switchHome() {
		if (!Common.IS_HOME_FLAG) {
			info_state.setImageResource(R.drawable.btn_info_state);
			Common.IS_HOME_FLAG = true;
			rel_info.setVisibility(View.GONE);
			control_state.setVisibility(View.VISIBLE);
		} else {
			info_state.setImageResource(R.drawable.btn_home_state);
			Common.IS_HOME_FLAG = false;
			rel_info.setVisibility(View.VISIBLE);
			control_state.setVisibility(View.GONE);
		}
	}
	// An empty message means no warning is needed: it dismisses an open dialog and never creates
	// one. A non-empty message creates the dialog on first use, or shows it again, and replaces
	// its text.
	private void showDialog(String msg) {
		if (dialog != null) {
			if (!dialog.isShowing()) {
				if (!"".equals(msg)) {
					dialog.show();
					dialog.setMessage(msg);
				}
			} else {
				if (!"".equals(msg)) {
					dialog.setMessage(msg);
				} else {
					dialog.dismiss();
				}
			}
		} else {
			if (!"".equals(msg)) {
				dialog = new CustomDialog(context,
						R.style.dialog);
				dialog.show();
				dialog.setMessage(msg);
			}
		}
		
	}
	// Picks the warning from the two shared flags: both up gives "" and hides it, both down gives
	// the combined text, and only BT down or only HDMI down gives the message for that link. For
	// example, HDMI up and BT down reaches the notify_msg_bt branch.
	private void showDialogByType() {
		if (Common.HDMI_CONNECT_FLAG && Common.BT_CONNECT_FLAG) {
			showDialog("");
		} else if (!Common.HDMI_CONNECT_FLAG && !Common.BT_CONNECT_FLAG) {
			showDialog(getResources().getString(R.string.notify_msg_hdmi_bt));
		} else if (!Common.BT_CONNECT_FLAG) {
			showDialog(getResources().getString(R.string.notify_msg_bt));
		} else {
			showDialog(getResources().getString(R.string.notify_msg_hdmi));
		}
	}
	@Override
	protected void onResume() {
		// Re-evaluated on each resume because the flags may have changed while the activity was
		// paused.
		showDialogByType();
		super.onResume();
	}
	ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder serviceContracts) {
			// The cast works only for a binder that the service returns in the same process.
			binderContacts = (IBinderControlState) serviceContracts;
			// The service may call these off the main thread, so each method only posts a message
			// and the handler does the view work.
			IBinderCallback callback = new IBinderCallback() {
				@Override
				public void notifyHdmiState(String state) {
					// The state string is ignored; the handler reads Common.HDMI_CONNECT_FLAG
					// instead.
					Message msg = new Message();
					msg.what = HANDLER_WHAT_HDMI_CONNECT_STATE;
					handler.sendMessage(msg);
				}
				@Override
				public void notifyBtState(String state) {
					Log.v(TAG, "MainActivity notifyBtState");
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("state", state);
					msg.setData(data);
					msg.what = HANDLER_WHAT_BT_CONNECT_STATE;
					handler.sendMessage(msg);
				}

				@Override
				public void notifyHeartState(String state) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("state", state);
					msg.setData(data);
					msg.what = HANDLER_WHAT_HEART_DATA;
					handler.sendMessage(msg);
				}

				@Override
				public void notifyData(String state) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("state", state);
					msg.setData(data);
					msg.what = HANDLER_WHAT_DATA;
					handler.sendMessage(msg);
				}
			};
			// Registered only after binderContacts is assigned, so the handler can call
			// getConnectState on it for any callback message.
			binderContacts.registCallBack(callback);
			Message msg = new Message();
			Bundle data = new Bundle();
			Log.v(TAG, "state CONNECT:" + binderContacts.getConnectState());

			// Turns the service state into the same "1"/"0" string the BT callback sends, so one
			// handler case covers both the first sync and later changes.
			if (binderContacts.getConnectState() == ControlService.STATE_CONNECTED) {// connected
				data.putString("state", "1");
			} else {
				data.putString("state", "0");
			}
			msg.setData(data);
			msg.what = HANDLER_WHAT_BT_CONNECT_STATE;
			handler.sendMessage(msg);
			
			// Posts an HDMI refresh too, so both icons and the dialog reflect the state at connect
			// time.
			Message msg_hdmi = new Message();
			msg_hdmi.what = HANDLER_WHAT_HDMI_CONNECT_STATE;
			handler.sendMessage(msg_hdmi);
		}

	};

	// Created on the main thread while the activity is built, so it handles messages on the main
	// looper.
	private Handler handler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_WHAT_HDMI_CONNECT_STATE:
				if (Common.HDMI_CONNECT_FLAG) {
					hdmi_state.setImageResource(R.drawable.hdmi_connected);
					// The control icon turns "connected" only when the service also reports a BT
					// link; the BT case checks the HDMI flag for the same reason.
					if (binderContacts.getConnectState() == ControlService.STATE_CONNECTED) {
						control_state
								.setImageResource(R.drawable.connected);
					}
				} else {
					hdmi_state
							.setImageResource(R.drawable.hdmi_disconnected);
					control_state
							.setImageResource(R.drawable.disconnected);
				}
				
				showDialogByType();
				break;
			case HANDLER_WHAT_BT_CONNECT_STATE:
				String state = msg.getData().getString("state");
				Log.v(TAG, "SS"+state);
				if ("1".equals(state)) {// connected
					bt_state.setImageResource(R.drawable.bt_connected);
					if (Common.HDMI_CONNECT_FLAG) {
						control_state
								.setImageResource(R.drawable.connected);
					}
					// The flag must be written before showDialogByType below reads it, or the
					// dialog would show the previous state.
					Common.BT_CONNECT_FLAG = true;
				} else {
					Log.v(TAG, "DISCONNECT PAGE");
					bt_state.setImageResource(R.drawable.bt_disconnected);
					control_state
							.setImageResource(R.drawable.disconnected);
					Common.BT_CONNECT_FLAG = false;
				}
				showDialogByType();
				break;
			case HANDLER_WHAT_HEART_DATA:

				break;
			case HANDLER_WHAT_DATA:

				break;
			}
		}
	};

	@SuppressLint("ResourceAsColor")
	private void initTabPage() {
		tab_version = (Button) findViewById(R.id.tab_version);
		tab_copyright = (Button) findViewById(R.id.tab_copyright);
		tab_use = (Button) findViewById(R.id.tab_use);
		iv_downloadicon = (ImageView) findViewById(R.id.iv_downloadicon);
		ll_version_info = (LinearLayout) findViewById(R.id.ll_version_info);
		tv_version_info = (TextView) findViewById(R.id.tv_version_info);
		version = (TextView) findViewById(R.id.version);
		version.setText(Common.getVersion(MainActivity.this));

		rel_copyright = (RelativeLayout) findViewById(R.id.rel_copyright);
		rel_use = (RelativeLayout) findViewById(R.id.rel_use);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		showNaviPage();
		// Disables the row at once to block repeated taps; each branch that does not start a check
		// or download turns it back on.
		ll_version_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setEnabledVersionBtn(false);
				if(isNewVersionClick){//new version click
					// On Wi-Fi the download starts with no prompt; otherwise the row is re-enabled
					// and the dialog asks first, and its confirm button leads to clickDialogSure.
					if(checkWifiState()){//wifi is connect state ,must execute update apk
						CustomProgressDialog customProgressDialog=updateChecker.getCustomProgressDialog();
						if(customProgressDialog!=null){
							customProgressDialog.show();
						}
						iv_state_update.setVisibility(View.VISIBLE);
						updateChecker.downLoadApk(currentAppVersion.getDownLoadUrl(),MainActivity.this);
						tv_version_info.setText(getResources().getString(R.string.check_update));
					}else {//wifi unconnect state,show dialog
						setEnabledVersionBtn(true);
						initDialog();//show dialog to update 
					}
				}else {//test whether click to update there app version
					String alreadyText=getResources().getString(R.string.latest_version_already);
					// A click after "already latest" only resets the text to "check update", so
					// the next click runs a check.
					if(alreadyText.equals(tv_version_info.getText().toString())){//button is must from new version to check updates
						tv_version_info.setText(getResources().getString(R.string.check_update));
						setEnabledVersionBtn(true);
					}else {
						// While the update icon is visible the row stays disabled and no check
						// starts.
						if(iv_state_update.getVisibility()!=View.VISIBLE){//image update is gone 
							showUpdatePopWindow(tv_version_info);
						}
					}
				}
			}
		});

		tab_version.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				changeTab(0);
			}
		});
		tab_copyright.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				changeTab(1);
			}
		});
		tab_use.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				changeTab(2);
			}
		});
		changeTab(0);
	}
	
	// With no network it re-enables the row and shows a toast. Otherwise it starts the first check
	// only; a later call with isCheckForDate already false does nothing and leaves the row as it
	// was.
	protected void showUpdatePopWindow(TextView textView) {
		boolean isNetworkAvailable=NetWorkUtils.isNetworkAvailable(context);
		if(isNetworkAvailable){
			if(isCheckForDate){
				isCheckForDate=false;
				updateChecker.setCheckUrl("https://updates.example/app/version.xml");
				updateChecker.setSatateView(iv_state_update);
				updateChecker.checkForUpdates();
			}
		}else {
			setEnabledVersionBtn(true);
			Toast.makeText(context, getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}
	}
	
	protected boolean checkWifiState() {
		return NetWorkUtils.isWifi(context);
	}
	private void changeTab(int showFlag) {
		if(showFlag==0){
			ll_version_info.setVisibility(View.VISIBLE);
			iv_state_update.setVisibility(View.INVISIBLE);
			version.setVisibility(View.VISIBLE);
			rel_copyright.setVisibility(View.GONE);
			rel_use.setVisibility(View.GONE);
			tab_version.setBackgroundResource(R.drawable.tabbar_on);
			tab_copyright.setBackgroundResource(R.drawable.btn_tab_state);
			tab_use.setBackgroundResource(R.drawable.btn_tab_state);
		}else if(showFlag==1){
			iv_state_update.setVisibility(View.INVISIBLE);
			ll_version_info.setVisibility(View.GONE);
			version.setVisibility(View.GONE);
			rel_copyright.setVisibility(View.VISIBLE);
			rel_use.setVisibility(View.GONE);
			tab_version.setBackgroundResource(R.drawable.btn_tab_state);
			tab_copyright.setBackgroundResource(R.drawable.tabbar_on);
			tab_use.setBackgroundResource(R.drawable.btn_tab_state);
		}else{
			iv_state_update.setVisibility(View.INVISIBLE);
			ll_version_info.setVisibility(View.GONE);
			version.setVisibility(View.GONE);
			rel_copyright.setVisibility(View.GONE);
			rel_use.setVisibility(View.VISIBLE);
			tab_version.setBackgroundResource(R.drawable.btn_tab_state);
			tab_copyright.setBackgroundResource(R.drawable.btn_tab_state);
			tab_use.setBackgroundResource(R.drawable.tabbar_on);
		}
	}

	// Called once, from initTabPage; calling it again would append the three pages to
	// viewContainter a second time.
	private void showNaviPage() {
		viewPager.setVisibility(View.VISIBLE);

		// 创建页面
		View view1 = LayoutInflater.from(this).inflate(R.layout.view1, null);
		View view2 = LayoutInflater.from(this).inflate(R.layout.view2, null);
		View view3 = LayoutInflater.from(this).inflate(R.layout.view3, null);
		// The button in the third page is hidden here.
		Button btn_go = (Button) view3.findViewById(R.id.btn_go);
		btn_go.setVisibility(View.GONE);
		viewContainter.add(view1);
		viewContainter.add(view2);
		viewContainter.add(view3);
		// The adapter adds and removes the same stored View objects rather than inflating new
		// ones, so isViewFromObject can compare by identity.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return viewContainter.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView(viewContainter.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(viewContainter.get(position));
				return viewContainter.get(position);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "";
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (binderContacts != null) {
			binderContacts.unregistCallBack();
		}
		unbindService(mConnection);
		Common.APP_RUNNING_FLAG = false;
		// The notification is cancelled only when neither link is connected; while either is up it
		// stays after the activity closes.
		if(!Common.HDMI_CONNECT_FLAG&&!Common.BT_CONNECT_FLAG){
			 NotificationManager notificationManager = (NotificationManager)  
					 getSystemService(NOTIFICATION_SERVICE);
			 notificationManager.cancel(99);
	      }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	// Reached when an update check returns; null means no newer version. A non-null result is kept
	// in currentAppVersion for the download paths, and the row is re-enabled in both cases.
	@Override
	public void updateVersionText(AppVersion appVersion) {
		if(appVersion==null){
			tv_version_info.setText(getResources().getString(R.string.latest_version_already));
			iv_downloadicon.setVisibility(View.GONE);
		}else {
			currentAppVersion=appVersion;
			tv_version_info.setText(getResources().getString(R.string.latest_version)+" "+appVersion.getVersionName());
			iv_downloadicon.setVisibility(View.VISIBLE);
		}
		setEnabledVersionBtn(true);
	}
	
	@Override
	public void clickDialogSure() {
		 setEnabledVersionBtn(false);
         updateChecker.downLoadApk(currentAppVersion.getDownLoadUrl(),MainActivity.this);
         iv_state_update.setVisibility(View.VISIBLE);
         
	        tv_version_info.setText(getResources().getString(R.string.check_update));

	}

	@Override
	public void onBackPressed() {
		// Stops the update checker and sends the broadcast before the default back handling
		// finishes the activity.
		updateChecker.stopSelf();
	      Intent intent = new Intent();
	      intent.setAction("com.bt.yubroadcast");
	      sendBroadcast(intent);
	      super.onBackPressed();
	}
	
	// Guards on ll_version_info because it stays null until initTabPage runs. The text turns blue
	// when the row is enabled and gray when it is disabled, so users can tell whether a tap will
	// do anything.
	public void setEnabledVersionBtn(boolean isStatus){
		if(ll_version_info!=null){
			 if(isStatus){
					ll_version_info.setEnabled(true);
					tv_version_info.setTextColor(getResources().getColor(R.color.blue));
			 }else {
					ll_version_info.setEnabled(false);
					tv_version_info.setTextColor(getResources().getColor(R.color.gray));
			 } 
		}
	}
	
}
