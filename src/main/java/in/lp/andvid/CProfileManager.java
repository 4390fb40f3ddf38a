/*
 * Keeps profile values in a private SharedPreferences file: a user ID, a view flag, time-based
 * seeds and MD5 hashes built from them. The device ID hashes ANDROID_ID together with a seed that
 * is created once, so it stays stable while the preferences persist. App hashes combine that
 * device ID with a second seed, either global or per package. The matching seed reset must run
 * before the hash reset, or the hash is built from the old or default seed. Every write calls
 * commit, which writes synchronously.
 */
package in.lp.andvid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import in.gartatix.cryptography.CHasher;

import java.util.Calendar;

public class CProfileManager
{
	public static final String ANDMARK = "@_";
	private static final String PREFNAME = "andvid";
	private final String USERID = "UserID";
	private final String RANDGUID = "RandGUID";
	private final String RANDGUID2 = "RandGUID2";
	private final String VIEWSUCCESS = "ViewSuccess";
	private final String APPHASH = "AppHash";
	private Context m_ctxt;
	private SharedPreferences m_sp;
	
	public String ReadUserID()
	{
		return m_sp.getString(USERID, "HOVENNOX");
	}
	
	public boolean ReadViewSuccess()
	{
		return m_sp.getBoolean(VIEWSUCCESS, false);
	}
	
	public void SetViewSuccess(boolean val)
	{
		m_sp.edit().putBoolean(VIEWSUCCESS, val).commit();
	}
	
	public void SaveUserID(String userID)
	{
		m_sp.edit().putString(USERID, userID).commit();
	}
	
	/**
	 * Creates the seed only when none is stored, as the current time in milliseconds written as
	 * decimal text. Later calls return the stored value.
	 */
	public String GetOrSetRandGuid()
	{
		String ret = m_sp.getString(RANDGUID, null);
		if(ret==null)
		{
			Calendar calendar = Calendar.getInstance();
			ret = String.valueOf(calendar.getTimeInMillis());
			m_sp.edit().putString(RANDGUID, ret).commit();
		}
		return ret;
	}
	
	public void ResetRandGuid2()
	{
		String ret;
		Calendar calendar = Calendar.getInstance();
		ret = String.valueOf(calendar.getTimeInMillis());
		m_sp.edit().putString(RANDGUID2, ret).commit();
	}
	
	public String GetRandGuid2()
	{
		String ret = m_sp.getString(RANDGUID2, "0");
		return ret;
	}
	
	public void ResetAppHash()
	{
		// If ResetRandGuid2 has never been called, the seed read here is the default "0".
		m_sp.edit().putString(APPHASH, CHasher.GetMD5Hash(String.format("%s%s", ReadUniqueDeviceID(), GetRandGuid2()))).commit();
	}
	
	public String GetAppHash()
	{
		String ret = m_sp.getString(APPHASH, "00000000000000000000000000000000");
		return ret;
	}
	
	public CProfileManager(Context ctx)
	{
		m_ctxt = ctx;
		m_sp = m_ctxt.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Calling this also stores the first seed if none exists yet.
	 */
	public String ReadUniqueDeviceID()
	{
		String androidId = Settings.Secure.getString(m_ctxt.getContentResolver(), Settings.Secure.ANDROID_ID);
		return CHasher.GetMD5Hash(String.format("%s%s", androidId, GetOrSetRandGuid()));
	}
	
	public String ReadPackageKey(String strPackage)
	{
		// The package name itself is the preference key, so it shares one namespace with fixed
		// keys such as UserID.
		return m_sp.getString(strPackage, "0");
	}
	
	public void SavePackageKey(String strPackage, String strKey)
	{
		m_sp.edit().putString(strPackage, strKey).commit();
	}
	
	public void ResetRandGuid3(String strPackage)
	{
		String ret;
		Calendar calendar = Calendar.getInstance();
		ret = String.valueOf(calendar.getTimeInMillis());
		// Per-package keys add a suffix. For example, package "a.b" keeps its seed under "a.bR3"
		// and its hash under "a.bH3".
		m_sp.edit().putString(String.format("%sR3", strPackage), ret).commit();
	}
	
	public String GetRandGuid3(String strPackage)
	{
		String ret = m_sp.getString(String.format("%sR3", strPackage), "0");
		return ret;
	}
	
	public void ResetAppHash3(String strPackage)
	{
		m_sp.edit().putString(String.format("%sH3", strPackage),
				CHasher.GetMD5Hash(String.format("%s%s", ReadUniqueDeviceID(), GetRandGuid3(strPackage)))).commit();
	}
	
	public String GetAppHash3(String strPackage)
	{
		String ret = m_sp.getString(String.format("%sH3", strPackage), "00000000000000000000000000000000");
		return ret;
	}
}
