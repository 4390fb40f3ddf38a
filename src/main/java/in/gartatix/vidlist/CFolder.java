/*
 * A serializable pairing of a folder name with the video files found in it; the list is kept by
 * reference, not copied.
 */
package in.gartatix.vidlist;

import java.io.Serializable;
import java.util.List;

public class CFolder implements Serializable {
    private static final long serialVersionUID = -367400130918787388L;
    private String _name;
    private List<CVideoFile> _files;

    public CFolder(String name, List<CVideoFile> files)
    {
        _name = name;
        _files = files;
    }

    public String get_name() {
        return _name;
    }

    public List<CVideoFile> get_files() {
        return _files;
    }
}
