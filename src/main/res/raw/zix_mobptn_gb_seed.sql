-- mobptn_gb.db (table malpattern made by PatternDatabase.OpenHelper): only the row that
-- PatternDatabase checks to verify the file; the patterns arrive with updates.
INSERT INTO malpattern(dhash, diag) VALUES (X'69efee8331665e43427b7a670d64b274ebc96e46', '1/1/A');
CREATE INDEX dhashINDEX ON malpattern(dhash ASC);
