/*
 * A process-wide registry of ICallbackHdmi listeners, created lazily on the first getInstatence
 * call. connectHdmi forwards one HDMI state to each listener in the order added. The list keeps
 * duplicates, so a listener added twice is called twice, and removeListener drops one occurrence.
 */
package com.ixtanex.control.controlbyhdmibtcn.service;

import java.util.ArrayList;
import java.util.List;

public class CallBackManager {
	private  List<ICallbackHdmi> mCallbackList = new ArrayList<ICallbackHdmi>();
	public static CallBackManager mInstatence;
	private CallBackManager(){
	}
	
	public static CallBackManager getInstatence(){
		if(mInstatence == null){
			mInstatence = new CallBackManager();
		}
		return mInstatence;
	}
	/**
	 * 添加监听器
	 * @param listener
	 */
	public void AddListener(ICallbackHdmi listener){
		mCallbackList.add(listener);
	}
	
	/**
	 * 删除监听器
	 * @param listener
	 */
	public void removeListener(ICallbackHdmi listener){
		mCallbackList.remove(listener);
	}
	
	/**
	 * 调用监听器
	 * @param connectState
	 */
	public void connectHdmi(boolean connectState){
		for(int i = 0;i<mCallbackList.size();i++){
			mCallbackList.get(i).connectHdmi(connectState);
		}
	}
	
	
}
