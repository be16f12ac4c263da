<?php
// Stand-in item record: the item of POST idreg from data.json, with its photo if one is stored.
require __DIR__ . '/../../../../data.php';
if ($barang === null) {
    echo json_encode(['success' => 0, 'message' => 'Data Barcode Belum Terdaftar Didalam Sistem']);
    exit;
}
$ada = is_file($foto);
echo json_encode($barang + ['success' => 1, 'message' => 'Data Barcode Ditemukan', 'idreg' => $id,
    'nama_img' => $ada ? $id . '.jpg' : 'Kosong.jpg', 'det_gmbr' => $ada ? '1' : '0']);
