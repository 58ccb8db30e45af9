INSERT INTO DOUBT_RESPONSE (CODE, DOUBT_CODE, RESPONSE, DELETED) VALUES
('r1', '1', 'Fai pasti piccoli e frequenti, evita di restare a stomaco vuoto e tieni qualche cracker sul comodino da mangiare prima di alzarti.', 0),
('r2', '1', 'Anche lo zenzero, in tisana o in caramelle, può dare sollievo. Se vomiti più volte al giorno parlane con il medico.', 0),
('r3', '2', 'Sì, con moderazione: non più di due tazzine al giorno, cioè circa 200 mg di caffeina.', 0),
('r4', '3', 'Le tinture moderne sono considerate sicure, ma molti consigliano di aspettare la fine del primo trimestre e di preferire prodotti senza ammoniaca.', 0),
('r5', '4', 'Quando le contrazioni diventano regolari, ogni 5 minuti circa e per almeno un''ora, se si rompono le acque o se hai perdite di sangue.<br />In ogni caso è buona norma recarsi in ospedale o contattare il proprio medico quando qualcosa ti preoccupa.', 0),
('r6', '5', 'In genere fino alla trentaseiesima settimana se la gravidanza è regolare; molte compagnie chiedono un certificato medico dopo la ventottesima.', 0),
('r7', '6', 'Sì, se la gravidanza procede bene: camminata, nuoto e yoga sono ideali. Evita gli sport di contatto e quelli con rischio di cadute.', 0);
