/*
 * Listener that CallBackManager calls with each HDMI connection state.
 */
package com.ixtanex.control.controlbyhdmibtcn.service;

/**
 * HDMI状态改变监听器
 */
public interface ICallbackHdmi {
	public void connectHdmi(boolean connectState);
}
