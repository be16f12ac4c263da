package id.co.velrovex.qr_barcodeipde;

/**
 * Konfigurasi alamat untuk koneksi ke server
 */
public class Koneksi {
    private static final String TAG = "Koneksi";
    // Mengatur alamat dasar JSON
    private static final String IP_KONEKSI = System.getProperty("koneksi.ip", "http://inventory.example/");//Ubah Ip sesuai Lokasi HTDOC Server

    //======================================APLIKASI================================================================//

    public static final String URL_SERVER=IP_KONEKSI+"2018/scanner/web-base/apk/";
    // Mengatur  Alamat URL untuk login aplikasi
    public static final String LOGIN = URL_SERVER+"login_apk.php";
    public static final String URL_CEK_BARCODE = URL_SERVER+"cek_barcode.php";
    public static final String URL_UPLOAD_FOTO = URL_SERVER+"upload_gambar.php";
    public static final String URL_HAPUS = URL_SERVER+"hapus_gambar.php";
    public static final String URL_GAMBAR=IP_KONEKSI+"2018/scanner/web-base/foto_barang/";
    // Mengatur Nama Direktori Photo Kamera
    public static final String IMAGE_DIRECTORY_NAME = "../Data Barcode";
}
