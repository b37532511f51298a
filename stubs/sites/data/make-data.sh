#!/usr/bin/env bash
# Remakes the binary data of the remote-sites stand-in (stubs/sites/RemoteSites.java) from
# words.txt: media/<word>_uk.mp3 and media/<word>_us.mp3 (espeak-ng voices en-gb / en-us, 16 kHz
# mono, 16 kbit/s) and pictures/<word>.jpg (48x48 solid colour, JDK ImageIO); and from
# daily/sentences.txt, daily/media/<date>.mp3, each date's own English sentence (en-us). Needs
# `apt-get install -y espeak-ng lame` and a JDK. The files are committed, so running this is only
# needed when words.txt or daily/sentences.txt changes. Extra word lists (e.g. the repo's
# data/media-words.txt, one <word>_uk / <word>_us name a line) may be given as arguments: their
# names get recordings too.
set -euo pipefail
cd "$(dirname "$0")"
names() { grep -v '^#' words.txt | grep -v '^$' | while read -r w; do echo "${w}_uk"; echo "${w}_us"; done
          for f in "$@"; do grep -v '^#' "$f" | grep -v '^$' || true; done; }
tmp=$(mktemp -d)
names "$@" | sort -u | while read -r n; do
  [ -f "media/$n.mp3" ] && continue
  word=${n%_*}; acc=${n##*_}; voice=en-us; [ "$acc" = uk ] && voice=en-gb
  espeak-ng -v "$voice" -s 150 -w "$tmp/a.wav" "$word"
  lame --quiet -m m --resample 16 -b 16 "$tmp/a.wav" "media/$n.mp3"
done
# daily/media/<date>.mp3: each 每日一句 date's English sentence (the full one where the list cuts it)
grep -v '^#' daily/sentences.txt | grep -v '^$' | while IFS='|' read -r date en cn full rest; do
  date=$(echo $date); full=$(echo $full); [ -f "daily/media/$date.mp3" ] && continue
  espeak-ng -v en-us -s 150 -w "$tmp/a.wav" "${full:-$en}"
  lame --quiet -m m --resample 16 -b 16 "$tmp/a.wav" "daily/media/$date.mp3"
done
cat > "$tmp/Paint.java" <<'JAVA'
import java.awt.Color; import java.awt.image.BufferedImage; import java.io.File;
public class Paint { public static void main(String[] a) throws Exception {
  for (String w : a) { BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
    Color c = Color.getHSBColor((w.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
    for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) im.setRGB(x, y, c.getRGB());
    javax.imageio.ImageIO.write(im, "jpg", new File("pictures/" + w + ".jpg")); } } }
JAVA
java "$tmp/Paint.java" $(grep -v '^#' words.txt | grep -v '^$')
rm -rf "$tmp"
