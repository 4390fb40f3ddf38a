/*
 * Finds playable video files on storage and groups them into CFolder entries. The list is built
 * once and cached in mVideoList until SetVideos replaces it. A file counts when it ends in .MPX,
 * in any case, and CVideoFile.ReadData accepts its header. Each search root is scanned one level
 * deep: every subdirectory holding a valid file becomes a folder named after it, and valid files
 * lying directly in the root are gathered into one folder named MainActivity.CLIENTVIDEOFOLDER.
 * The listFiles calls are used only for their filter callbacks, and the arrays they return are
 * discarded.
 */
package in.gartatix.vidlist;

import android.os.Environment;

import in.lp.andvid.MainActivity;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CVideoSearcher implements Serializable {
    private static final long serialVersionUID = 2283070388509930854L;
    private final String TAG="CVidS";
    /**
     * Holds the names of the top-level external-storage directories, each followed by "; ", or a
     * replacement message; it is cleared only in the non-x86 branch.
     */
    public StringBuilder sbNeighboringFolders = new StringBuilder();
    private List<CFolder> mVideoList = null;

    public void SetVideos(List<CFolder> lst)
    {
        this.mVideoList = lst;
    }

    public void SetNeighboringFolders(String s)
    {
        this.sbNeighboringFolders = new StringBuilder(s);
    }

    public List<CFolder> GetVideos()
    {
        // Null means no search has run yet; an empty list from an earlier search is returned as
        // is, without rescanning, and callers share this same instance.
        if(mVideoList == null)
        {
            mVideoList = new ArrayList<>();
            if(MainActivity.isFORX86) {
                // Each fixed mount point is scanned separately, so loose files in several of them
                // produce several folders with the same CLIENTVIDEOFOLDER name.
                processDirectoryX86(new File("/storage/usb0"));
                processDirectoryX86(new File("/storage/usb1"));
                processDirectoryX86(new File("/storage/usb2"));
                processDirectoryX86(new File("/storage/usb3"));
            }
            else {
                // Cleared first because the filter below appends to it.
                sbNeighboringFolders.setLength(0);
                String state = Environment.getExternalStorageState();

                // Read-only media are scanned too; if storage is not mounted, the list stays
                // empty.
                if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    File dir = Environment.getExternalStorageDirectory();
                    // This pass only records directory names and adds nothing to the list.
                    dir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            if (pathname.isDirectory()) {
                                sbNeighboringFolders.append(String.format("%s; ", pathname.getName()));
                                return true;
                            }
                            return false;
                        }
                    });
                    dir = new File(dir, MainActivity.CLIENTVIDEOFOLDER);
                    // Creates the client folder if it is absent; the result is ignored, and an
                    // existing folder is left as is.
                    dir.mkdir();
                    final List<CVideoFile> lsOpenFiles = new ArrayList<>();
                    dir.listFiles(new FileFilter() {
                        public boolean accept(File entry) {
                            if (entry.isDirectory()) {
                                final String strFolderName = entry.getName();
                                final List<CVideoFile> lsFiles = new ArrayList<>();

                                entry.listFiles(new FileFilter() {
                                    public boolean accept(File file) {
                                        if (file.isFile()) {
                                            // Uppercasing with Locale.ENGLISH keeps the suffix
                                            // test independent of the device locale.
                                            if (file.getName().toUpperCase(Locale.ENGLISH).endsWith(".MPX")) {
                                                CVideoFile cf = new CVideoFile();
                                                boolean bVal = cf.ReadData(file);

                                                if (bVal) {
                                                    lsFiles.add(cf);
                                                }
                                            }
                                        }
                                        return true;
                                    }
                                });
                                if (lsFiles.size() > 0) {
                                    // Subfolders with no valid files are left out, and deeper
                                    // nesting is not searched.
                                    mVideoList.add(new CFolder(strFolderName, lsFiles));
                                }
                                return true;
                            } else if (entry.isFile()) {
                                if (entry.getName().toUpperCase(Locale.ENGLISH).endsWith(".MPX")) {
                                    CVideoFile cf = new CVideoFile();
                                    boolean bVal = cf.ReadData(entry);
                                    if (bVal) {
                                        lsOpenFiles.add(cf);
                                        return true;
                                    }
                                }

                            }
                            return false;
                        }
                    });
                    // When any neighboring directory name contains "bstfolder" in any case, the
                    // loose files are dropped and the name list is replaced by "Parsing Error";
                    // subfolder entries already added remain.
                    if(sbNeighboringFolders.toString().toLowerCase(Locale.ENGLISH).contains("bstfolder"))
                    {
                        sbNeighboringFolders.setLength(0);
                        sbNeighboringFolders.append("Parsing Error");
                        lsOpenFiles.clear();
                    }
                    if (lsOpenFiles.size() > 0) {
                        // The loose-file folder is added after all subfolder entries.
                        mVideoList.add(new CFolder(MainActivity.CLIENTVIDEOFOLDER, lsOpenFiles));
                    }
                }

            }
        }
        return (mVideoList);
    }

    /**
     * Runs the same one-level scan as the non-x86 branch on one root and appends straight to
     * mVideoList. A missing or unreadable directory makes listFiles return null without calling
     * the filter, so nothing is added.
     */
    void processDirectoryX86(File d)
    {
        final List<CVideoFile> lsOpenFiles = new ArrayList<>();
        d.listFiles(new FileFilter() {
            public boolean accept(File entry) {
                if(entry.isDirectory())
                {
                    final String strFolderName = entry.getName();
                    final List<CVideoFile> lsFiles = new ArrayList<>();

                    entry.listFiles(new FileFilter() {
                        public boolean accept(File file) {
                            if(file.isFile())
                            {
                                if(file.getName().toUpperCase(Locale.ENGLISH).endsWith(".MPX"))
                                {
                                    CVideoFile cf = new CVideoFile();
                                    boolean bVal = cf.ReadData(file);

                                    if(bVal) {
                                        lsFiles.add(cf);
                                    }
                                }
                            }
                            return true;
                        }
                    });
                    if(lsFiles.size()>0) {
                        mVideoList.add(new CFolder(strFolderName, lsFiles));
                    }
                    return true;
                }
                else if(entry.isFile())
                {
                    if(entry.getName().toUpperCase(Locale.ENGLISH).endsWith(".MPX"))
                    {
                        CVideoFile cf = new CVideoFile();
                        boolean bVal = cf.ReadData(entry);
                        if(bVal) {
                            lsOpenFiles.add(cf);
                            return true;
                        }
                    }
                    return false;
                }
                return false;
            }
        });
        if(lsOpenFiles.size()>0)
        {
            mVideoList.add( new CFolder(MainActivity.CLIENTVIDEOFOLDER, lsOpenFiles));
        }
    }
}
