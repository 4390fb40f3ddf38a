/*
 * Reads a byte range of a named file into the start of a caller's array and swallows any error.
 */
package in.gartatix.vidlist;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CVidFileReader {
    private String _fileName;

    public CVidFileReader(String fileName)
    {
        _fileName = fileName;
    }

    public void fillByteArray(byte[] bIn, int skipFromStartOfFile, int numberOfBytesToReadFromFile)
    {
        File f = new File(_fileName);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            fis.skip(skipFromStartOfFile);
            // A single read may fill fewer bytes than asked, and a short file or an exception
            // leaves the rest of bIn unchanged; the stream is closed in every case.
            fis.read(bIn, 0, numberOfBytesToReadFromFile);
        }
        catch (Exception e)
        {
            // leave the array as it is
        }
        finally {
            closeQuietly(fis);
        }
    }

    private static void closeQuietly(InputStream s) {
        if (s == null) return;

        try {
            s.close();
        } catch (IOException e) {
            // ignore
        }
    }
}
