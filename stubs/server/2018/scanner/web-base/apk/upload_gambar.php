<?php
// Stand-in photo upload: stores the file "image" as foto_barang/<idreg>.jpg.
require __DIR__ . '/../../../../data.php';
if ($barang === null || !isset($_FILES['image']) || !move_uploaded_file($_FILES['image']['tmp_name'], $foto)) {
    echo json_encode(['success' => 0, 'message' => 'Upload Gambar Gagal']);
    exit;
}
echo json_encode(['success' => 1, 'message' => 'Upload Gambar Berhasil']);
