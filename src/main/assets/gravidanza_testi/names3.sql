INSERT INTO NAME (NAME, SEX, ORIGIN, MEANING, COLOR, STONE, DAY, FAVORITE, DELETED) VALUES
('Nicola', 1, 'greca', 'Vincitore tra il popolo', 'verde', 'smeraldo', '42344', 0, 0),
('Pietro', 1, 'greca', 'Pietra, roccia', 'grigio', 'onice', '42184', 0, 0),
('Riccardo', 1, 'germanica', 'Potente e coraggioso', 'blu', 'lapislazzuli', '42097', 0, 0),
('Raffaele', 1, 'ebraica', 'Dio ha guarito', 'verde', 'giada', '42276', 0, 0),
('Sara', 2, 'ebraica', 'Principessa', 'rosa', 'quarzo rosa', '42286', 0, 0),
('Samuele', 1, 'ebraica', 'Il suo nome è Dio', 'celeste', 'turchese', '42236', 0, 0),
('Stefano', 1, 'greca', 'Corona', 'oro', 'ambra', '42364', 0, 0),
('Simone', 1, 'ebraica', 'Dio ha ascoltato', 'marrone', 'agata', '42305', 0, 0),
('Tommaso', 1, 'aramaica', 'Gemello', 'blu', 'zaffiro', '42188', 0, 0),
('Valentina', 2, 'latina', 'Forte, sana, valorosa', 'rosa', 'corallo', '42210', 0, 0),
('Vittoria', 2, 'latina', 'Vittoria', 'viola', 'ametista', '42361', 0, 0);
