/*
 * Opens Informasi_Barcode_Users through the helper in Informasi_Barcode_UsersTest with "INV-001"
 * and "2". It then expects the latest toast to be the failed-check message about a stable network
 * connection.
 */
package id.co.velrovex.qr_barcodeipde;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs in its own surefire execution, with koneksi.ip at a port where no server listens. */
@RunWith(RobolectricTestRunner.class)
public class TanpaServerTest {

    @Test
    public void koneksiGagalMenampilkanToast() throws Exception {
        // This must run before buka, so that the package manager already reports a camera when the
        // activity starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Informasi_Barcode_UsersTest.buka(Informasi_Barcode_Users.class, "INV-001", "2");
        // This reads only the most recent toast, so a later toast would make the check fail.
        assertEquals("Cek Data Gagal\nPastikan Koneksi Jaringan Stabil dan Terkoneksi Ke Alat Yang Bersangkutan",
                ShadowToast.getTextOfLatestToast());
    }
}
