<?php
// Stand-in photo delete: removes foto_barang/<idreg>.jpg.
require __DIR__ . '/../../../../data.php';
if ($barang === null || !is_file($foto) || !unlink($foto)) {
    echo json_encode(['success' => 0, 'message' => 'Gambar Tidak Ditemukan']);
    exit;
}
echo json_encode(['success' => 1, 'message' => 'Gambar Berhasil Dihapus']);
