/*
 * Reads classpath resources into byte arrays, parses string table files into String arrays, and
 * offers small helpers for editing typed text. loadStrings tries the named file, then the Locale
 * application property and the device microedition.locale, each in full and by first two
 * characters, then en.str. The chosen bytes hold a two-byte count followed by zero-terminated
 * strings, each decoded by decodeString.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class StringResources implements Config {

    public static final byte[] readResource(String path) {
        // Adds a leading slash so the lookup starts at the root; a missing resource gives a null
        // stream, whose failure in readAll is caught and returned as null.
        if (path.charAt(0) != '/') {
            path = new StringBuffer().append('/').append(path).toString();
        }
        try {
            return readAll(App.instance.getClass().getResourceAsStream(path));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end and closes it, also when reading fails.
     */
    public static final byte[] readAll(InputStream is) throws IOException {
        try {
            byte[] data = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int len = 1;
            while (len > 0) {
                if ((len = is.read(data)) > 0) {
                    bos.write(data, 0, len);
                }
            }
            return bos.toByteArray();
        } finally {
            is.close();
        }
    }

    /**
     * With cycle set and the last character found in set, that character becomes the next one in
     * set, wrapping: set "ABC", "xC" gives "xA". Otherwise set's first character is appended while
     * str is shorter than len.
     */
    public static final String padString(String str, int len, boolean cycle, String set) {
        int i = -1;
        if (cycle) {
            if (str.length() > 0 && (i = set.indexOf(str.charAt(str.length() - 1))) >= 0) {
                i = (i + 1) % set.length();
                str = new StringBuffer().append(str.substring(0, str.length() - 1)).append(set.charAt(i)).toString();
            }
        }
        if (i == -1 && str.length() < len) {
            str = new StringBuffer().append(str).append(set.charAt(0)).toString();
        }
        return str;
    }

    public static final String dropLastChar(String str) {
        if (str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }
    
    public static final String[] loadStrings(String fileName) {

        byte[] data = null;
        String str[] = null;

        if (fileName != null) {
            data = readResource(new StringBuffer().append("/").append(fileName).append(".str").toString());
        }

        if (data == null) {

            String locale = App.instance.getAppProperty("Locale");
            if (locale != null) {
                data = readResource(new StringBuffer().append("/").append(locale).append(".str").toString());
            }

            if (locale != null && data == null) {
                // Falls back to the first two characters of the tag, so "en-US" tries /en.str.
                data = readResource(new StringBuffer().append("/").append(locale.substring(0, 2)).append(".str").toString());
            }

            if (data == null) {
                locale = System.getProperty("microedition.locale");
            }

            if (locale != null && data == null) {
                data = readResource(new StringBuffer().append("/").append(locale).append(".str").toString());
            }

            if (locale != null && data == null) {
                data = readResource(new StringBuffer().append("/").append(locale.substring(0, 2)).append(".str").toString());
            }

            if (data == null) {
                data = readResource("/en.str");
            }

        }

        // Bad data, such as a null array or a missing terminator, ends parsing; the caller then
        // gets null or a partly filled array.
        try {

            // total number of strings encoded as: high byte * 256 + low byte
            int count = (data[0] & 0xFF) << 8 | (data[1] & 0xFF);
            str = new String[count];

            int sLen = 0;
            // sPos starts past the count bytes and after each terminator skips the string and its
            // zero: bytes 00 02 h i 00 x 00 yield "hi" at 2, then "x" at 5.
            int sPos = 2;

            for (int i = 0; i < count; i++) {
                for (int j = 0; j < 5000; j++) {
                    // strings are separated with a 0 byte
                    if (data[sPos + j] == 0) {
                        str[i] = decodeString(data, sPos, sLen, i);
                        sPos += sLen + 1;
                        sLen = 0;
                        break;
                    }
                    sLen++;
                }
            }

        } catch (Exception e) {
        }

        return str;
    }

    static final String decodeString(byte stringData[], int offset, int len, int strIdx) {

        int ch = 0;
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < len; i++) {
            // A byte with its high bit set joins the next byte's low six bits: 0xC3 0xA9 gives
            // 0x03<<6 | 0x29 = 0xE9.
            if (((ch = stringData[offset + i]) & 0x80) != 0) {
                if (++i < len) {
                    ch = (ch << 6 & 0xfc0) | (stringData[offset + i] & 0x3f);
                }
            }
            sb.append((char)ch);
        }
        return sb.toString();
    }

}
