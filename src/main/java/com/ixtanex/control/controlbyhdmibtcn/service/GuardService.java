/*
 * Keeps the main service running by starting intentService from a background thread that onCreate
 * launches once. The thread's loop ends when onDestroy sets destroyFlag. onDestroy then asks for
 * intentGuardService to be started again, while BackControlService's own guard thread also keeps
 * starting this service.
 */
package com.ixtanex.control.controlbyhdmibtcn.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ixtanex.control.controlbyhdmibtcn.BuildConfig;

/**
 * 守护服务，启动救活后台主服务，防止后台主服务被杀。后台主服务每3S启动守护服务，守护服务每3.5S启动后台主服务。
 */
public class GuardService extends Service {

	String TAG = "xuyang";
	Intent intentService = new Intent("com.ixtanex.bt.control.service").setPackage(BuildConfig.APPLICATION_ID);
	Intent intentGuardService = new Intent("com.ixtanex.bt.control.guardservice").setPackage(BuildConfig.APPLICATION_ID);
	// Set in onDestroy; ends this instance's thread.
	private volatile boolean destroyFlag = false;


	/**
	 * 每次服务启动时调用
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 系统会对你的Service保持一个引用，因此即使退出了你的应用，Service仍然在运作。不过，服务仍可能会被系统杀掉
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	/**
	 * 服务创建时调用
	 */
	@Override
	public void onCreate() {
		// From here the main service is started every 3.5 s until this service is destroyed.
		super.onCreate();
		//启动主服务
		startBackService();
		
	}

	/**
	 * 服务绑定接口
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		// No binder is offered, so binding yields no interface; this service is only started.
		return null;
	}
	
	/**
	 * 服务销毁时调用
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyFlag = true;
		startService(intentGuardService);
	}
	
	/**
	 * 启动后台主服务
	 */
	public void startBackService() {
		Log.v(TAG, "=== startGuardService start");
		Thread StartBackThread = new Thread(new Runnable() {
			public void run() {
				while (!destroyFlag) {
					// On a running service this only delivers another onStartCommand, so the loop
					// creates no extra instances.
					startService(intentService);
					try {
						Thread.sleep(3500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		StartBackThread.start();

	}
}
