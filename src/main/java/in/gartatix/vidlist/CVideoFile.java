/*
 * Holds metadata parsed from the first SLATESIZE-byte header of a video file. ReadData validates
 * the header and fills the fields, which stay null when validation fails.
 */
package in.gartatix.vidlist;

import in.gartatix.httpserv.CGartatixServer;
import in.lp.andvid.MainActivity;

import java.io.File;
import java.io.Serializable;

public class CVideoFile implements Serializable {
    private static final long serialVersionUID = -5167619411447885060L;
    private String _videoName;
    private String _videoNameUnderscored;
    private String _package;
    private String _videoGUID;
    private String _absolutePath;

    public String get_videoName() {
        return _videoName;
    }

    public String get_videoNameUnderscored() {
        return _videoNameUnderscored;
    }

    public String get_package() {
        return _package;
    }

    public String get_videoGUID() {
        return _videoGUID;
    }

    public String get_absolutePath() {
        return _absolutePath;
    }

    public String GetStringFromArray(byte[] b, int iStart, int iTotal)
    {
        StringBuilder sb = new StringBuilder(iTotal);
        for (int i = 0; i < iTotal; ++i)
            sb.append((char)b[iStart+i]);
        // Each byte becomes one char, and trim drops space and NUL padding; iStart + iTotal must
        // not exceed b.length.
        return sb.toString().trim();
    }

    public boolean ReadData(File f)
    {
        // Set even when validation fails.
        _absolutePath = f.getAbsolutePath();
        CVidFileReader cvfr = new CVidFileReader(_absolutePath);
        byte[] bMetadata;
        bMetadata = new byte[CGartatixServer.SLATESIZE];
        cvfr.fillByteArray(bMetadata, 0, bMetadata.length);
        boolean bValid = false;
        // A header is valid only when bytes 0–7 read "gartatix" and bytes 700–709 equal
        // MainActivity.HOVENCLIENTID.
        if(GetStringFromArray(bMetadata, 0, 8).equals("gartatix")) {
            bValid = GetStringFromArray(bMetadata, 700, 10).equals(MainActivity.HOVENCLIENTID);
        }
        if(bValid)
        {
            // Fixed field offsets: package 50–54, underscored name 100–249, GUID 600–631, display
            // name 750–899.
            _package = GetStringFromArray(bMetadata, 50, 5);
            _videoNameUnderscored = GetStringFromArray(bMetadata, 100, 150);
            _videoGUID = GetStringFromArray(bMetadata, 600, 32);
            _videoName = GetStringFromArray(bMetadata, 750, 150);
        }
        return bValid;
    }
}
