/*
 * Declares one callback that takes an AppVersion describing a server version.
 */
package com.ixtanex.control.controlbyhdmibtcn.network;

public interface NewVersionListener {
    void updateVersionText(AppVersion appVersion);
}
