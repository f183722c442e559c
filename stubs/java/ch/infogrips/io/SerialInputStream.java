/*
 * Stand-in for the maker's ch.infogrips.io.SerialInputStream, which cannot be had. It reads one
 * value at a time of this text format (UTF-8; "#" starts a comment outside strings):
 *   "text" String (escapes \" \\ \n \t), 12 Integer, 12L Long, 12.0 or 1e3 Double,
 *   true/false Boolean, { key = value; ... } a ch.infogrips.util.Map in written order (a key is a
 *   quoted string or a bare word of letters, digits, _ . -), [ value, value ] a Vector.
 */
package ch.infogrips.io;

import ch.infogrips.util.Map;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

public class SerialInputStream {

    private PushbackReader in;

    public SerialInputStream(InputStream in) {
        this.in = new PushbackReader(new InputStreamReader(in, StandardCharsets.UTF_8), 2);
    }

    /**
     * Reads the next value; EOFException when the stream holds no more.
     */
    public Object read() throws IOException {
        int c = skip();
        if (c < 0) {
            throw new EOFException();
        }
        if (c == '{') {
            Map m = new Map();
            while ((c = skip()) != '}') {
                if (c < 0) throw new EOFException("unclosed {");
                String key = (c == '"') ? readString() : readWord(c);
                if (skip() != '=') throw new IOException("= expected after " + key);
                m.put(key, read());
                c = skip();
                if (c != ';' && c != ',') in.unread(c);
            }
            return m;
        }
        if (c == '[') {
            Vector v = new Vector();
            while ((c = skip()) != ']') {
                if (c < 0) throw new EOFException("unclosed [");
                in.unread(c);
                v.addElement(read());
                c = skip();
                if (c != ',' && c != ';') in.unread(c);
            }
            return v;
        }
        if (c == '"') {
            return readString();
        }
        String word = readWord(c);
        if (word.equals("true")) return Boolean.TRUE;
        if (word.equals("false")) return Boolean.FALSE;
        try {
            if (word.endsWith("L")) return Long.valueOf(word.substring(0, word.length() - 1));
            if (word.indexOf('.') >= 0 || word.indexOf('e') >= 0 || word.indexOf('E') >= 0) {
                return Double.valueOf(word);
            }
            return Integer.valueOf(word);
        } catch (NumberFormatException e) {
            throw new IOException("bad value " + word);
        }
    }

    // next character that is neither white space nor in a comment
    private int skip() throws IOException {
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '#') {
                while ((c = in.read()) >= 0 && c != '\n') { }
            } else if (!Character.isWhitespace(c)) {
                return c;
            }
        }
        return -1;
    }

    private String readWord(int c) throws IOException {
        StringBuilder b = new StringBuilder();
        while (c >= 0 && (Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '-' || c == '+')) {
            b.append((char) c);
            c = in.read();
        }
        if (c >= 0) in.unread(c);
        if (b.length() == 0) throw new IOException("unexpected " + (char) c);
        return b.toString();
    }

    private String readString() throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) != '"') {
            if (c < 0) throw new EOFException("unclosed string");
            if (c == '\\') {
                c = in.read();
                if (c == 'n') c = '\n';
                else if (c == 't') c = '\t';
                else if (c < 0) throw new EOFException("unclosed string");
            }
            b.append((char) c);
        }
        return b.toString();
    }
}
