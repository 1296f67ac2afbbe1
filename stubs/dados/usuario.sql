-- STAND-IN: usuario dos bancos substitutos (Lince e nuvem Ommini) no MariaDB desta maquina.
CREATE USER IF NOT EXISTS 'exportador'@'localhost' IDENTIFIED BY 'exportador';
GRANT ALL PRIVILEGES ON `lince`.* TO 'exportador'@'localhost';
GRANT ALL PRIVILEGES ON `ommini_586`.* TO 'exportador'@'localhost';
FLUSH PRIVILEGES;
