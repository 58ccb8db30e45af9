INSERT INTO NAME (NAME, SEX, ORIGIN, MEANING, COLOR, STONE, DAY, FAVORITE, DELETED) VALUES
('Davide', 1, 'ebraica', 'Amato, prediletto', 'blu', 'lapislazzuli', '42367', 0, 0),
('Daniele', 1, 'ebraica', 'Dio è il mio giudice', 'verde', 'giada', '42206', 0, 0),
('Elena', 2, 'greca', 'Splendente come una fiaccola', 'giallo', 'ambra', '42234', 0, 0),
('Elisabetta', 2, 'ebraica', 'Dio è giuramento', 'rosa', 'corallo', '42325', 0, 0),
('Emma', 2, 'germanica', 'Grande, universale', 'azzurro', 'acquamarina', '42113', 0, 0),
('Emanuele', 1, 'ebraica', 'Dio è con noi', 'oro', 'ambra', '42089', 0, 0),
('Francesco', 1, 'germanica', 'Libero, appartenente al popolo dei Franchi', 'marrone', 'diaspro', '42281', 0, 0),
('Francesca', 2, 'germanica', 'Libera', 'viola', 'ametista', '42072', 0, 0),
('Federico', 1, 'germanica', 'Signore della pace', 'blu', 'zaffiro', '42203', 0, 0),
('Filippo', 1, 'greca', 'Amante dei cavalli', 'arancione', 'corniola', '42150', 0, 0),
('Giulia', 2, 'latina', 'Della famiglia romana dei Giuli', 'rosso', 'rubino', '42146', 0, 0),
('Giorgia', 2, 'greca', 'Colei che lavora la terra', 'verde', 'smeraldo', '42117', 0, 0);
