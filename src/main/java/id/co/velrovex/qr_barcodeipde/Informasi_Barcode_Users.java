/*
 * Shows the stored details of one scanned barcode item and manages a camera capture for its photo.
 * onCreate reads the barcode id and login level from the launching intent and checks connectivity
 * and camera support. It then starts Cek_Data_Barcode only for levels containing "1" or "2". That
 * task POSTs the id in the background and writes the reply into the activity's string fields. Its
 * onPostExecute reads those same fields on the UI thread to choose between a warning dialog and
 * TampilkanData. For camera capture, aktifkankamera stores the target file in fileUri, which
 * survives recreation through the saved-state bundle, and onActivityResult later reads the photo
 * back from that file.
 */
package id.co.velrovex.qr_barcodeipde;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Informasi_Barcode_Users extends AppCompatActivity {
    public Button ambilgmbr, simpangmbr;
    private static final String TAG = "Informasi_Barcode";
    private RelativeLayout rel_loading;
    ProgressBar progressBar;
    public TextView id_barcode, jenis, pemilik, tahunnya, levelnya;
    public ImageView gmbrnya, hapus_gambar, gmbr_loading;
    /**
     * Key of the human-readable message in the server's JSON reply; doInBackground returns its
     * value, and that value may be shown in a dialog.
     */
    static final String TAG_PESAN2 = "message";
    private static final String TAG_SUKSES2 ="success";
    /**
     * Keys of the JSON reply. TAG_USERNAME and TAG_LEVEL are also used as intent extra names and
     * as entries in the shared-preference file.
     */
    public static final String TAG_IMAGE = "nama_img";
    public static final String TAG_DETIMAGE = "det_gmbr";
    public static final String TAG_NAMA = "nm_jenis_barang";
    public static final String TAG_PEMILIK = "des_pemilik";
    public static final String TAG_LEVEL = "level";
    public static final String TAG_USERNAME = "username";
    public static final String TAG_TAHUN_BUAT = "tahun";
    public static final String TAG_ID_REG = "idreg";
    /**
     * Name of the preference file holding the login session; the logout dialog clears entries in
     * it.
     */
    public static final String my_shared_preferences = "my_shared_preferences";
    public TextView isiurl,txt_presentasi;
    public TextView txt_upload;
    /**
     * det_gmbr stays null unless the server reply had success == 1, and onPostExecute uses that
     * null to tell a failed lookup from a found item.
     */
    public String det_gmbr,id_reg;
    public String username;
    public String cek_level,ambil_level_login;
    public String nm_jenis_barang,des_pemilik,nama_img,tahun;
    SharedPreferences sharedpreferences;
    /**
     * Request code passed with the camera intent; onActivityResult only reacts to this value.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * The only type getOutputMediaFile builds a file for; any other value yields null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * Set before the camera app is launched and restored in onRestoreInstanceState, because this
     * activity may be recreated while the camera app runs.
     */
    private Uri fileUri; // file url to store image
    JSONParser classJsonParser = new JSONParser();
    private ProgressDialog progressBarNya;
    public AnimationDrawable frameAnimation;
    public String transferan_idcode;
    ConnectivityManager conMgr;
    long totalSize = 0;
    private String ambil_lokasi_path = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informasi_barcode);
        //Cek Koneksi
        conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline only produces a toast; the rest of onCreate still runs and the lookup request is
        // still started.
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
        }else{
            Toast.makeText(getApplicationContext(), "Tidak Ada Koneksi Internet", Toast.LENGTH_LONG).show();
        }

        id_barcode=findViewById(R.id.id_barcode);
        jenis=findViewById(R.id.nama_barang);
        pemilik=findViewById(R.id.pemilik);
        tahunnya=findViewById(R.id.tahunnya);
        levelnya=findViewById(R.id.levelnya);
        isiurl=findViewById(R.id.isiurl);

        ambilgmbr=findViewById(R.id.ambilgmbr);
        simpangmbr=findViewById(R.id.simpangmbr);
        gmbrnya=findViewById(R.id.gmbrnya);
        hapus_gambar=findViewById(R.id.hapus_gambar);
        gmbr_loading =findViewById(R.id.gmbr_loading);
        txt_presentasi=findViewById(R.id.nomor_loading);
        progressBar=findViewById(R.id.loadingnya);
        rel_loading=findViewById(R.id.tampilan_progress);

        // The id is shown in id_barcode, and doInBackground reads it back from that view, so this
        // must be set before the task starts.
        transferan_idcode=getIntent().getStringExtra("id_barcode");
        ambil_level_login=getIntent().getStringExtra("level");
        id_barcode.setText(transferan_idcode);
        levelnya.setText(ambil_level_login);

        //Session Username dan Level Akses
        sharedpreferences = getSharedPreferences(my_shared_preferences, Context.MODE_PRIVATE);
        // The session comes from intent extras, not from the preference file; onBackPressed hands
        // the same values back to the scanner screen.
        username = getIntent().getStringExtra(TAG_USERNAME);
        cek_level = getIntent().getStringExtra(TAG_LEVEL);

        //Cek Status Akses Kamera
        if (!isDeviceSupportCamera()) {
            // finish() followed by return stops here, so neither the level check nor the lookup
            // runs on a device without a camera.
            Toast.makeText(getApplicationContext(),
                    "Maaf, Perangkat Smartphone Anda Tidak Mendukung",
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        ///Pengecekan Level Akses Login
        if (cek_level.contains("1"))
        {
            // contains() is a substring test, so a level such as "12" takes this first branch; a
            // missing "level" extra leaves cek_level null and the call throws
            // NullPointerException.
            Toast.makeText(getApplicationContext(), "Selamat Datang Administrator Di Aplikasi QR-CODE RSXY", Toast.LENGTH_LONG).show();
            new Cek_Data_Barcode().execute();
        }
        else if (cek_level.contains("2"))
        {
            Toast.makeText(getApplicationContext(), "Selamat Datang Di Aplikasi QR-CODE", Toast.LENGTH_LONG).show();
            new Cek_Data_Barcode().execute();
        }
        else
        {
            // Any level containing neither "1" nor "2" is sent back to LoginActivity without
            // contacting the server.
            Toast.makeText(getApplicationContext(), "Anda Tidak Punyak Hak Akses Untuk Menggunakan Aplikasi QR-CODE RSXY", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this,LoginActivity.class);
            finish();
            startActivity(intent);
        }
        // Hidden until TampilkanData or a finished capture decides whether a photo exists.
        hapus_gambar.setVisibility(View.GONE);
    }

    /**
     * Only shows the refusal toast; nothing is deleted.
     */
    public void hapus_gmbrOnclick(View v)
    {
        Toast.makeText(getApplicationContext(), "Maaf Anda Tidak Memiliki Hak Akses Untuk Menghapus Gambar  !!!", Toast.LENGTH_LONG).show();
    }

    /**
     * Pressing Ok finishes and relaunches with getIntent(), so the same id and level extras are
     * reused and the lookup runs again.
     */
    void info_sukses(String pesannya) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Informasi_Barcode_Users.this);

        alertDialogBuilder.setMessage(pesannya)
                .setTitle("Informasi")
                .setCancelable(false)
                .setIcon(R.drawable.ic_check_circle)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                        startActivity(getIntent());
                    }
                });
        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Warning dialog that only dismisses itself; the activity stays as it is.
     */
    private void informasi_jsonobject(String pesannya) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Informasi_Barcode_Users.this);

        alertDialogBuilder.setMessage(pesannya)
                .setTitle("Informasi")
                .setCancelable(false)
                .setIcon(R.drawable.ic_warning)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Pressing Ok hides the upload overlay, re-enables both buttons, then restarts the activity
     * with its original intent.
     */
    void informasi_progressbar(String pesannya){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Informasi_Barcode_Users.this);

        alertDialogBuilder.setMessage(pesannya)
                .setTitle("Informasi")
                .setCancelable(false)
                .setIcon(R.drawable.ic_info_outline)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sembunyikan_loadingupload();
                        dialog.dismiss();
                        finish();
                        startActivity(getIntent());
                    }
                });
        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case CAMERA_CAPTURE_IMAGE_REQUEST_CODE:
                if(resultCode== RESULT_OK){
                    menampilkan_gambar();
                    // The photo file path is put in isiurl, and the emptiness of that text decides
                    // whether the save button, image and delete icon are shown.
                    isiurl.setText(fileUri.getPath());
                    if (isiurl.getText().toString().isEmpty()){
                        simpangmbr.setVisibility(View.GONE);
                        gmbrnya.setVisibility(View.GONE);
                        hapus_gambar.setVisibility(View.GONE);
                    }else {
                        simpangmbr.setVisibility(View.VISIBLE);
                        gmbrnya.setVisibility(View.VISIBLE);
                        hapus_gambar.setVisibility(View.VISIBLE);
                    }
                }else if(resultCode==RESULT_CANCELED){
                    // On cancel, isiurl still holds any earlier capture's path, so a previously
                    // taken photo stays visible with its save button.
                    Toast.makeText(getApplicationContext(), "Batal Pengambilan Gambar", Toast.LENGTH_SHORT).show();
                    if (isiurl.getText().toString().isEmpty()){
                        simpangmbr.setVisibility(View.GONE);
                        gmbrnya.setVisibility(View.GONE);
                        hapus_gambar.setVisibility(View.GONE);
                    }else {
                        simpangmbr.setVisibility(View.VISIBLE);
                        gmbrnya.setVisibility(View.VISIBLE);
                        hapus_gambar.setVisibility(View.VISIBLE);
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "Proses Pengambilan Gambar Gagal", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void menampilkan_gambar() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at 1/8 of each side, e.g. a 4000x3000 capture becomes a 500x375 bitmap (1/64
            // of the pixels), keeping the preview small in memory.
            options.inSampleSize = 8;
            final Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
            gmbrnya.setImageBitmap(bitmap);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Aktifkan Kamera Handphone Untuk Foto
     * */
    void aktifkankamera() {
        // create Intent to capture image
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // start the image capture Intent
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        // With EXTRA_OUTPUT the camera app writes the full image to this file, which is why
        // onActivityResult reads the picture from fileUri rather than from the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    public Uri getOutputMediaFileUri(int type) {
        // If getOutputMediaFile returns null, Uri.fromFile throws NullPointerException.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Untuk Menyimpan Lokasi File Gambar
     * */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onRestoreInstanceState.
        outState.putParcelable("file_uri", fileUri);
    }

    /**
     * Restore Lokasi File Gambar Using onRestoreInstanceState
     * */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable("file_uri");
    }

    /**
     * Mengecek Status Kamera Handphone
     * */
    private boolean isDeviceSupportCamera() {
        // FEATURE_CAMERA reports a camera facing away from the screen.
        return getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }

    /**
     * Membuat file gambar
     */
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Koneksi.IMAGE_DIRECTORY_NAME);
        // Buat folder direktori jika belum tersedia
        if (!mediaStorageDir.exists()) {
            // If the folder can't be created, null is returned.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "Gagal Membuat Folder Baru"
                        + Koneksi.IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Buat Nama Media File
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            // Because IMAGE_DIRECTORY_NAME starts with "..", the folder resolves beside Pictures,
            // not inside it. Names follow Barang_yyyyMMdd_HHmmss.jpg, so two captures within the
            // same second map to the same file.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "Barang_" + timeStamp + ".jpg");
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * Called on the UI thread from onPostExecute. nama_img is assigned before det_gmbr in
     * doInBackground, so any non-null det_gmbr that leads here implies nama_img is set.
     */
    public void TampilkanData(){
        jenis.setText(nm_jenis_barang);
        pemilik.setText(des_pemilik);
        tahunnya.setText(tahun);
        gmbrnya.setVisibility(View.VISIBLE);
        // A name containing "Kosong.jpg" means the item has no photo: the delete icon and loading
        // animation stay hidden and Glide shows the noavailablebaru placeholder.
        if (nama_img.contains("Kosong.jpg")){
            hapus_gambar.setVisibility(View.GONE);
            gmbr_loading.setVisibility(View.GONE);
            Glide.with(getApplicationContext())
                    .load(Koneksi.URL_GAMBAR+nama_img)
                    .crossFade()
                    .placeholder(R.drawable.noavailablebaru)
                    .into(gmbrnya);
        }else {
            // For a real photo, the frame animation is started on gmbr_loading and shown while
            // Glide fetches URL_GAMBAR plus the file name.
            gmbr_loading.setBackgroundResource(R.drawable.animasi_loading);
            frameAnimation = (AnimationDrawable)
                    gmbr_loading.getBackground();
            hapus_gambar.setVisibility(View.VISIBLE);
            gmbr_loading.setVisibility(View.VISIBLE);
            frameAnimation.start();
            Glide.with(getApplicationContext())
                    .load(Koneksi.URL_GAMBAR+nama_img)
                    .crossFade()
                    .into(gmbrnya);
        }
    }
    /**
     * Shows the progress overlay and disables both buttons so no second capture or save starts;
     * sembunyikan_loadingupload reverses all three changes.
     */
    public void menampilkan_loadingupload(){
        rel_loading.setVisibility(View.VISIBLE);
        simpangmbr.setEnabled(false);
        ambilgmbr.setEnabled(false);
    }
    public void sembunyikan_loadingupload(){
        rel_loading.setVisibility(View.GONE);
        simpangmbr.setEnabled(true);
        ambilgmbr.setEnabled(true);
    }

    /**
     * Restarts with the same intent, so the lookup for the same barcode id repeats.
     */
    public void refresh (View v){
        finish();
        startActivity(getIntent());
    }

    /**
     * Returns to the scanner with the username and level extras so it keeps the session; finish()
     * removes this screen from the back stack.
     */
    public void onBackPressed() {
       Intent intent = new Intent(this, Barcode_Scanner.class);
        intent.putExtra(TAG_USERNAME, username);
        intent.putExtra(TAG_LEVEL, cek_level);
        finish();
        startActivity(intent);
    }

    public void kembali_activity (View v) {
      infodialogback();
    }

    private void infodialogback(){
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("Informasi");
        ad.setIcon(R.drawable.ic_lock_outline);
        ad.setMessage("Anda Ingin Keluar Dari Aplikasi QR-CODE ?");
        ad.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                // Logout clears the session flag, username and level. commit() writes
                // synchronously, so the cleared values are stored before LoginActivity starts.
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("session_status_level1", false);
                editor.putString(TAG_USERNAME, null);
                editor.putString(TAG_LEVEL, null);
                editor.commit();
                Intent intent = new Intent(Informasi_Barcode_Users.this,LoginActivity.class);
                finish();
                startActivity(intent);
            }
        });
        ad.setNegativeButton("Tidak",new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.show();
    }

    /**
     * A non-static inner task, so it holds this activity and can write its fields and views
     * directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class Cek_Data_Barcode extends AsyncTask <String, String, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //New ProgressDialog instance is created
            progressBarNya= new ProgressDialog(Informasi_Barcode_Users.this);
            progressBarNya.setMessage("Sedang Cek Data Sistem");
            progressBarNya.setIndeterminate(false);
            progressBarNya.setCancelable(false);
            progressBarNya.show();
        }

        protected String doInBackground(String... args) {
            String pesannya, cek_id_code;
            cek_id_code = id_barcode.getText().toString();
            try {
                // Parameters
                List<NameValuePair> dataBarcode = new ArrayList<>();
                dataBarcode.add(new BasicNameValuePair(TAG_ID_REG, cek_id_code));
                Log.d("Start", "Go");
                // getting JSON Object
                JSONObject jsonObjectNya = classJsonParser.makeHttpRequest(Koneksi.URL_CEK_BARCODE, "POST", dataBarcode);
                // check log cat for response
                Log.d("Info Data Barcode :", jsonObjectNya.toString());
                // Checking for SUCCESS TAG
                int sukses = jsonObjectNya.getInt(TAG_SUKSES2);
                // Only this branch fills the item fields; the failure branch leaves det_gmbr null,
                // so onPostExecute shows the server message as a warning.
                if (sukses == 1) {// Successfully Scan Data
                    id_reg=jsonObjectNya.getString(TAG_ID_REG);
                    nm_jenis_barang =jsonObjectNya.getString(TAG_NAMA);
                    des_pemilik=jsonObjectNya.getString(TAG_PEMILIK);
                    nama_img=jsonObjectNya.getString(TAG_IMAGE);
                    det_gmbr =jsonObjectNya.getString(TAG_DETIMAGE);
                    tahun=jsonObjectNya.getString(TAG_TAHUN_BUAT);
                    pesannya=jsonObjectNya.getString(TAG_PESAN2);
                }else{ // Data Barcode Tidak Ditemukan
                    Log.d("Info Data Barcode :", jsonObjectNya.getString(TAG_PESAN2));
                    pesannya = jsonObjectNya.getString(TAG_PESAN2);
                }
            } catch (JSONException e) {
                pesannya = e.toString();
            }
            catch (Exception e) {
                pesannya = e.toString();
            }
            // Returns either the server's message or an exception's toString(), never a parsed
            // object; callers learn the outcome from the fields and this text.
            return pesannya;
        }

        @Override
        protected void onPostExecute(String jawaban_json) {
            progressBarNya.dismiss();
            Log.e(TAG,"Respon Dari Server : "+jawaban_json);
            // These two exception texts are checked before det_gmbr, so lookups that died on these
            // exceptions show a connection toast instead of a dialog containing the raw exception
            // text.
            String pesan1="java.lang.RuntimeException: Can't create handler inside thread";
            String pesan2="java.lang.NullPointerException";
            if (jawaban_json!=null){
                if (jawaban_json.contains(pesan1)){
                    Toast.makeText(getApplicationContext(),
                            "Cek Data Gagal\nPastikan Koneksi Jaringan Stabil dan Terkoneksi Ke Alat Yang Bersangkutan",
                            Toast.LENGTH_LONG).show();
                }else if (jawaban_json.contains(pesan2)) {
                    Toast.makeText(getApplicationContext(),
                            "Cek Data Gagal\nPastikan Koneksi Jaringan Stabil dan Terkoneksi Ke Alat Yang Bersangkutan",
                            Toast.LENGTH_LONG).show();
                }else if("0".equals(det_gmbr)){
                    TampilkanData();
                }else if("1".equals(det_gmbr)){
                   TampilkanData();
                }else if("2".equals(det_gmbr)){
                   TampilkanData();
                }else if(det_gmbr ==null){//Data Barcode Belum Terdaftar ATAU ID SCAN Tidak Terbaca
                    informasi_jsonobject(jawaban_json);
                }else{
                    informasi_jsonobject(jawaban_json);
                    TampilkanData();
                }
            }else{
                informasi_jsonobject(jawaban_json);
            }
        }
    }
}
