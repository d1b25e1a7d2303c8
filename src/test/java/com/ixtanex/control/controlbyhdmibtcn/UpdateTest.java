/*
 * Drives MainActivity's version-row update check and the download that follows under Robolectric.
 * It runs against a local HTTPS server that serves files from a temporary folder, reached through
 * the tunnelling proxy named in the JVM's https.proxyHost and https.proxyPort. Each test shapes
 * the server's answer with serve and the connection type with network, then taps the version row.
 * It asserts the row text, toasts, dialogs, started services and the install intent.
 * DownloadService starts are taken from the shadow application and run by hand, once for each URL
 * the service is expected to try.
 */
package com.ixtanex.control.controlbyhdmibtcn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.ixtanex.control.controlbyhdmibtcn.common.CustomProgressDialog;
import com.ixtanex.control.controlbyhdmibtcn.common.CustomUpdateDialog;
import com.ixtanex.control.controlbyhdmibtcn.network.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.net.ssl.HttpsURLConnection;

import updateserver.UpdateServer;

/** Jobs 4 and 5 against the update server's stand-in, reached through the JVM's HTTPS proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Fixed base of every download URL; the proxy tunnels it to the local server, which maps the
     * path /app/ onto the folder's app directory.
     */
    private static final String SERVER = "https://updates.example/app/";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer server;
    private MainActivity activity;
    /**
     * Written as app/app.apk; the install assertions compare the downloaded file with these 10000
     * bytes, byte for byte.
     */
    private final byte[] apk = new byte[10000];

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.bindService();
        Files.createDirectories(folder.getRoot().toPath().resolve("app"));
        // The apk exists before the server starts, but version.xml is only written by serve, so
        // until then a request for it gets 404.
        Files.write(folder.getRoot().toPath().resolve("app/app.apk"), apk);
        server = new UpdateServer(0, folder.getRoot().toPath());
        // HttpsURLConnection honours these properties, so the app's fixed URLs go as CONNECT
        // tunnels through the local proxy; they are set before the activity is built and can make
        // any request.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        // The server's SSLContext trusts its own generated certificate, so connections made with
        // this default factory accept the server.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.context.getSocketFactory());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty("https.proxyHost");
        Host.reset();
    }

    /**
     * Writes app/version.xml with the code, the name code plus ".0" and one url per name in order;
     * e.g. serve(2, "missing.apk", "app.apk") lists SERVER+missing.apk, which returns 404, before
     * SERVER+app.apk.
     */
    private void serve(int versionCode, String... apkNames) throws Exception {
        StringBuilder xml = new StringBuilder("<update><versionCode>" + versionCode
                + "</versionCode><versionName>" + versionCode + ".0</versionName>");
        for (String name : apkNames) {
            xml.append("<url>").append(SERVER).append(name).append("</url>");
        }
        Path file = folder.getRoot().toPath().resolve("app/version.xml");
        Files.write(file, xml.append("</update>").toString().getBytes("UTF-8"));
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type removes the active network to model no connection; any other type is
        // reported as connected.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private String versionRow() {
        return ((TextView) activity.findViewById(R.id.tv_version_info)).getText().toString();
    }

    private void tapVersionRow() {
        activity.findViewById(R.id.ll_version_info).performClick();
    }

    private void checkFindsVersion2(String... apkNames) throws Exception {
        serve(2, apkNames);
        tapVersionRow();
        // Version 2 is served with the name "2.0", so the row should read the latest_version text
        // followed by " 2.0".
        String expected = activity.getString(R.string.latest_version) + " 2.0";
        Host.await(() -> expected.equals(versionRow()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_downloadicon).getVisibility());
    }

    /** The next service start with a component, passing over the keep-alive threads' starts by action. */
    private Intent nextDownloadStart() {
        Intent started;
        do {
            started = shadowOf(Host.app()).getNextStartedService();
        } while (started != null && started.getComponent() == null);
        return started;
    }

    /** Runs the DownloadService that the app started, as Android would. */
    private void runDownload() {
        Intent started = nextDownloadStart();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread with the very intent the app
        // built.
        Robolectric.buildIntentService(DownloadService.class, started).create().handleIntent();
        Host.idle();
    }

    @Test
    public void checkReportsEachAnswerOfTheServer() throws Exception {
        network(-1);
        tapVersionRow();
        // This toast is asserted at once, without Host.await, unlike the cases that need a server
        // answer.
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());

        // There is a network but no version.xml yet, so the server answers 404 and connect_fail is
        // expected.
        network(ConnectivityManager.TYPE_MOBILE);
        tapVersionRow();
        Host.await(() -> activity.getString(R.string.connect_fail).equals(ShadowToast.getTextOfLatestToast()));

        // Version code 1 must count as already current: the icon stays hidden, and a further tap
        // resets the row to check_update without waiting.
        serve(1, "app.apk");
        tapVersionRow();
        Host.await(() -> activity.getString(R.string.latest_version_already).equals(versionRow()));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_downloadicon).getVisibility());
        tapVersionRow();
        assertEquals(activity.getString(R.string.check_update), versionRow());

        checkFindsVersion2("missing.apk", "app.apk");
    }

    @Test
    public void onWifiTheDownloadStartsAtOnceTriesTheNextUrlAndInstalls() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        checkFindsVersion2("missing.apk", "app.apk");
        // Earlier starts are dropped so nextDownloadStart sees only the download that the next tap
        // launches.
        shadowOf(Host.app()).clearStartedServices();
        // On Wi-Fi this tap opens the progress dialog directly, with no confirmation dialog.
        tapVersionRow();
        CustomProgressDialog progress = (CustomProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // The first run meets 404 on missing.apk and the second fetches app.apk; then the install
        // intent is sent and the dialog closes.
        runDownload();
        runDownload();
        assertInstalls();
        assertFalse(progress.isShowing());
    }

    private void assertInstalls() throws Exception {
        Intent install = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void aDownloadWithNoLengthGivenIsInstalledAtItsEnd() throws Exception {
        // This is registered on a more specific path than the folder handler, so it answers this
        // URL; a length of 0 makes HttpServer send the body chunked, without Content-Length.
        server.https.createContext("/app/chunked.apk", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        network(ConnectivityManager.TYPE_WIFI);
        checkFindsVersion2("chunked.apk");
        shadowOf(Host.app()).clearStartedServices();
        tapVersionRow();
        runDownload();
        assertInstalls();
    }

    @Test
    public void offWifiTheDialogAsksFirstAndTheLastFailureIsReported() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        serve(2, "missing.apk");
        tapVersionRow();
        Host.await(() -> activity.findViewById(R.id.iv_downloadicon).getVisibility() == View.VISIBLE);
        shadowOf(Host.app()).clearStartedServices();

        tapVersionRow();
        CustomUpdateDialog dialog = (CustomUpdateDialog) ShadowDialog.getLatestDialog();
        // Cancel must start no DownloadService; nextDownloadStart returns null once only
        // component-less starts remain.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(null, nextDownloadStart());

        tapVersionRow();
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        // The single URL fails, so one run ends in the fail toast and leaves the row enabled for
        // another check.
        runDownload();
        assertEquals(activity.getString(R.string.fail), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.ll_version_info).isEnabled());
    }

    @Test
    public void backStopsTheDownload() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        checkFindsVersion2("missing.apk", "app.apk");
        tapVersionRow();
        CustomProgressDialog progress = (CustomProgressDialog) ShadowDialog.getLatestDialog();
        // Back during the download dismisses the progress dialog, stops DownloadService and sends
        // a broadcast, the first one recorded.
        activity.onBackPressed();
        assertFalse(progress.isShowing());
        assertEquals(DownloadService.class.getName(),
                shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals("com.bt.yubroadcast", shadowOf(Host.app()).getBroadcastIntents().get(0).getAction());
    }
}
