package id.co.velrovex.qr_barcodeipde;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

/** Runs the main looper until an AsyncTask's answer has arrived (at most 15 s). */
class Tunggu {
    static void sampai(Callable<Boolean> selesai) throws Exception {
        long batas = System.currentTimeMillis() + 15000;
        while (!selesai.call()) {
            assertTrue("timed out", System.currentTimeMillis() < batas);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Until every ProgressDialog that was shown is dismissed again. */
    static void prosesSelesai() throws Exception {
        sampai(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
    }
}
