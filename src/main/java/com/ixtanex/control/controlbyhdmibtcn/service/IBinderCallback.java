/*
 * Client callback that BackControlService calls with Bluetooth state "1" or "0" and with HDMI
 * state text.
 */
package com.ixtanex.control.controlbyhdmibtcn.service;

public interface IBinderCallback {
	public void notifyBtState(String message);
	
	public void notifyHdmiState(String message);
	
	public void notifyHeartState(String message);
	
	public void notifyData(String message);
}
