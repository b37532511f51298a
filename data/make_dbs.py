#!/usr/bin/env python3
"""Writes the two bundled databases from the readable sources beside this script.

    data/words.txt  -> src/main/assets/cald-new.db    table dict
    data/media.txt  -> src/main/assets/caldmedia2.db  table caldmedia
                    -> data/media-words.txt           recording names, one a line

Run from anywhere: python3 data/make_dbs.py
Only the standard library is used. The output is rebuilt from scratch each time.

Entry format (the `data` blob, UTF-8), as TextViewPaiban.parseData reads it:
    <keyword>apple</keyword><sound>UK /ˈæpl/</sound><sound>US /ˈæpl/</sound>
    <wordtype>noun</wordtype><interpret>1. 苹果</interpret>...
    <sen-example>She put an apple ...</sen-example><trans>CNS:她在...</trans>
with no characters between the tags.
"""

import os
import sqlite3
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(HERE)
ASSETS = os.path.join(ROOT, "src", "main", "assets")
WORDS = os.path.join(HERE, "words.txt")
MEDIA = os.path.join(HERE, "media.txt")
MEDIA_WORDS = os.path.join(HERE, "media-words.txt")
DICT_DB = os.path.join(ASSETS, "cald-new.db")
MEDIA_DB = os.path.join(ASSETS, "caldmedia2.db")

# TextViewPaiban stops parsing once an entry has this many segments (SpeakUtil.linecount).
MAX_SEGMENTS = 20
# Text that would confuse the parser if it appeared inside a field.
FORBIDDEN = ("<", ">", "CNS:", "CN:")


class SourceError(Exception):
    pass


def read_words(path):
    """Returns [(keyword, keyvalue, [(field, value), ...]), ...] in file order."""
    entries = []
    current = None
    with open(path, encoding="utf-8") as f:
        for lineno, raw in enumerate(f, 1):
            line = raw.strip()
            if not line or line.startswith("#"):
                continue
            where = "%s:%d" % (os.path.basename(path), lineno)
            if line.startswith("=="):
                current = [line[2:].strip(), None, []]
                entries.append(current)
                continue
            if current is None:
                raise SourceError(where + ": field before the first '== keyword'")
            if ":" not in line:
                raise SourceError(where + ": expected 'name: value'")
            name, value = line.split(":", 1)
            name, value = name.strip(), value.strip()
            if name not in ("value", "uk", "us", "type", "sense", "ex", "cn"):
                raise SourceError(where + ": unknown field " + name)
            if not value:
                raise SourceError(where + ": empty " + name)
            for bad in FORBIDDEN:
                if bad in value:
                    raise SourceError(where + ": %r may not contain %r" % (name, bad))
            if name == "value":
                current[1] = value
            else:
                current[2].append((name, value))
    return [tuple(e) for e in entries]


def build_entry(keyword, fields):
    """Returns (tagged text, segment count) for one entry."""
    uk = [v for n, v in fields if n == "uk"]
    us = [v for n, v in fields if n == "us"]
    if len(uk) != 1 or len(us) != 1:
        raise SourceError(keyword + ": needs exactly one uk and one us line")
    if "/" in uk[0] or "/" in us[0]:
        raise SourceError(keyword + ": write the IPA without slashes")
    parts = ["<keyword>%s</keyword>" % keyword,
             "<sound>UK /%s/</sound>" % uk[0],
             "<sound>US /%s/</sound>" % us[0]]
    number = 0
    pending_example = False
    have_type = False
    for name, value in fields:
        if name in ("uk", "us"):
            continue
        if name == "type":
            parts.append("<wordtype>%s</wordtype>" % value)
            number = 0
            have_type = True
        elif name == "sense":
            if not have_type:
                raise SourceError(keyword + ": sense before any type")
            number += 1
            parts.append("<interpret>%d. %s</interpret>" % (number, value))
        elif name == "ex":
            if pending_example:
                raise SourceError(keyword + ": example without a cn line")
            parts.append("<sen-example>%s</sen-example>" % value)
            pending_example = True
        elif name == "cn":
            if not pending_example:
                raise SourceError(keyword + ": cn line without an example")
            parts.append("<trans>CNS:%s</trans>" % value)
            pending_example = False
    if pending_example:
        raise SourceError(keyword + ": example without a cn line")
    if not have_type:
        raise SourceError(keyword + ": no type line")
    return "".join(parts), len(parts)


def read_list(path):
    with open(path, encoding="utf-8") as f:
        return [l.strip() for l in f if l.strip() and not l.strip().startswith("#")]


def check_keywords(keywords, what):
    for k in keywords:
        if k != k.lower() or k != k.strip() or not k:
            raise SourceError("%s: keyword %r must be lower case without spaces around it" % (what, k))
    if len(set(keywords)) != len(keywords):
        raise SourceError(what + ": duplicate keywords")
    if keywords != sorted(keywords):
        raise SourceError(what + ": keywords must be in alphabetical order")


def fresh_db(path):
    for suffix in ("", "-journal", "-wal", "-shm"):
        if os.path.exists(path + suffix):
            os.remove(path + suffix)
    return sqlite3.connect(path)


def main():
    entries = read_words(WORDS)
    keywords = [e[0] for e in entries]
    check_keywords(keywords, "words.txt")

    rows = []
    for keyword, keyvalue, fields in entries:
        if keyvalue is None:
            raise SourceError(keyword + ": no value line")
        text, segments = build_entry(keyword, fields)
        if segments > MAX_SEGMENTS:
            raise SourceError("%s: %d segments, the app shows at most %d"
                              % (keyword, segments, MAX_SEGMENTS))
        rows.append((keyword, keyvalue, text.encode("utf-8")))

    media = read_list(MEDIA)
    check_keywords(media, "media.txt")
    known = set(keywords)
    for k in media:
        if k in known:
            continue
        base = k[:-2] if k.endswith("ed") else None
        if base in known and base not in media:
            continue
        raise SourceError("media.txt: %r is neither a dictionary word nor one's 'ed' form" % k)

    os.makedirs(ASSETS, exist_ok=True)

    db = fresh_db(DICT_DB)
    db.execute("CREATE TABLE dict (_id INTEGER PRIMARY KEY, keyword TEXT, keyvalue TEXT, data BLOB)")
    # Inserted in keyword order: the app's queries have no ORDER BY and list rows as stored.
    db.executemany("INSERT INTO dict (_id, keyword, keyvalue, data) VALUES (?, ?, ?, ?)",
                   [(i + 1, k, v, sqlite3.Binary(d)) for i, (k, v, d) in enumerate(rows)])
    db.commit()
    db.execute("VACUUM")
    db.close()

    db = fresh_db(MEDIA_DB)
    db.execute("CREATE TABLE caldmedia (keyword TEXT, ukoffset INTEGER, uklength INTEGER, "
               "usoffset INTEGER, uslength INTEGER, ukfile TEXT, usfile TEXT)")
    db.executemany("INSERT INTO caldmedia VALUES (?, 0, 0, 0, 0, ?, ?)",
                   [(k, k + "_uk", k + "_us") for k in media])
    db.commit()
    db.execute("VACUUM")
    db.close()

    with open(MEDIA_WORDS, "w", encoding="utf-8") as f:
        for k in media:
            f.write(k + "_uk\n")
            f.write(k + "_us\n")

    print("%s: %d rows in dict" % (os.path.relpath(DICT_DB, ROOT), len(rows)))
    print("%s: %d rows in caldmedia" % (os.path.relpath(MEDIA_DB, ROOT), len(media)))
    print("%s: %d names" % (os.path.relpath(MEDIA_WORDS, ROOT), 2 * len(media)))


if __name__ == "__main__":
    try:
        main()
    except SourceError as e:
        sys.exit("make_dbs.py: " + str(e))
