/*
 * Robolectric tests for LoginActivity against the server: correct credentials store the session
 * and open the scanner with level "1", a wrong password shows the server's message and stores
 * nothing, and a stored session skips the form. login fills both fields, clicks the button and
 * calls Tunggu.prosesSelesai before returning.
 */
package id.co.velrovex.qr_barcodeipde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private SharedPreferences session() {
        // Same file name as LoginActivity.my_shared_preferences, so the tests see exactly what the
        // activity stores.
        return RuntimeEnvironment.getApplication().getSharedPreferences("my_shared_preferences", Context.MODE_PRIVATE);
    }

    private LoginActivity login(String username, String password) throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.txt_username.setText(username);
        activity.txt_password.setText(password);
        activity.btn_login.performClick();
        Tunggu.prosesSelesai();
        return activity;
    }

    @Test
    public void loginBenarMenyimpanSessionDanMembukaScanner() throws Exception {
        LoginActivity activity = login("admin", "admin123");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Barcode_Scanner.class.getName(), intent.getComponent().getClassName());
        assertEquals("admin", intent.getStringExtra("username"));
        // The server gives this admin account level "1", which the scanner treats as
        // administrator.
        assertEquals("1", intent.getStringExtra("level"));
        assertTrue(session().getBoolean("session_status_level1", false));
        assertEquals("1", session().getString("level", null));
    }

    @Test
    public void passwordSalahMenampilkanPesanServer() throws Exception {
        LoginActivity activity = login("admin", "salah");
        assertEquals("Username atau Password Salah", ShadowToast.getTextOfLatestToast());
        // Null means no screen was started after the failed login.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(session().getBoolean("session_status_level1", false));
    }

    @Test
    public void sessionTersimpanLangsungKeScanner() {
        // Stored before the activity is created, so onCreate finds the flag and skips the form.
        session().edit().putBoolean("session_status_level1", true).putString("username", "staf")
                .putString("level", "2").commit();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Barcode_Scanner.class.getName(), intent.getComponent().getClassName());
        assertEquals("staf", intent.getStringExtra("username"));
        assertEquals("2", intent.getStringExtra("level"));
        // buka_scanner finishes the login screen as it opens the scanner.
        assertTrue(activity.isFinishing());
    }
}
