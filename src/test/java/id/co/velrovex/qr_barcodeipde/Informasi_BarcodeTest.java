/*
 * Robolectric tests of the administrator screen against a server whose photo folder is FOTO on
 * disk. Before each test the camera feature is reported present and MediaStoreHp is registered
 * under the media store authority; afterwards the photos the tests create are deleted. ambilFoto
 * presses the camera button and answers as the camera app, and muatUlang confirms the result
 * dialog and builds the restarted screen. The tests cover opening from the scanner, cancelling and
 * taking a photo, uploading it, and deleting a photo twice.
 */
package id.co.velrovex.qr_barcodeipde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Informasi_BarcodeTest {
    /**
     * Relative path to the server's photo folder; Kosong.jpg there serves as the test photo, and
     * uploads and deletes are checked by the presence of files in it.
     */
    private static final Path FOTO = Paths.get("stubs/server/2018/scanner/web-base/foto_barang");

    /** The phone's media store, which Android asks for the Uri of a file:// camera output (target SDK 22). */
    public static class MediaStoreHp extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle hasil = new Bundle();
            // Answers any call by wrapping the arg path as a file Uri under EXTRA_STREAM; the
            // other overrides return null, 0 or true.
            hasil.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return hasil;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] kolom, String syarat, String[] isi, String urut) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues nilai) { return null; }
        @Override public int delete(Uri uri, String syarat, String[] isi) { return 0; }
        @Override public int update(Uri uri, ContentValues nilai, String syarat, String[] isi) { return 0; }
    }

    @Before
    public void kameraAda() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Registered under MediaStore.AUTHORITY, so the platform's media store calls during
        // capture reach MediaStoreHp.
        Robolectric.setupContentProvider(MediaStoreHp.class, MediaStore.AUTHORITY);
    }

    @After
    public void hapusFotoServer() throws Exception {
        // deleteIfExists lets tests that never created these files pass cleanup.
        Files.deleteIfExists(FOTO.resolve("INV-002.jpg"));
        Files.deleteIfExists(FOTO.resolve("INV-003.jpg"));
    }

    /** Presses the camera button and answers as the camera app would. */
    private static Intent ambilFoto(Informasi_Barcode activity, int hasil) throws Exception {
        // The click goes through the listener set in Informasi_Barcode.onCreate, which must start
        // an ACTION_IMAGE_CAPTURE request.
        activity.ambilgmbr.performClick();
        Intent kamera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, kamera.getAction());
        // Only a successful capture writes a file, copying the placeholder photo to the
        // EXTRA_OUTPUT path the activity chose.
        if (hasil == Activity.RESULT_OK) {
            Uri keluaran = kamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.copy(FOTO.resolve("Kosong.jpg"), Paths.get(keluaran.getPath()), StandardCopyOption.REPLACE_EXISTING);
        }
        // The result carries null data, so the activity has to use the output path it supplied.
        shadowOf(activity).receiveResult(kamera, hasil, null);
        return kamera;
    }

    /** Presses the result dialog's Ok, which reloads the record. */
    private static Informasi_Barcode muatUlang(Activity activity, AlertDialog dialog) throws Exception {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ulang = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getIntent(), ulang);
        // Robolectric does not launch the restarted intent itself, so a new activity is built from
        // it.
        Informasi_Barcode baru = Robolectric.buildActivity(Informasi_Barcode.class, ulang).setup().get();
        Tunggu.prosesSelesai();
        return baru;
    }

    @Test
    public void adminMembukaDataDariScanner() throws Exception {
        Intent intent = Barcode_ScannerTest.tampilkanInformasi(Barcode_ScannerTest.scanner("1"), "INV-001");
        Informasi_Barcode activity = Robolectric.buildActivity(Informasi_Barcode.class, intent).setup().get();
        Tunggu.prosesSelesai();
        assertEquals("INV-001", activity.id_barcode.getText().toString());
        assertEquals("Kursi Kantor", activity.jenis.getText().toString());
    }

    @Test
    public void ambilFotoDanBatal() throws Exception {
        Informasi_Barcode activity = Informasi_Barcode_UsersTest.buka(Informasi_Barcode.class, "INV-002", "1");
        ambilFoto(activity, Activity.RESULT_CANCELED);
        assertEquals("Batal Pengambilan Gambar", ShadowToast.getTextOfLatestToast());
        // A cancelled capture leaves the save button hidden.
        assertEquals(View.GONE, activity.simpangmbr.getVisibility());

        Intent kamera = ambilFoto(activity, Activity.RESULT_OK);
        Uri keluaran = kamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The path shown in isiurl is the file that Upload_Gambar later reads.
        assertEquals(keluaran.getPath(), activity.isiurl.getText().toString());
        assertEquals(View.VISIBLE, activity.simpangmbr.getVisibility());
        assertEquals(View.VISIBLE, activity.gmbrnya.getVisibility());
    }

    @Test
    public void simpanFotoMengupload() throws Exception {
        Informasi_Barcode activity = Informasi_Barcode_UsersTest.buka(Informasi_Barcode.class, "INV-002", "1");
        ambilFoto(activity, Activity.RESULT_OK);
        activity.simpangmbr.performClick();
        // The camera button is disabled while the upload is running.
        assertFalse(activity.ambilgmbr.isEnabled());
        // Waits until the loading ProgressDialog has been replaced by the result dialog.
        Tunggu.sampai(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upload Gambar Berhasil", shadowOf(dialog).getMessage().toString());
        // Ends at 100 because the last chunk brings the sent count up to the file size.
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals("100%", activity.txt_presentasi.getText().toString());
        // The server stores the upload under the barcode id.
        assertTrue(Files.exists(FOTO.resolve("INV-002.jpg")));

        Informasi_Barcode baru = muatUlang(activity, dialog);
        assertEquals("INV-002.jpg", baru.nama_img);
        assertEquals(View.VISIBLE, baru.hapus_gambar.getVisibility());
    }

    @Test
    public void hapusFoto() throws Exception {
        // Copy fails if INV-003.jpg already exists; the @After cleanup removes it between tests.
        Files.copy(FOTO.resolve("Kosong.jpg"), FOTO.resolve("INV-003.jpg"));
        Informasi_Barcode activity = Informasi_Barcode_UsersTest.buka(Informasi_Barcode.class, "INV-003", "1");
        activity.hapus_gambar.performClick();
        Tunggu.prosesSelesai();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Gambar Berhasil Dihapus", shadowOf(dialog).getMessage().toString());
        assertFalse(Files.exists(FOTO.resolve("INV-003.jpg")));

        Informasi_Barcode baru = muatUlang(activity, dialog);
        // Once the photo is deleted, the record falls back to Kosong.jpg and the delete button is
        // hidden.
        assertEquals("Kosong.jpg", baru.nama_img);
        assertEquals(View.GONE, baru.hapus_gambar.getVisibility());

        // Calls the handler directly because the button is hidden; the server then reports the
        // image as not found.
        baru.hapus_gmbrOnclick(null);
        Tunggu.prosesSelesai();
        assertEquals("Gambar Tidak Ditemukan", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
