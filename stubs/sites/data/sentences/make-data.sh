#!/usr/bin/env bash
# Remakes <name>.mp3 for each line of sentences.txt (espeak-ng en-us, 16 kHz mono, 16 kbit/s),
# as ../make-data.sh does. Needs `apt-get install -y espeak-ng lame`; the files are committed.
set -euo pipefail
cd "$(dirname "$0")"
tmp=$(mktemp -d)
grep -v '^#' sentences.txt | grep -v '^$' | while IFS='|' read -r name en cn; do
  name=$(echo $name); [ -f "$name.mp3" ] && continue
  espeak-ng -v en-us -s 150 -w "$tmp/a.wav" "$en"
  lame --quiet -m m --resample 16 -b 16 "$tmp/a.wav" "$name.mp3"
done
rm -rf "$tmp"
