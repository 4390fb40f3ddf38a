/*
 * Switches a ViewFlipper between five screens by name rather than by child index. Each index
 * constant must match the position of its child in the flipper. The two methods that show text set
 * it before switching, so the screen appears with its new text already in place.
 */
package in.lp.andvid;

import android.widget.TextView;
import android.widget.ViewFlipper;

public class CViewFlipper
{
	private final int 
		VIEW_PLEASEWAIT = 0,
		VIEW_FILEBROWSER = 1,
		VIEW_REGISTER = 2,
		VIEW_MESSAGE = 3,
		VIEW_KEYREQUIRED = 4;
	private ViewFlipper mVF;
	private TextView mStatusText;
	private TextView mMessageText;
	
	public CViewFlipper(ViewFlipper vf, TextView txtStatus, TextView txtMessage)
	{
		mVF = vf;
		mStatusText = txtStatus;
		mMessageText = txtMessage;
	}
	
	public void ShowPleaseWait(String message)
	{
		mStatusText.setText(message);
		mVF.setDisplayedChild(VIEW_PLEASEWAIT);
	}
	
	public void ShowMessage(String message)
	{
		mMessageText.setText(message);
		mVF.setDisplayedChild(VIEW_MESSAGE);
	}
	
	public void ShowRegistration()
	{
		mVF.setDisplayedChild(VIEW_REGISTER);
	}
	
	public void ShowFileBrowser()
	{
		mVF.setDisplayedChild(VIEW_FILEBROWSER);
	}
	
	public void ShowKeyRequired()
	{
		mVF.setDisplayedChild(VIEW_KEYREQUIRED);
	}
}
