<?php
// Stand-in login: checks POST username and password against the users in data.json.
require __DIR__ . '/../../../../data.php';
foreach ($data['users'] as $user) {
    if (isset($_POST['username'], $_POST['password'])
            && $user['username'] === $_POST['username'] && $user['password'] === $_POST['password']) {
        echo json_encode(['berhasil' => 1, 'pesan' => 'Login Berhasil', 'username' => $user['username'], 'level' => $user['level']]);
        exit;
    }
}
echo json_encode(['berhasil' => 0, 'pesan' => 'Username atau Password Salah']);
