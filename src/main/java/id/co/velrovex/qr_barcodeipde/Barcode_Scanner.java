/*
 * Runs a camera barcode scanner for a logged-in user whose access level arrives as an Intent
 * extra. onCreate checks connectivity, greets or rejects the user by level, and installs a
 * ZXingScannerView, whose camera onResume starts and onPause stops. Each decoded code goes to
 * handleResult, which stores the text and shows a dialog: an empty result offers only a rescan,
 * otherwise the user can rescan or open a detail screen chosen by level. The level is kept in a
 * TextView and read back from it when that choice is made, and logout clears the stored session
 * before returning to the login screen.
 */
package id.co.velrovex.qr_barcodeipde;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class Barcode_Scanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    /**
     * Created in onCreate and kept for the activity's whole life; its camera runs only between
     * onResume and onPause.
     */
    private ZXingScannerView mScannerView;
    /**
     * pesan holds the dialog text with a fixed heading and pesan_kosong the raw decoded text; both
     * are overwritten on every scan and read by tampilkan_hasil and the dialog buttons.
     */
    public String pesan,pesan_kosong;
    private String username, cek_level;
    private static final String TAG_SUKSES = "berhasil";
    private static final String TAG_PESAN = "pesan";
    private static final String TAG_USERNAME = "username";
    private static final String TAG_LEVEL = "level";
    /**
     * Found in the activity_barcode layout, which the scanner then replaces on screen, so this
     * view is no longer shown but still holds the level text that show_warning reads.
     */
    private TextView level;

    SharedPreferences sharedpreferences;
    ConnectivityManager conMgr;


    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // The layout must be set first so findViewById can find the level view;
        // setContentView(mScannerView) below replaces it with the scanner.
        setContentView(R.layout.activity_barcode);

        conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // The toast is only a warning; startup goes on without a connection.
        if (conMgr.getActiveNetworkInfo() == null
                || !conMgr.getActiveNetworkInfo().isAvailable()
                || !conMgr.getActiveNetworkInfo().isConnected()) {
            Toast.makeText(getApplicationContext(), "Tidak Ada Koneksi Internet", Toast.LENGTH_LONG).show();
        }
        level = findViewById(R.id.level);

        mScannerView = new ZXingScannerView(this);
        mScannerView.setAutoFocus(true);
        // The same private preferences file whose session keys infodialogback clears.
        sharedpreferences = getSharedPreferences("my_shared_preferences", Context.MODE_PRIVATE);
        username = getIntent().getStringExtra(TAG_USERNAME);
        cek_level = getIntent().getStringExtra(TAG_LEVEL);
        level.setText(cek_level);
        // These are substring tests in this order, so a level such as "12" takes the administrator
        // branch before the user branch.
        if (cek_level.contains("1")) {
            Toast.makeText(getApplicationContext(), "Selamat Datang Administrator Di Aplikasi QR-CODE RSC", Toast.LENGTH_LONG).show();
        }
        else if (cek_level.contains("2")) {
            Toast.makeText(getApplicationContext(), "Selamat Datang Di Aplikasi QR-CODE", Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(getApplicationContext(), "Anda Tidak Punyak Hak Akses Untuk Menggunakan Aplikasi QR-CODE RSC", Toast.LENGTH_LONG).show();
            // Any other level goes back to the login screen; this activity is finished first so
            // the back button does not return to it.
            Intent intent = new Intent(Barcode_Scanner.this, LoginActivity.class);
            finish();
            startActivity(intent);
        }
        setContentView(mScannerView);
    }
    //Double TAB untuk Tombol Kembali
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Takes a View argument as a click handler does, and only opens the logout confirmation.
     */
    public void kembali_activity(View view){
        infodialogback();
    }

    private void infodialogback(){
        final AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("Informasi");
        ad.setIcon(R.drawable.ic_lock_outline);
        ad.setMessage("Anda Ingin Keluar Dari Aplikasi QR-CODE ?");
        ad.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Putting null for a string removes that key, so username and level are cleared
                // along with the session flag; commit writes them synchronously before the login
                // screen opens.
                editor.putBoolean("session_status_level1", false);
                editor.putString("username",  null);
                editor.putString("level",  null);
                editor.commit();
                Intent intent = new Intent(Barcode_Scanner.this, LoginActivity.class);
                finish();
                startActivity(intent);
            }
        });
        ad.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts so that the first decoded frame reaches
        // handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the activity is not in front; onResume starts it again.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
            Log.v("TAG", rawResult.getText());
            Log.v("TAG", rawResult.getBarcodeFormat().toString());
            // After a result the scanner pauses its preview, and decoding resumes only when an
            // Ulangi button calls resumeCameraPreview.
            pesan="Hasil Scanner Barcode Rumah Sakit Contoh :\n\n" +rawResult.getText();
            pesan_kosong=rawResult.getText();
            tampilkan_hasil();
    }

    public void tampilkan_hasil(){
        // The check uses the raw text, not pesan, because pesan always carries its heading and so
        // is never empty.
        if(pesan_kosong.isEmpty()){
            final String pesannya="Hasil Scanner Barcode Rumah Sakit Contoh :"+"\n\n" +"Pastikan Barcode Yang Anda Scan Sudah Terdaftar Didalam Sistem";
            show_warning_kosong(pesannya);
           }
        else
            {
            show_warning(pesan);
            }

    }

    private void show_warning_kosong(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Not cancelable, so this dialog closes only through Ulangi, which also restarts decoding.
        builder.setMessage(message)
                .setTitle("Informasi")
                .setCancelable(false)
                .setIcon(R.drawable.ic_warning)
                .setNeutralButton("Ulangi",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                mScannerView.resumeCameraPreview(Barcode_Scanner.this);
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    private void show_warning(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
                .setTitle("Informasi")
                .setCancelable(false)
                .setIcon(R.drawable.ic_information)

                .setPositiveButton("Tampilkan Informasi Data",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The level is read from the TextView filled in onCreate and
                                // tested in the same substring order: "1" opens the administrator
                                // detail screen, "2" the user one.
                                final String ambil_level = level.getText().toString();
                                if(ambil_level.contains("1")){
                                    dialog.dismiss();
                                    Intent intent = new Intent(Barcode_Scanner.this, Informasi_Barcode.class);
                                    // The raw decoded text is passed as the record key, and the
                                    // scanner finishes so that back from the detail screen does
                                    // not return to it.
                                    intent.putExtra("id_barcode",pesan_kosong);
                                    intent.putExtra(TAG_LEVEL, ambil_level);
                                    finish();
                                    startActivity(intent);
                                }
                                else if(ambil_level.contains("2")){
                                    dialog.dismiss();
                                    Intent intent = new Intent(Barcode_Scanner.this, Informasi_Barcode_Users.class);
                                    intent.putExtra("id_barcode",pesan_kosong);
                                    intent.putExtra(TAG_LEVEL, ambil_level);
                                    finish();
                                    startActivity(intent);
                                }
                                else{
                                    // For any other level no screen opens and only a short toast
                                    // appears.
                                    Toast.makeText(getApplicationContext(), "Anda Tidak Memiliki Hak Akses Untuk Membaca Data Barcode APlikasi QR-CODE", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })

                .setNeutralButton("Ulangi",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                mScannerView.resumeCameraPreview(Barcode_Scanner.this);
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // A second press within the 2000 ms window exits through the default back handling; the
        // first press only sets the flag.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Klik Tombol Kembali Dua Kali (2x) Untuk Keluar Dari Aplikasi QR-Barcode RSC", Toast.LENGTH_SHORT).show();
            // Created on the main thread, this Handler runs the reset there after 2000 ms, so
            // presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms only show the
            // toast twice.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }                
            }, 2000);
        }
    }
}
