CREATE TABLE qr_code_item_6( url TEXT, type TEXT, description TEXT, image_large TEXT, image_small TEXT, image_original TEXT, link TEXT, email TEXT, title TEXT, text TEXT, phone TEXT, sms_text TEXT, sms_phone TEXT, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER);
INSERT INTO qr_code_item_6 SELECT * FROM qr_code_item;
DROP TABLE qr_code_item;
ALTER TABLE qr_code_item_6 RENAME TO qr_code_item;
