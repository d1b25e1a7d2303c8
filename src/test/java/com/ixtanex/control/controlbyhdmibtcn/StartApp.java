/*
 * Renders screens rather than asserting. It binds a BackControlService the same way
 * Host.bindService does, launches WelcomeActivity through the package's launch intent, then
 * MainActivity, and writes each screen as a PNG. NATIVE graphics mode makes Robolectric draw real
 * pixels, so the bitmaps hold the rendered views.
 */
package com.ixtanex.control.controlbyhdmibtcn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixtanex.control.controlbyhdmibtcn.service.BackControlService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would (run with mvn test -Dtest=StartApp): the background service and
 * its binder, the launcher, then the main screen, each saved as a picture in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackControlService service = Robolectric.setupService(BackControlService.class);
        Intent bind = new Intent("com.ixtanex.bt.control.service").setPackage(BuildConfig.APPLICATION_ID);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BackControlService.class), service.onBind(bind));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent is the one a launcher would send; whether WelcomeActivity shows its
        // own layout or forwards to MainActivity depends on Common's saved permission.
        save(Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get(), "target/welcome.png");
        save(Robolectric.buildActivity(MainActivity.class).setup().get(), "target/main.png");
    }

    /** Draws the activity's window and, centred over it, a dialog that it shows. */
    private static void save(Activity activity, String path) throws Exception {
        // Idling first lets posted layout and dialog work finish, so the decor view has its size.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this needs the laid-out decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Centring offset: a 480-pixel-wide window with a 300-pixel-wide dialog shifts it
            // right by 90.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }
}
