/*
 * Runs the launcher path under Robolectric in two cases. With the storage permission granted,
 * CheckPermissionsActivity hands off to MobileActivity and finishes, and MobileActivity creates
 * its GL view and folders. Without it, a rationale dialog appears, and tapping the screen shows it
 * again without starting anything. The first test also renders the window to a PNG.
 */
package slide.watchFrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as Android runs it: the launcher activity checks the storage permission, then
 * opens MobileActivity. `mvn -q test -Dtest=AppStart` saves a picture of the window under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void startsMobileActivityWithStoragePermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric denies permissions unless they are granted, so the second test needs no
        // setup for the denied case.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CheckPermissionsActivity check = Robolectric.buildActivity(CheckPermissionsActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(check.isFinishing());

        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class, next).setup().get();
        // Runs the work MobileActivity posted to the main looper during setup, before the checks.
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.game_gl_surfaceview));
        assertTrue(new File(Globals.TempFolder + "/.temp_import/scripts").isDirectory());
        assertTrue(new File(Globals.ImagesFolder + "/.nomedia").exists());

        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a window that has not been laid out
        // still gets a 1×1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/app-start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void withoutPermissionShowsRationaleAndAsksAgainOnTap() {
        CheckPermissionsActivity check = Robolectric.buildActivity(CheckPermissionsActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // After the first dialog is dismissed, a tap on the main layout must bring up a new one.
        check.findViewById(R.id.m_rlMain).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Null shows that no activity was started while the permission is missing.
        assertEquals(null, shadowOf(check).getNextStartedActivity());
    }
}
