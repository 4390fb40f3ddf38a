/*
 * A file stream that skips the file's header block and, for the bytes that follow it, returns the
 * shared decrypted buffer in place of the file's own bytes.
 */
package in.gartatix.httpserv;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CGartatixFileStream extends FileInputStream {

    public ByteArrayInputStream mEncryptedStream;

    @Override
    public int available() throws IOException {
        return super.available();
    }

    @Override
    public int read(byte[] byteArray, int byteOffset, int byteCount) throws  IOException
    {
        // The file is read first so its position advances, keeping file and buffer offsets
        // aligned; skip moves both for the same reason.
        int iRead = super.read(byteArray, byteOffset, byteCount);
        // Overwrite the bytes just read with the decrypted block while it lasts
        if(mEncryptedStream.available()>0)
        mEncryptedStream.read(byteArray, byteOffset, iRead);
        return iRead;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        mEncryptedStream.skip(byteCount);
        return super.skip(byteCount);
    }

    public CGartatixFileStream(File f) throws IOException {
        super(f);
        // super.skip moves only the file past the header, while the buffer starts at index 0,
        // which holds the bytes that follow the header.
        super.skip(CGartatixServer.SLATESIZE);
        mEncryptedStream = new ByteArrayInputStream(CGartatixServer.bDecrypted);
    }
}
