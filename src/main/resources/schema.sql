-- Tables of the hydrometry service.
create table stations_hydro (codestation integer primary key, codehydro varchar, nom varchar, x double precision,
  y double precision, projection double precision, codebassin double precision, codecontact integer, loginmaj varchar);
create table stations_contributeurs (typestation varchar not null, codestation integer not null,
  codecontributeur integer not null, typecontribution integer);
create table stations_hydro_masses_eau (codestation integer not null, code_me varchar not null, type double precision not null);
create table utilisateurs (login varchar primary key, isadmin varchar(1) not null default '0', codeintervenant integer);
-- The stations of a type that a non-admin user may see.
create table utilisateurs_stations (login varchar not null, typestation varchar not null, codestation integer not null);
create table observations_hydro (codestation integer not null, dateobservation timestamp not null, typeobservation varchar,
  valeur varchar, commentaire varchar, loginmaj varchar);
create table evenements_hydro (codestation integer not null, numero integer not null, dateevenement timestamp,
  volt double precision, commentaires varchar, chgtpiles varchar, graphique varchar, exportbanque varchar, type varchar,
  probleme varchar, solution varchar, heureevenement timestamp, razstation varchar, valeurcalee double precision,
  temperaturesonde double precision, temperaturecentrale double precision, codecontact integer, ns double precision,
  nc double precision, codecampagne integer, loginmaj varchar, datemaj timestamp, datecloture timestamp,
  primary key (codestation, numero));
create table campagnes (codecampagne integer primary key, loginmaj varchar, codeintervenant varchar);
create table campagnes_sites (codecampagne integer not null, codesite integer not null);
create table seuils_hydro (codestation integer not null, titre varchar, valeur double precision, typedonnee integer);
create table mesures_typees_hydro (codestation integer not null, typedonnee integer not null, date timestamp not null,
  valeur double precision, loginmaj varchar, primary key (codestation, typedonnee, date));
-- Application parameters read for the mails: applicationName, supportMailAddress, companyAddress, supportPhoneNumber.
create table parametres (parametre varchar primary key, valeur varchar);
-- Each station <id> has two measure tables, filled by its measure import outside this service:
-- create table hydro_<id> (datecreation timestamp, heure timestamp, valeur double precision, debit double precision,
--   vitesse double precision, analysepc double precision, analysehb double precision, continuite integer,
--   modeobtention integer, precision integer, validite integer, qualification integer, commentaire varchar);
-- and hydro_<id>_brute, of the same form.
