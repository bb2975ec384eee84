/*
 * Looks up game texts by key, loading the whole table on the first lookup and keeping it for the
 * rest of the run. The resource is read fully into memory, decoded as UTF-8 and split into lines,
 * each of which may add one pair. An exception while reading ends the load but keeps the pairs
 * already parsed.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The game's texts, read once from /strings.txt: one "KEY=text" a line, UTF-8.
 */
public final class StringTable {

    private static Hashtable texts;

    /** Returns the text of the key, or the key itself when it has none. */
    public static String get(String key) {
        // The first call pays for the whole read.
        if (texts == null) {
            texts = read();
        }
        String text = (String) texts.get(key);
        return text != null ? text : key;
    }

    private static Hashtable read() {
        Hashtable table = new Hashtable();
        try {
            InputStream in = StringTable.class.getResourceAsStream("/strings.txt");
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int count;
            // Copies in chunks of up to 1024 bytes until read reports no more.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            String all = new String(out.toByteArray(), "UTF-8");
            int start = 0;
            while (start < all.length()) {
                int end = all.indexOf('\n', start);
                // The last line may have no newline; it then runs to the end of the text.
                if (end == -1) {
                    end = all.length();
                }
                // Trimming drops a trailing carriage return and outer spaces, so "
                // GPosition=Position \r" gives key "GPosition" and text "Position".
                String line = all.substring(start, end).trim();
                int equals = line.indexOf('=');
                // Lines without an '=', with an empty key, or starting with '#' are skipped; the
                // split is at the first '=', so "A=b=c" gives "b=c", and a repeated key keeps its
                // later text.
                if (equals > 0 && line.charAt(0) != '#') {
                    table.put(line.substring(0, equals), line.substring(equals + 1));
                }
                start = end + 1;
            }
        } catch (Exception e) {
        }
        return table;
    }
}
