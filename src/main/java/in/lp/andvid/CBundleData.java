/*
 * Serializable holder that carries a video file, neighboring folder text and SD card folder list
 * together as one object.
 */
package in.lp.andvid;

import in.gartatix.vidlist.CFolder;
import in.gartatix.vidlist.CVideoFile;

import java.io.Serializable;
import java.util.List;

public class CBundleData implements Serializable
{
	private static final long serialVersionUID = -5023213861770820647L;
	
	public CVideoFile videoFile;
	public String neighboringFolders;
	public List<CFolder> sdcardFolderList;
}
