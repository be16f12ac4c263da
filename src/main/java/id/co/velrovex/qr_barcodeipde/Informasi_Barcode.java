/*
 * Adds the administrator's image actions to the inherited record screen. onCreate wires the camera
 * button to aktifkankamera and the save button to Upload_Gambar, and the delete handler is
 * overridden to run Hapus_Gambar. Upload_Gambar streams the file whose path is in isiurl as a
 * multipart/form-data POST, tagged with the id_barcode value, and reports percent progress while
 * it sends. Hapus_Gambar posts the id and the current image name through JSONParser. Both tasks
 * hand the server's TAG_PESAN2 text, or an exception's text, to an inherited method that shows the
 * result.
 */
package id.co.velrovex.qr_barcodeipde;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Informasi barcode untuk Administrator: ambil, upload dan hapus gambar barang
 */
public class Informasi_Barcode extends Informasi_Barcode_Users {
    /**
     * Loading dialog for Hapus_Gambar; it is created in onPreExecute and dismissed in
     * onPostExecute, so it exists only while a delete is running.
     */
    private ProgressDialog progressHapus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The listeners are attached only after super.onCreate, so the inherited ambilgmbr and
        // simpangmbr fields must already be set by then.
        super.onCreate(savedInstanceState);
        ambilgmbr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aktifkankamera();
            }
        });
        simpangmbr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Upload_Gambar().execute();
            }
        });
    }

    /**
     * Overrides the parent handler, which on the user screen only shows a no-access toast, so that
     * an administrator's press sends a delete request instead.
     */
    @Override
    public void hapus_gmbrOnclick(View v) {
        new Hapus_Gambar().execute();
    }

    @SuppressLint("StaticFieldLeak")
    public class Upload_Gambar extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets the bar to 0 before showing it, so a second upload does not start from the
            // previous run's 100.
            progressBar.setProgress(0);
            menampilkan_loadingupload();
        }

        protected String doInBackground(String... args) {
            // The boundary is built from the clock for each upload and is reused in the header,
            // the part separators and the closing marker.
            String batas = "*****" + System.currentTimeMillis();
            try {
                File file = new File(isiurl.getText().toString());
                totalSize = file.length();
                // Preamble bytes: an id part holding the id_barcode text, then the header of the
                // image part, with the file's own name and image/jpeg. It is encoded to UTF-8
                // before its length is used, because the fixed length counts bytes, not
                // characters.
                byte[] awal = ("--" + batas + "\r\nContent-Disposition: form-data; name=\"" + TAG_ID_REG + "\"\r\n\r\n"
                        + id_barcode.getText() + "\r\n--" + batas
                        + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8");
                // Closing boundary; the trailing "--" marks the end of the multipart body.
                byte[] akhir = ("\r\n--" + batas + "--\r\n").getBytes("UTF-8");
                HttpURLConnection koneksi = (HttpURLConnection) new URL(Koneksi.URL_UPLOAD_FOTO).openConnection();
                koneksi.setDoOutput(true);
                koneksi.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + batas);
                // The declared length must equal the bytes actually written. For example, a
                // 200-byte preamble, a 10000-byte file and a 40-byte closing give 10240, so the
                // body is streamed without buffering it all.
                koneksi.setFixedLengthStreamingMode(awal.length + totalSize + akhir.length);
                OutputStream keluar = koneksi.getOutputStream();
                keluar.write(awal);
                InputStream masuk = new FileInputStream(file);
                byte[] buffer = new byte[4096];
                long terkirim = 0;
                int jumlah;
                while ((jumlah = masuk.read(buffer)) != -1) {
                    keluar.write(buffer, 0, jumlah);
                    terkirim += jumlah;
                    // Long arithmetic before the int cast keeps sent*100 from overflowing on large
                    // files. After the first 4096 bytes of a 10000-byte file this gives 40, and
                    // the last chunk gives 100.
                    publishProgress((int) (terkirim * 100 / totalSize));
                }
                masuk.close();
                keluar.write(akhir);
                keluar.close();
                // bacaJawaban parses the reply and disconnects even if parsing fails; its
                // exceptions fall through to the catch below.
                return JSONParser.bacaJawaban(koneksi).getString(TAG_PESAN2);
            } catch (Exception e) {
                // Any failure, from opening the file to reading the reply, becomes the message
                // text, so onPostExecute always has a string to show.
                return e.toString();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... persen) {
            // Runs on the UI thread, so the bar and the percent label can be updated directly.
            progressBar.setProgress(persen[0]);
            txt_presentasi.setText(persen[0] + "%");
        }

        @Override
        protected void onPostExecute(String pesannya) {
            informasi_progressbar(pesannya);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class Hapus_Gambar extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot dismiss the dialog while the request is running.
            progressHapus = new ProgressDialog(Informasi_Barcode.this);
            progressHapus.setMessage("Sedang Menghapus Gambar");
            progressHapus.setIndeterminate(false);
            progressHapus.setCancelable(false);
            progressHapus.show();
        }

        protected String doInBackground(String... args) {
            try {
                List<NameValuePair> dataGambar = new ArrayList<>();
                dataGambar.add(new BasicNameValuePair(TAG_ID_REG, id_barcode.getText().toString()));
                // nama_img is the image name of the loaded record. After a delete, the reloaded
                // record reports the placeholder name, and a second delete gets a not-found
                // message.
                dataGambar.add(new BasicNameValuePair(TAG_IMAGE, nama_img));
                // makeHttpRequest returns null on failure, so getString then throws; the catch
                // turns that into the message text.
                return classJsonParser.makeHttpRequest(Koneksi.URL_HAPUS, "POST", dataGambar).getString(TAG_PESAN2);
            } catch (Exception e) {
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(String pesannya) {
            // Dismissed before info_sukses, so the result appears in place of the loading dialog.
            progressHapus.dismiss();
            info_sukses(pesannya);
        }
    }
}
