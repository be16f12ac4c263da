/*
 * Sends a list of parameters as a form-encoded POST body or as a GET query string, then
 * bacaJawaban reads the whole UTF-8 reply line by line and parses it into a JSONObject. The
 * connection is always disconnected after reading. makeHttpRequest logs an IOException or
 * JSONException and returns null, while bacaJawaban lets them propagate; Informasi_Barcode's
 * upload calls bacaJawaban directly inside its own catch.
 */
package id.co.velrovex.qr_barcodeipde;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mengirim parameter ke server (POST atau GET) dan membaca jawabannya sebagai JSONObject;
 * bila koneksi atau JSON gagal, hasilnya null
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder isi = new StringBuilder();
            // Builds name=value pairs joined by '&', each side URL-encoded. For example, username
            // admin and password "a b" give "username=admin&password=a+b"; an empty list gives an
            // empty string.
            for (NameValuePair param : params) {
                if (isi.length() > 0) isi.append('&');
                isi.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            HttpURLConnection koneksi;
            // Only the exact string "POST" sends a body; any other method, including null, is sent
            // as GET with the encoded pairs after "?".
            if ("POST".equals(method)) {
                koneksi = (HttpURLConnection) new URL(url).openConnection();
                koneksi.setDoOutput(true);
                koneksi.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream keluar = koneksi.getOutputStream();
                keluar.write(isi.toString().getBytes("UTF-8"));
                keluar.close();
            } else {
                koneksi = (HttpURLConnection) new URL(url + "?" + isi).openConnection();
            }
            return bacaJawaban(koneksi);
        } catch (IOException | JSONException e) {
            Log.e("JSON Parser", "Gagal Mengambil Data : " + e.toString());
            return null;
        }
    }

    // Membaca jawaban server sebagai JSONObject lalu menutup koneksi
    static JSONObject bacaJawaban(HttpURLConnection koneksi) throws IOException, JSONException {
        try {
            BufferedReader baca = new BufferedReader(new InputStreamReader(koneksi.getInputStream(), "UTF-8"));
            StringBuilder jawaban = new StringBuilder();
            String baris;
            while ((baris = baca.readLine()) != null) {
                // readLine strips the line endings, so a newline is added back after each line to
                // keep multi-line JSON intact.
                jawaban.append(baris).append('\n');
            }
            baca.close();
            return new JSONObject(jawaban.toString());
        } finally {
            // In finally, so the connection is released even when reading or parsing throws.
            koneksi.disconnect();
        }
    }
}
