-- Train_Database: one complete statement per line; lines starting with "--" are comments.
-- route: CODE:ARR:DEP:DAY joined by '#' in running order, no leading '#'; times HH.MM; first stop arrives "Source", last stop departs "Destination".
-- class: 8 flags 1A 2A 3A CC FC SL 2S ECC ("null" = all classes); days: 7 Y/N flags, Sunday first.
CREATE TABLE station (code TEXT, name TEXT, std_code TEXT);
CREATE TABLE train (number TEXT, name TEXT, route TEXT, class TEXT, days TEXT);
CREATE TABLE fav_train (number TEXT, name TEXT);
CREATE TABLE pnr_history (pnr TEXT);
CREATE TABLE starred_pnr (pnr TEXT);
CREATE TABLE most_used_station (src_code TEXT, src_name TEXT, dst_code TEXT, dst_name TEXT);
CREATE TABLE passenger_history (name TEXT, age TEXT, gender TEXT, berth TEXT, food TEXT, senior TEXT, id_type TEXT, id_number TEXT);
CREATE TABLE travel_history (source TEXT, destination TEXT, train TEXT, class TEXT, quota TEXT, boarding TEXT, boarding_list TEXT);
CREATE TABLE booked_pnr (pnr TEXT, source TEXT, destination TEXT, doj TEXT, p1 TEXT, p2 TEXT, p3 TEXT, p4 TEXT, p5 TEXT, p6 TEXT);
INSERT INTO station VALUES ('BCT', 'Mumbai Central', '022');
INSERT INTO station VALUES ('CSMT', 'Chhatrapati Shivaji Maharaj Terminus', '022');
INSERT INTO station VALUES ('LTT', 'Lokmanya Tilak Terminus', '022');
INSERT INTO station VALUES ('DR', 'Dadar', '022');
INSERT INTO station VALUES ('BDTS', 'Bandra Terminus', '022');
INSERT INTO station VALUES ('BVI', 'Borivali', '022');
INSERT INTO station VALUES ('TNA', 'Thane', '022');
INSERT INTO station VALUES ('LNL', 'Lonavala', '02114');
INSERT INTO station VALUES ('PUNE', 'Pune Junction', '020');
INSERT INTO station VALUES ('ST', 'Surat', '0261');
INSERT INTO station VALUES ('BRC', 'Vadodara Junction', '0265');
INSERT INTO station VALUES ('RTM', 'Ratlam Junction', '07412');
INSERT INTO station VALUES ('KOTA', 'Kota Junction', '0744');
INSERT INTO station VALUES ('MTJ', 'Mathura Junction', '0565');
INSERT INTO station VALUES ('NDLS', 'New Delhi', '011');
INSERT INTO station VALUES ('NZM', 'Hazrat Nizamuddin', '011');
INSERT INTO station VALUES ('DLI', 'Delhi Junction', '011');
INSERT INTO station VALUES ('ASR', 'Amritsar Junction', '0183');
INSERT INTO train VALUES ('12951', 'Mumbai Rajdhani Express', 'BCT:Source:17.00:1#BVI:17.22:17.24:1#ST:19.43:19.48:1#BRC:21.06:21.16:1#RTM:00.25:00.28:2#KOTA:03.15:03.25:2#NDLS:08.32:Destination:2', '11100000', 'YYYYYYY');
INSERT INTO train VALUES ('12952', 'Mumbai Rajdhani Express', 'NDLS:Source:16.55:1#KOTA:21.40:21.50:1#RTM:00.45:00.48:2#BRC:04.13:04.23:2#ST:05.43:05.48:2#BVI:07.52:07.54:2#BCT:08.35:Destination:2', '11100000', 'YYYYYYY');
INSERT INTO train VALUES ('12953', 'August Kranti Rajdhani Express', 'BCT:Source:17.40:1#BVI:18.05:18.07:1#ST:20.13:20.18:1#BRC:21.50:22.00:1#RTM:01.25:01.28:2#KOTA:04.35:04.45:2#MTJ:08.58:09.00:2#NZM:10.55:Destination:2', '11100000', 'YYYYYYY');
INSERT INTO train VALUES ('12925', 'Paschim Express', 'BDTS:Source:11.25:1#BVI:11.52:11.55:1#ST:14.45:14.50:1#BRC:16.35:16.45:1#RTM:21.05:21.15:1#KOTA:01.20:01.30:2#NDLS:09.15:09.35:2#ASR:18.50:Destination:2', '11100100', 'YYYYYYY');
INSERT INTO train VALUES ('12123', 'Deccan Queen', 'CSMT:Source:17.10:1#DR:17.22:17.24:1#TNA:17.42:17.45:1#LNL:19.08:19.10:1#PUNE:20.25:Destination:1', '00010010', 'YYYYYYY');
INSERT INTO train VALUES ('12127', 'Mumbai Pune Intercity Express', 'CSMT:Source:06.40:1#DR:06.52:06.54:1#TNA:07.12:07.15:1#LNL:08.42:08.44:1#PUNE:09.57:Destination:1', '00010010', 'YYYYYYY');
