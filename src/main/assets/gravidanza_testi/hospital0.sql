INSERT INTO HOSPITAL (CODE, COMPANY_NAME, ADDRESS, TELEPHONE, WEBSITE, LAT, LON, RATING, TOT_RATING, DELETED) VALUES
('H001', 'Ospedale Vittore Buzzi', 'Via Castelvetro 32, 20154 Milano', '02 63631', 'www.asst-fbf-sacco.it', 45.4836, 9.1694, 4.3, 58, 0),
('H002', 'Clinica Mangiagalli - Policlinico di Milano', 'Via della Commenda 12, 20122 Milano', '02 55031', 'www.policlinico.mi.it', 45.4573, 9.1996, 4.5, 112, 0),
('H003', 'Ospedale San Paolo', 'Via Antonio di Rudinì 8, 20142 Milano', '02 81841', 'www.asst-santipaolocarlo.it', 45.4309, 9.1554, 3.9, 41, 0),
('H004', 'Ospedale Niguarda', 'Piazza dell''Ospedale Maggiore 3, 20162 Milano', '02 64441', 'www.ospedaleniguarda.it', 45.5098, 9.1877, 4.1, 76, 0),
('H005', 'Policlinico Agostino Gemelli', 'Largo Agostino Gemelli 8, 00168 Roma', '06 30151', 'www.policlinicogemelli.it', 41.9306, 12.4286, 4.4, 95, 0),
('H006', 'Ospedale Fatebenefratelli Isola Tiberina', 'Via di Ponte Quattro Capi 39, 00186 Roma', '06 68371', 'www.fatebenefratelli-isolatiberina.it', 41.8905, 12.4779, 4.2, 67, 0),
('H007', 'Policlinico Umberto I', 'Viale del Policlinico 155, 00161 Roma', '06 49971', 'www.policlinicoumberto1.it', 41.9066, 12.5136, 3.7, 53, 0),
('H008', 'Ospedale Antonio Cardarelli', 'Via Antonio Cardarelli 9, 80131 Napoli', '081 7471111', 'www.ospedalecardarelli.it', 40.8654, 14.2276, 3.8, 39, 0),
('H009', 'Policlinico Federico II', 'Via Sergio Pansini 5, 80131 Napoli', '081 7461111', 'www.policlinico.unina.it', 40.8622, 14.2218, 4.0, 44, 0);
