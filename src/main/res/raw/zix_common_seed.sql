-- zix_common.db: the names a diagnosis "<kind id>/<name id>/<variant>" resolves to, and the
-- whitelist (malexception: a dhash with a non-zero flag is never reported).
CREATE TABLE malkind(_id INTEGER PRIMARY KEY, kind TEXT);
CREATE TABLE malname(_id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE malexception(dhash BLOB, flag INTEGER);
INSERT INTO malkind(_id, kind) VALUES (1, 'Trojan');
INSERT INTO malname(_id, name) VALUES (1, 'Verify');
PRAGMA user_version = 1;
