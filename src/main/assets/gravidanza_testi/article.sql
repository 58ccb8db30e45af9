INSERT INTO ARTICLE (SETTIMANA, TITOLO, TESTO, IMMAGINE, ETA_MIN, ETA_MAX, DELETED) VALUES
(4, 'Il test di gravidanza', 'Il test su urina misura l''ormone beta-hCG, prodotto dopo l''annidamento dell''embrione.<br />È affidabile dal primo giorno di ritardo del ciclo.', '', 0, 99, 0),
(8, 'La prima visita', 'Alla prima visita si calcola la data presunta del parto e si prescrivono gli esami del primo trimestre.', '', 0, 99, 0),
(12, 'La translucenza nucale', 'È un''ecografia che misura lo spessore della nuca del feto e, insieme a un esame del sangue, stima il rischio di alcune anomalie cromosomiche.', '', 0, 99, 0),
(16, 'Gravidanza dopo i 35 anni', 'Dopo i 35 anni il ginecologo propone più spesso gli esami di diagnosi prenatale: parlane con lui per scegliere con serenità.', '', 35, 99, 0),
(20, 'L''ecografia morfologica', 'Controlla la crescita del bambino e la formazione dei suoi organi; spesso si può conoscere il sesso.', '', 0, 99, 0),
(24, 'Muoversi in gravidanza', 'Camminare, nuotare e fare ginnastica dolce aiuta la circolazione e prepara il corpo al parto.', '', 0, 99, 0),
(28, 'Il terzo trimestre', 'Il bambino cresce rapidamente: è normale sentirsi più stanche e avere bisogno di pause.', '', 0, 99, 0),
(32, 'Il corso preparto', 'Il corso spiega il travaglio, il parto e l''allattamento, e permette di conoscere altre future mamme.', '', 0, 99, 0),
(36, 'La borsa per l''ospedale', 'Documenti, esami, camicie da notte aperte davanti, body e tutine per il neonato: meglio prepararla per tempo.', '', 0, 99, 0),
(40, 'La data presunta del parto', 'Solo un bambino su venti nasce nel giorno previsto: il parto è considerato a termine dalla trentasettesima alla quarantaduesima settimana.', '', 0, 99, 0);
