-- mobptn_kr.db (table malpattern made by PatternDatabase.OpenHelper): only the row that
-- PatternDatabase checks to verify the file; the patterns arrive with updates.
INSERT INTO malpattern(dhash, diag) VALUES (X'6a6f8db8d070a9ff890d7925adbd59b4a9626dac', '1/1/A');
CREATE INDEX dhashINDEX ON malpattern(dhash ASC);
