INSERT INTO NAME (NAME, SEX, ORIGIN, MEANING, COLOR, STONE, DAY, FAVORITE, DELETED) VALUES
('Alessandro', 1, 'greca', 'Protettore degli uomini', 'arancione', 'corniola', '42242', 0, 0),
('Andrea', 1, 'greca', 'Uomo forte, virile', 'rosso', 'rubino', '42338', 0, 0),
('Antonio', 1, 'latina', 'Inestimabile, degno di lode', 'marrone', 'agata', '42168', 0, 0),
('Anna', 2, 'ebraica', 'Grazia, graziosa', 'azzurro', 'zaffiro', '42211', 0, 0),
('Aurora', 2, 'latina', 'Alba, luce del mattino', 'rosa', 'quarzo rosa', '', 0, 0),
('Agnese', 2, 'greca', 'Pura, casta', 'bianco', 'perla', '42025', 0, 0),
('Beatrice', 2, 'latina', 'Colei che rende felici', 'verde', 'smeraldo', '42214', 0, 0),
('Benedetta', 2, 'latina', 'Benedetta, detta bene', 'celeste', 'acquamarina', '42196', 0, 0),
('Chiara', 2, 'latina', 'Luminosa, illustre', 'giallo', 'topazio', '42227', 0, 0),
('Camilla', 2, 'latina', 'Giovane ministra del culto', 'viola', 'ametista', '42155', 0, 0),
('Caterina', 2, 'greca', 'Pura', 'bianco', 'diamante', '42123', 0, 0),
('Cecilia', 2, 'latina', 'Della famiglia romana dei Cecili', 'turchese', 'turchese', '42330', 0, 0);
