-- The bundled dictionary (res/raw/virus): a small sample of English words with Hindi meanings.
-- FTS4, since the suggestion query anchors prefixes with '^'; user_version is DATABASE_VERSION.
CREATE VIRTUAL TABLE meanings USING fts4(word, grammar, meaning);
CREATE VIRTUAL TABLE sentence USING fts4(word, grammar, meaning);
CREATE VIRTUAL TABLE synant USING fts4(word, ant, syn);
INSERT INTO meanings VALUES
 ('apple', 'noun', 'सेब, सेब का पेड़'),
 ('book', 'noun', 'किताब, पुस्तक, ग्रंथ'),
 ('book', 'verb', 'आरक्षित करना, बुक करना'),
 ('bookshelf', 'noun', 'किताबों की अलमारी'),
 ('bookworm', 'noun', 'किताबी कीड़ा, पढ़ाकू'),
 ('cheerful', 'adjective', 'खुश'),
 ('glad', 'adjective', 'प्रसन्न, खुश'),
 ('good', 'adjective', 'अच्छा, भला, उत्तम'),
 ('happiness', 'noun', 'खुशी, प्रसन्नता, आनंद'),
 ('happy', 'adjective', 'खुश, प्रसन्न, सुखी'),
 ('joyful', 'adjective', 'आनंदित, खुश, मगन'),
 ('run', 'verb', 'दौड़ना, भागना, चलाना'),
 ('runner', 'noun', 'धावक, दौड़ने वाला'),
 ('running', 'adjective', 'चालू, दौड़ता हुआ'),
 ('sad', 'adjective', 'उदास, दुखी'),
 ('water', 'noun', 'पानी, जल');
INSERT INTO sentence VALUES
 ('book', 'noun', 'I am reading a book.|This book is new.'),
 ('happy', 'adjective', 'She looks happy today.¬Happy£ glad, pleased.'),
 ('run', 'verb', 'They run every morning.');
INSERT INTO synant VALUES
 ('good', 'bad', 'fine, nice'),
 ('happy', 'sad, unhappy', 'glad, cheerful, joyful'),
 ('run', 'walk', 'sprint, race');
PRAGMA user_version = 4;
