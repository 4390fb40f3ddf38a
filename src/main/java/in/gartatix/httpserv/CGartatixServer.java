/*
 * A NanoHTTPD server that serves one chosen file, and only to requests carrying a matching code.
 * setFileToPlay loads the bytes after the file's header into the static bDecrypted buffer, XORs
 * them with a key derived from the package code, stores the code and unpauses the server. serve
 * then checks request parameters against that code, and the pause flag gates what it returns.
 */
package in.gartatix.httpserv;

import in.gartatix.cryptography.CHasher;
import in.gartatix.vidlist.CVidFileReader;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class CGartatixServer extends NanoHTTPD{

    public static int SLATESIZE = 1024;
    public static int ENCRYPTIONDEPTH = 100;
    /**
     * Shared by all instances and read by CGartatixFileStream; 1024 × 100 = 102400 bytes covering
     * the region right after the header.
     */
    public static byte[] bDecrypted = new byte[SLATESIZE * ENCRYPTIONDEPTH];

    private String secretCode;
    private boolean serverPaused = true;
    private String _fileToPlay = "";

    public CGartatixServer(int port) throws IOException
    {
        super(port);
    }

    public void startServingFiles()
    {
        serverPaused = false;
    }

    public void stopServingFiles()
    {
        serverPaused = true;
    }

    public void setFileToPlay(String fileName, int secretCode, String packageCode)
    {
        _fileToPlay = fileName;
        this.secretCode = String.valueOf(secretCode);
        CVidFileReader cvfr = new CVidFileReader(_fileToPlay);
        cvfr.fillByteArray(bDecrypted, SLATESIZE, bDecrypted.length);
        String str = CHasher.GetMD5Hash(packageCode);
        byte[] bKey = new byte[32];
        int i = 0;
        for (i = 0; i < 32; i++) {
            // The key is the 32 ASCII characters of the uppercase MD5 hex of packageCode.
            bKey[i] = (byte) str.charAt(i);
        }
        // XOR each slate-sized block with the MD5 hex string of the package code
        for (int iBlock = 0; iBlock < ENCRYPTIONDEPTH; iBlock++) {
            i = 0;
            int x = 0;
            while((x++) < SLATESIZE)
            {
                if (32 == i) {
                    i = 0;
                }
                // x runs from 1 to 1024, so x - 1 indexes within the block; the key wraps every 32
                // bytes, e.g. byte 1057 is block 1, offset 33, key index 1.
                bDecrypted[SLATESIZE * iBlock + x - 1] ^= bKey[i++];
            }
        }

        serverPaused = false;
    }

    @Override
    public Response serve(String uri, String method, Properties header, Properties parms, Properties files) {
        if(!serverPaused) {
            Enumeration<?> e = parms.propertyNames();
            while(e.hasMoreElements()) {
                String name = (String) e.nextElement();
                // A match on any parameter's value is enough, and the parameter name is ignored;
                // before setFileToPlay, secretCode is null, so no value matches.
                if (parms.getProperty(name).equals(secretCode))
                {
                    return serveFile(_fileToPlay, header);
                }
            }
        }
        return serveFile("", header);
    }

    public void stopServer()
    {
        serverPaused = true;
        _fileToPlay = "";
        stop();
    }
}
