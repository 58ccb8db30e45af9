INSERT INTO HOSPITAL (CODE, COMPANY_NAME, ADDRESS, TELEPHONE, WEBSITE, LAT, LON, RATING, TOT_RATING, DELETED) VALUES
('H010', 'Ospedale Sant''Anna', 'Corso Spezia 60, 10126 Torino', '011 3134444', 'www.cittadellasalute.to.it', 45.035, 7.6733, 4.2, 61, 0),
('H011', 'Ospedale Maria Vittoria', 'Via Luigi Cibrario 72, 10144 Torino', '011 4393111', 'www.aslcittaditorino.it', 45.0797, 7.6558, 3.9, 28, 0),
('H012', 'Policlinico Sant''Orsola-Malpighi', 'Via Giuseppe Massarenti 9, 40138 Bologna', '051 2143111', 'www.aosp.bo.it', 44.4923, 11.3651, 4.4, 83, 0),
('H013', 'Ospedale Maggiore Carlo Alberto Pizzardi', 'Largo Bartolo Nigrisoli 2, 40133 Bologna', '051 6478111', 'www.ausl.bologna.it', 44.5, 11.3047, 4.0, 35, 0);
