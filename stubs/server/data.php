<?php
// Stand-in for the inventory's PHP server and its database: users and items come from data.json,
// the items' photos are the files in 2018/scanner/web-base/foto_barang/.
header('Content-Type: application/json');
$data = json_decode(file_get_contents(__DIR__ . '/data.json'), true);
$id = isset($_POST['idreg']) ? $_POST['idreg'] : '';
$foto = __DIR__ . '/2018/scanner/web-base/foto_barang/' . $id . '.jpg';
$barang = isset($data['items'][$id]) ? $data['items'][$id] : null;
