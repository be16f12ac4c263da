/*
 * Robolectric tests for Barcode_Scanner covering the greeting per level, the scan result dialog,
 * an empty scan text, routing to the record screen by level, back-twice-to-exit and logout.
 * scanner builds the activity with username and level extras. kirimFrame draws a QR code into a
 * camera preview frame and feeds it through the camera's preview callback. tampilkanInformasi
 * scans, confirms the result dialog and returns the next started intent.
 */
package id.co.velrovex.qr_barcodeipde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Barcode_ScannerTest {

    /**
     * setup runs the activity through create, start and resume, so the greeting toast or the login
     * redirect has already happened on return.
     */
    static Barcode_Scanner scanner(String level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Barcode_Scanner.class)
                .putExtra("username", "admin").putExtra("level", level);
        return Robolectric.buildActivity(Barcode_Scanner.class, intent).setup().get();
    }

    /** A 640x480 NV21 preview frame (the camera's default size) showing the QR code of teks. */
    static void kirimFrame(Barcode_Scanner activity, String teks) throws Exception {
        // A 400x400 QR module matrix for the given text.
        BitMatrix qr = new QRCodeWriter().encode(teks, BarcodeFormat.QR_CODE, 400, 400);
        // NV21 size: a full-resolution luma plane of 640*480 = 307200 bytes plus half as much
        // interleaved chroma, 153600, for 460800 in total.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // White luma everywhere, so only the QR modules are dark.
        Arrays.fill(frame, (byte) 255);
        // Sets the chroma plane to 128, the neutral value, so the frame is plain grayscale.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // Offsets 120 and 40 centre the 400-pixel square in the frame: (640-400)/2 = 120
                // and (480-400)/2 = 40.
                if (qr.get(x, y)) frame[(y + 40) * 640 + x + 120] = 0;
            }
        }
        // Expects the scanner view to be the first child of the content view; its camera is read
        // from the field named "kamera".
        ZXingScannerView view = (ZXingScannerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Camera kamera = ReflectionHelpers.getField(view, "kamera");
        shadowOf(kamera).invokePreviewCallback(frame);
        // Idling the main looper delivers the decode result before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent tampilkanInformasi(Barcode_Scanner activity, String teks) throws Exception {
        kirimFrame(activity, teks);
        // The positive button of the latest dialog is the result dialog's button that opens the
        // record.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was started, as in the level "3" case.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sapaanMenurutLevel() {
        scanner("1");
        assertEquals("Selamat Datang Administrator Di Aplikasi QR-CODE RSC", ShadowToast.getTextOfLatestToast());
        scanner("2");
        assertEquals("Selamat Datang Di Aplikasi QR-CODE", ShadowToast.getTextOfLatestToast());
        Barcode_Scanner lain = scanner("3");
        assertEquals(LoginActivity.class.getName(), shadowOf(lain).getNextStartedActivity().getComponent().getClassName());
        // Any level other than "1" or "2" sends the user to login and finishes the scanner.
        assertTrue(lain.isFinishing());
    }

    @Test
    public void scanMenampilkanHasilDanUlangi() throws Exception {
        Barcode_Scanner activity = scanner("2");
        kirimFrame(activity, "INV-001");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hasil Scanner Barcode Rumah Sakit Contoh :\n\nINV-001", shadowOf(dialog).getMessage().toString());
        kirimFrame(activity, "INV-002");
        // A frame arriving while the result dialog is open produces no new dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // The neutral button resumes scanning, so the next frame opens a fresh dialog.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        kirimFrame(activity, "INV-002");
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("INV-002"));
    }

    @Test
    public void teksKosongMenampilkanPeringatan() {
        Barcode_Scanner activity = scanner("2");
        // Calls handleResult directly because an empty text cannot be drawn as a QR frame.
        activity.handleResult(new Result("", null, null, BarcodeFormat.QR_CODE));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("Pastikan Barcode Yang Anda Scan Sudah Terdaftar Didalam Sistem"));
    }

    @Test
    public void tampilkanInformasiMenurutLevel() throws Exception {
        Intent admin = tampilkanInformasi(scanner("1"), "INV-001");
        assertEquals(Informasi_Barcode.class.getName(), admin.getComponent().getClassName());
        assertEquals("INV-001", admin.getStringExtra("id_barcode"));
        assertEquals("1", admin.getStringExtra("level"));
        Intent user = tampilkanInformasi(scanner("2"), "INV-001");
        assertEquals(Informasi_Barcode_Users.class.getName(), user.getComponent().getClassName());
        assertEquals("2", user.getStringExtra("level"));
        Barcode_Scanner lain = scanner("3");
        // Drains the login redirect started at create, so the null below reflects only the scan
        // path.
        shadowOf(lain).getNextStartedActivity();
        assertNull(tampilkanInformasi(lain, "INV-001"));
        assertEquals("Anda Tidak Memiliki Hak Akses Untuk Membaca Data Barcode APlikasi QR-CODE", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void kembaliDuaKaliKeluar() {
        Barcode_Scanner activity = scanner("2");
        activity.onBackPressed();
        // After 2100 ms the first press has expired, so the second press counts as a new first
        // press and only the third, right after it, finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keluarMenghapusSession() {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds a session so the test can prove that logout clears both the flag and the level.
        app.getSharedPreferences("my_shared_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("session_status_level1", true).putString("level", "2").commit();
        Barcode_Scanner activity = scanner("2");
        activity.kembali_activity(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getSharedPreferences("my_shared_preferences", Context.MODE_PRIVATE).getBoolean("session_status_level1", true));
        assertNull(app.getSharedPreferences("my_shared_preferences", Context.MODE_PRIVATE).getString("level", null));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
