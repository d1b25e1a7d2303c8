/*
 * Declares two no-argument callbacks, continueDownload and stopDownload, with no return value.
 */
package com.ixtanex.control.controlbyhdmibtcn.network;

public interface downLoadListener {
    void continueDownload();
    void stopDownload();
}
