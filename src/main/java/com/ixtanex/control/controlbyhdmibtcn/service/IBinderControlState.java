/*
 * Binder contract that lets a client set one callback and read ControlService's connection state.
 */
package com.ixtanex.control.controlbyhdmibtcn.service;

/**
 * 进行服务绑定的接口
 */
public interface IBinderControlState {
	/**
	 * 回调接口
	 * @param callBack
	 */
	public void registCallBack(IBinderCallback callBack);
	
	/**
	 * 注销监听器
	 */
	public void unregistCallBack();
	public int getConnectState();
}
