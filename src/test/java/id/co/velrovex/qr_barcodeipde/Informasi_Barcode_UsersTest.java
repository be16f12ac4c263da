/*
 * Robolectric tests for the user-level record screen: loaded fields and image, the server's
 * message for an unregistered barcode, the no-access toast on delete, refresh, back to the
 * scanner, and logout clearing the session. buka opens any subclass with the id_barcode and level
 * extras the scanner sends, then calls Tunggu.prosesSelesai before returning;
 * Informasi_BarcodeTest reuses it for the administrator screen.
 */
package id.co.velrovex.qr_barcodeipde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Informasi_Barcode_UsersTest {

    @Before
    public void kameraAda() {
        // Reports a camera on the device so the screen sets itself up as it would on a phone with
        // one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /** Opens the record screen as the scanner does and waits for the server's answer. */
    static <T extends Informasi_Barcode_Users> T buka(Class<T> layar, String idBarcode, String level) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), layar)
                .putExtra("id_barcode", idBarcode).putExtra("level", level);
        T activity = Robolectric.buildActivity(layar, intent).setup().get();
        Tunggu.prosesSelesai();
        return activity;
    }

    @Test
    public void dataBarangTampilDenganGambarKosong() throws Exception {
        Informasi_Barcode_Users activity = buka(Informasi_Barcode_Users.class, "INV-001", "2");
        assertEquals("Kursi Kantor", activity.jenis.getText().toString());
        assertEquals("Ruang Rapat", activity.pemilik.getText().toString());
        assertEquals("2016", activity.tahunnya.getText().toString());
        // The loading indicator is hidden once the record has loaded.
        assertEquals(View.GONE, activity.gmbr_loading.getVisibility());
        // the placeholder shows until Glide has the photo from the server
        Tunggu.sampai(() -> shadowOf(activity.gmbrnya.getDrawable()).getCreatedFromResId() != R.drawable.noavailablebaru);
        // The delete button stays hidden on the user screen for this record.
        assertEquals(View.GONE, activity.hapus_gambar.getVisibility());
    }

    @Test
    public void barcodeTidakTerdaftarMenampilkanPesanServer() throws Exception {
        buka(Informasi_Barcode_Users.class, "INV-999", "2");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Data Barcode Belum Terdaftar Didalam Sistem", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void tombolUserPadaLayarUser() throws Exception {
        Informasi_Barcode_Users activity = buka(Informasi_Barcode_Users.class, "INV-001", "2");
        // On the user screen delete only shows a toast; no request is sent.
        activity.hapus_gmbrOnclick(activity.hapus_gambar);
        assertEquals("Maaf Anda Tidak Memiliki Hak Akses Untuk Menghapus Gambar  !!!", ShadowToast.getTextOfLatestToast());

        // refresh finishes the screen and restarts it with the same intent.
        activity.refresh(null);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getIntent(), shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        // Back goes to the scanner and carries the level along.
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(Barcode_Scanner.class.getName(), scanner.getComponent().getClassName());
        assertEquals("2", scanner.getStringExtra("level"));
    }

    @Test
    public void keluarMenghapusSession() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("my_shared_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("session_status_level1", true).putString("username", "staf").commit();
        Informasi_Barcode_Users activity = buka(Informasi_Barcode_Users.class, "INV-001", "2");
        activity.kembali_activity(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getSharedPreferences("my_shared_preferences", Context.MODE_PRIVATE).getBoolean("session_status_level1", true));
        // contains is false only if the key was removed, not merely overwritten.
        assertFalse(app.getSharedPreferences("my_shared_preferences", Context.MODE_PRIVATE).contains("username"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
