INSERT INTO DOUBT (CODE, TITLE, REQUEST, RESPONDERS, SYNCH, DELETED) VALUES
('1', 'Nausea', 'Come posso combattere la nausea del primo trimestre?', 0, 0, 0),
('2', 'Caffè', 'Posso bere il caffè in gravidanza?', 0, 0, 0),
('3', 'Tintura per capelli', 'Posso tingermi i capelli durante la gravidanza?', 0, 0, 0),
('4', 'Quando andare in ospedale', 'Come capisco quando è il momento di andare in ospedale?', 0, 0, 0),
('5', 'Viaggi in aereo', 'Fino a quando posso viaggiare in aereo?', 0, 0, 0),
('6', 'Sport', 'Posso continuare a fare sport?', 0, 0, 0);
