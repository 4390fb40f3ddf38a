/*
 * Lists the video files found on the device and checks a key before playing one. The key is tied
 * to the package code, this device's build properties and a stored install record. onCreate reads
 * the stored device and user data and fills the customer strings. It builds the device parameter
 * string, restores any saved list and scans for videos on a background thread, posting the result
 * back through the shared Handler. Tapping a video runs the key check; the key screen then either
 * checks a typed key locally or starts a chain of HTTP POSTs through the inner AsyncTask. The view
 * flipper wrapper switches between the browser, message, key, wait and registration screens.
 */
package in.lp.andvid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import in.gartatix.cryptography.CHasher;
import in.gartatix.vidlist.CFolder;
import in.gartatix.vidlist.CFolderAdapter;
import in.gartatix.vidlist.CVideoFile;
import in.gartatix.vidlist.CVideoSearcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Handles its own clicks: child clicks in the video list start the key check, and button clicks
 * start key entry, registration, closing or returning to the list.
 */
public class MainActivity extends Activity implements
		ExpandableListView.OnChildClickListener,
		View.OnClickListener{

	//CONFIGURED STUFFS START----------
	private static final boolean isOfflineBased = true;

	/**
	 * Target of the first registration POST (uauth); a matching reply leads to a second POST to
	 * CLIENTCONTROLPANEL.
	 */
	static final String HOVENCLIENTVERIFICATIONSITE = "http://verify.example/VidPlay/KeyGen/Default.aspx";
	/**
	 * Chooses the branch in Customize and the field rules in doRegister.
	 */
	ECustomers customer = ECustomers.CATALKA;

	/**
	 * Overwritten in onCreate by isOSX86(), so this initial value only holds before the first
	 * onCreate.
	 */
	public static boolean isFORX86 = true;
	/**
	 * Intent extra key under which launchVideo passes the chosen CVideoFile.
	 */
	public static final String VIDEOFILEEXTRA= "vidfile";
	public static final boolean isDebug = false;
	//CONFIGURED STUFFS END----------

	//These values depend on customer
	public static String CLIENTVIDEOFOLDER, HOVENCLIENTID;
	/**
	 * Set by Customize for the current customer; the email also appears in the key-required text.
	 */
	String CLIENTCONTROLPANEL, CLIENT_EMAIL, CLIENT_PHONE;
	
	/**
	 * Holds CProfileManager.ANDMARK followed by the email, so the email is recovered by stripping
	 * ANDMARK's length.
	 */
	String userID;
	/**
	 * Device id read from the profile; it is hashed with the install time to check the app hash
	 * and is sent as pccode at registration.
	 */
	String userPCCode;
	/**
	 * When true, a failed authentication reply pre-fills the email field with the stored userID
	 * and locks it.
	 */
	boolean userIsOld;

	CVideoSearcher m_cvs = new CVideoSearcher();
	CVideoFile currentVideoFile;
	CViewFlipper m_cvf;
	/**
	 * Filled only by isOSX86(); the key computations in onChildClick and doRegisterOffline
	 * concatenate it, so isOSX86 must run before either.
	 */
	private String strDeviceParameters;

	/**
	 * Created at field initialisation on the UI thread, so runnables posted to it from the scan
	 * thread run on the UI thread and may touch views.
	 */
	Handler h = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		m_cvf = new CViewFlipper((ViewFlipper)findViewById(R.id.vf), (TextView)findViewById(R.id.txtStatus), (TextView)findViewById(R.id.txtMessage));

		// Also builds strDeviceParameters as a side effect, which the key checks later depend on.
		isFORX86 = isOSX86();

		CProfileManager cpm = new CProfileManager(this);
		
		userPCCode = cpm.ReadUniqueDeviceID();
		userID = cpm.ReadUserID();
		userIsOld = cpm.ReadViewSuccess();

		
		// Runs before the scan thread starts, so CLIENTVIDEOFOLDER is set when the no-videos
		// message is formatted.
		Customize();

		findViewById(R.id.btnRegister).setOnClickListener(this);
		findViewById(R.id.btnEnterKey).setOnClickListener(this);
		
		// Restores the list, neighbouring folders and selected file saved by onSaveInstanceState,
		// before the background scan starts.
		if (savedInstanceState != null){
			CBundleData cbd = (CBundleData)savedInstanceState.getSerializable("bundleData");
			if(cbd != null){
				m_cvs.SetVideos(cbd.sdcardFolderList);
				m_cvs.SetNeighboringFolders(cbd.neighboringFolders);
				currentVideoFile = cbd.videoFile;
			}
		}

		new Thread(new Runnable(){
			public void run() {
				// Scan for videos off the UI thread, then fill the list on the UI thread
				m_cvs.GetVideos();
				// Views may only be changed on the UI thread, so the adapter or message is applied
				// inside this posted runnable.
				h.post(new Runnable(){
					public void run() {
						List<CFolder> lsFolders = m_cvs.GetVideos();
						if(lsFolders.size() > 0){
							ExpandableListView elvFiles = (ExpandableListView)findViewById(R.id.elvFiles);
							elvFiles.setAdapter(new CFolderAdapter(MainActivity.this, lsFolders));
							elvFiles.setOnChildClickListener(MainActivity.this);
						}else{ // no video files found
							// On x86 builds the message only asks for videos on USB; otherwise it
							// names CLIENTVIDEOFOLDER and lists the neighbouring folders the
							// searcher recorded.
							if(isFORX86){
								m_cvf.ShowMessage("No video files found. Please copy your videos to USB and then retry.");
							}else{
								m_cvf.ShowMessage(String.format("No video files found. To make your videos discoverable, connect your device to a PC and look for a folder called '%s'. Most likely, it's going to be on your phone memory. If you don't find it there it should be on your sdcard. Place your mpx videos inside it. For better grouping, you can create sub-folders inside '%s', and then place videos inside them. To help you locate the '%s' folder, its neighboring folders are listed here: %s",
										CLIENTVIDEOFOLDER, CLIENTVIDEOFOLDER, CLIENTVIDEOFOLDER, m_cvs.sbNeighboringFolders));
							}
						}
					}});
			}}).start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		CBundleData cbd = new CBundleData();

		// Stores the folder list, the selected file and the neighbouring folder text so onCreate
		// can restore them.
		cbd.sdcardFolderList = m_cvs.GetVideos();
		cbd.videoFile = currentVideoFile;
		cbd.neighboringFolders = m_cvs.sbNeighboringFolders.toString();
		outState.putSerializable("bundleData", cbd);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Every start returns the flipper to the file browser, so a key or message screen does not
		// survive leaving and coming back.
		m_cvf.ShowFileBrowser();
	}

	public static void showToast(String message, Context ctxt) {
		Toast.makeText(ctxt, message, Toast.LENGTH_SHORT).show();		
	}

	private void Customize(){

		String strEMailHeading, strPhoneHeading, strPaymentParticularsHeading;
		strEMailHeading = "EMail";
		strPhoneHeading = "Phone";
		strPaymentParticularsHeading = "Payment Particulars";

		String strCustomer = "";
		// Only CATALKA sets the client strings; any other customer leaves them null and shows an
		// empty owner line.
		switch(customer){
		case CATALKA:
			CLIENTCONTROLPANEL = "http://panel.example/VidPlay/Default.aspx";
			HOVENCLIENTID = "catalka";
			CLIENTVIDEOFOLDER = "IPLAY";
			CLIENT_PHONE = "+00-0000000000";
			CLIENT_EMAIL = "admin@store.example";
			strCustomer = "Sample Store - http://www.store.example";
			break;
		default:
			break;
		}

		((TextView)findViewById(R.id.txtOwner)).setText(strCustomer);
		((EditText)findViewById(R.id.txthdgEMail)).setHint(strEMailHeading);
		((EditText)findViewById(R.id.txthdgphon)).setHint(strPhoneHeading);
		((EditText)findViewById(R.id.txthdgPaymentParticulars)).setHint(strPaymentParticularsHeading);
	}

	/**
	 * Despite the name, returns a span in milliseconds, which onChildClick adds to a millisecond
	 * install time; for example 'K' gives 604800000 = 7 × 86,400,000. Any code not listed falls
	 * back to one year.
	 */
	private long ConvertPackageCodeToSeconds(char cPackageIn){
		/*
		L - 2YR - 63072000000
		F - 1MTH - 2592000000
		M - 45D - 3888000000
		X - 90D - 7776000000
		Q - 180D - 15552000000
		Y - 60D - 5184000000
		H - 14D - 1209600000
		T - 3D - 259200000
		K - 7D - 604800000
		A-Z - 1YR - 31536000000
		 */

		switch(cPackageIn){
		case 'L':
			return 63072000000L;
		case 'F':
			return 2592000000L;
		case 'M':
			return 3888000000L;
		case 'X':
			return 7776000000L;
		case 'Q':
			return 15552000000L;
		case 'Y':
			return 5184000000L;
		case 'H':
			return 1209600000L;
		case 'T':
			return 259200000L;
		case 'K':
			return 604800000L;
		default:
			return 31536000000L;
		}
	}

	/**
	 * Gives the digit that CheckSumAuthorizationKey writes as the first character of the key, so
	 * the key shows its package; for example 'K' gives '2', and unlisted codes give '9'.
	 */
	private char ConvertPackageCodeToInt(char cPackageIn){	
		switch(cPackageIn){
		case 'L':
			return '0';
		case 'T':
			return '1';
		case 'K':
			return '2';
		case 'H':
			return '3';
		case 'F':
			return '4';
		case 'M':
			return '5';
		case 'Y':
			return '6';
		case 'X':
			return '7';
		case 'Q':
			return '8';
		default:
			return '9';
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The group and child positions index straight into the searcher's current list, so the
		// adapter must have been built from that same list.
		List<CFolder> ls = m_cvs.GetVideos();
		CVideoFile cvf = (CVideoFile)ls.get(groupPosition).get_files().get(
				childPosition);
		currentVideoFile = cvf;

		boolean bOK = false;

		// The device parameters make up the second layer of credentials.
		// Note that the order of parameters is very important.
		String strTokenMachine = strDeviceParameters;

		// App Hash 3 = MD5Hash<LP Unique Device ID><Random GUID 3>
		// The install data is reset if the clock is behind the install time, the package has expired
		// or the app hash no longer matches this device

		String strPackage = cvf.get_package(), strRandGUID3;
		long installTime, yearFromInstallTime, currentTime;

		CProfileManager cpm = new CProfileManager(MainActivity.this);
		strRandGUID3 = cpm.GetRandGuid3(strPackage);
		// Throws NumberFormatException if the stored value is not a plain number.
		installTime = Long.valueOf(strRandGUID3); // The random GUID 3 holds the install time
		// For package "K…" with installTime 1,000,000,000,000 the expiry is 1,000,604,800,000,
		// seven days later.
		yearFromInstallTime = installTime + ConvertPackageCodeToSeconds(strPackage.charAt(0));
		currentTime = Calendar.getInstance().getTimeInMillis();

		String strAppHash3 = cpm.GetAppHash3(strPackage);

		// A clock earlier than install, a passed expiry or a hash that no longer matches
		// userPCCode resets the install record, so a new app hash is read and any saved key stops
		// matching.
		if(currentTime < installTime || currentTime > yearFromInstallTime ||
				!strAppHash3.equals(CHasher.GetMD5Hash(String.format("%s%s", userPCCode, strRandGUID3)))){
			cpm.ResetRandGuid3(strPackage);
			cpm.ResetAppHash3(strPackage);
			strAppHash3 = cpm.GetAppHash3(strPackage);
		}

		// The package, device parameters and app hash are concatenated in this fixed order;
		// doRegisterOffline builds the same string, and the two must stay identical.
		String strAuthorizationKey = CHasher.Tokenize(CHasher.GetMD5Hash(strPackage + strTokenMachine + strAppHash3));

		// Package key = EncodeToken(<TOKEN> + <HOVENCLIENTID> + <Package Code>)

		strAuthorizationKey = CheckSumAuthorizationKey(strAuthorizationKey, ConvertPackageCodeToInt(strPackage.charAt(0)));

		String sw = cpm.ReadPackageKey(strPackage);
		// The stored key is valid only if it equals the encoded token plus client id plus package,
		// the same value doRegisterOffline accepts and saves.
		bOK = sw.equals(CHasher.EncodeToken(strAuthorizationKey + HOVENCLIENTID + strPackage));

		if(bOK){
			launchVideo();
		}else{
			((TextView)findViewById(R.id.lblKeyIns2)).setText(String.format("Token Key: %s%nProduct ID: %s", strAuthorizationKey,  strPackage));
			((TextView)findViewById(R.id.lblKeyIns1)).setText(String.format("Send your Product ID and Token Key to %s. The Token Key is: %s and Product ID is: %s",
					CLIENT_EMAIL, strAuthorizationKey,  strPackage));
			m_cvf.ShowKeyRequired();
		}
		// Returning false leaves the click not consumed by this listener.
		return false;
	}


	private void doRegister() {
		String strEMail = ((TextView)findViewById(R.id.txthdgEMail)).getText().toString().trim();
		String strPhone = ((TextView)findViewById(R.id.txthdgphon)).getText().toString().trim();
		String strPayParticulars = ((TextView)findViewById(R.id.txthdgPaymentParticulars)).getText().toString().trim();

		switch(customer){
		case LEX:
			// LEX needs all three fields; other customers need email and phone and send "None"
			// when no payment particulars are given.
			if (strEMail.equals("") || strPhone.equals("") || strPayParticulars.equals("")){
				Toast.makeText(this, "EMail, Member Area ID and Country are all required", Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		default:
			if (strEMail.equals("") || strPhone.equals("")){
				Toast.makeText(this, "Both EMail and Phone are required", Toast.LENGTH_SHORT).show();
				return;
			}
			if (strPayParticulars.equals(""))
				strPayParticulars = "None";
			break;
		}

		
		userID  = CProfileManager.ANDMARK + strEMail;
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		Random rand = new SecureRandom();
		// nextInt(30001) yields 0..30000, so the token lies in 35000..65000 inclusive; the reply
		// must be the MD5 of "OK", the token and "uauth+pccode".
		String strToken = String.valueOf((int)rand.nextInt(30000+1) + 35000);
		params.add(new BasicNameValuePair("uauth", "y")); // indicates that user authentication is to be performed
		params.add(new BasicNameValuePair("uid", HOVENCLIENTID));
		params.add(new BasicNameValuePair("token", String.valueOf(strToken)));
		CUserData cud = new CUserData();
		cud.userPhone = strPhone;
		cud.paymentParticulars = strPayParticulars;
		CGetServerResponse srv = new CGetServerResponse(params, strToken, cud);
		// The second argument is read in doInBackground as the request type that onPostExecute
		// branches on.
		srv.execute(HOVENCLIENTVERIFICATIONSITE, CRequestTypeConstants.RESP_HOVENCLIENTAUTH);
		m_cvf.ShowPleaseWait("Registering, Please wait ...");
	}
	
	private void launchVideo(){
		Intent i = new Intent("in.lp.andvid.videoviewactivity");
		i.putExtra(VIDEOFILEEXTRA, currentVideoFile);
		startActivity(i);
	}

	/**
	 * Needs strIn to have at least 8 characters and, after replacing character 0 with the package
	 * digit and character 7 with '0', to parse as an int. The value is then raised to the next
	 * multiple of 8, or of 7 on rooted devices, always adding at least one step. For example
	 * 40000010 with 8 has remainder 2 and becomes 40000016, while 40000000 becomes 40000008. For
	 * package digit '0' the result is multiplied by 10.
	 */
	private String CheckSumAuthorizationKey(String strIn, char packageIntCode){
		StringBuilder sb = new StringBuilder(strIn);
		sb.setCharAt(0, packageIntCode);
		sb.setCharAt(7, '0');
		int iX = 7;
		if(!CHasher.isPhoneRooted()) // non-rooted devices use a checksum of 8
			iX = 8;
		int iNuAuthorizationKey = Integer.valueOf(sb.toString());
		iNuAuthorizationKey +=  iX - (iNuAuthorizationKey % iX);
		return String.valueOf(iNuAuthorizationKey * (packageIntCode == '0' ? 10 : 1));
	}

	private void doRegisterOffline() {

		// The typed key is upper-cased and trimmed before comparing, so case and surrounding
		// spaces do not matter.
		String strKey = ((TextView)findViewById(R.id.txtKey)).getText().toString().toUpperCase(Locale.ENGLISH).trim();
		if(strKey.equals("")){
			Toast.makeText(this, "Key is required", Toast.LENGTH_LONG).show();
		}else{
			// Assumes a video was tapped first; currentVideoFile is set only in onChildClick or
			// restored from the saved bundle.
			String strPackage = currentVideoFile.get_package();

			String strTokenMachine = strDeviceParameters;
			CProfileManager cpm = new CProfileManager(MainActivity.this);
			String strAppHash3 = cpm.GetAppHash3(strPackage);
			String strAuthorizationKey = CHasher.Tokenize(CHasher.GetMD5Hash(strPackage + strTokenMachine + strAppHash3));
			strAuthorizationKey = CheckSumAuthorizationKey(strAuthorizationKey, ConvertPackageCodeToInt(strPackage.charAt(0)));
			String strMatch = CHasher.EncodeToken(strAuthorizationKey + HOVENCLIENTID + strPackage);

			if(strMatch.equals(strKey)){
				// Saving the key lets the check in onChildClick pass on later taps until the
				// install record is reset.
				cpm.SavePackageKey(strPackage, strKey);
				launchVideo();
			}else{
				Toast errNotif = Toast.makeText(this, "Invalid Key",
						Toast.LENGTH_LONG);
				errNotif.show();
			}
		}
	}
	
	private Boolean isOSX86(){
		
		// The order of these properties fixes the device string used in every key; changing it
		// changes every computed key.
		strDeviceParameters = (
				Build.BOOTLOADER + // Bootloader Version Number
				Build.BRAND + // Brand Ownership of Device
				Build.BOARD + // Board Type of Device
				Build.CPU_ABI + // 1st CPU Architecture Supported of Device
				Build.CPU_ABI2 + // 2nd CPU Architecture Supported of Device
				Build.DEVICE + // Device Type of Device
				Build.FINGERPRINT + // Distinct Android Build #
				Build.HARDWARE + // Device Hardware Description
				Build.HOST + // Host Name
				Build.ID + // Build Change List #
				Build.MANUFACTURER + // Device Manufacturer Name
				Build.MODEL + // Device Model
				Build.PRODUCT + // Product Name given by Manufacturer
				Build.TAGS + // Build Identifiers
				Build.TIME + // System Build Date/Time
				Build.TYPE + // Build Type: user, userdebug, engineering
				Build.USER + // User Name
				System.getProperty("os.version") + // OS Kernel Version
				System.getProperty("os.name") + // Operating System Name
				System.getProperty("os.arch") // OS Architecture
		).toUpperCase(Locale.ENGLISH);
		// Matches "X86" anywhere in the upper-cased string, including the ABI and os.arch values.
		return (strDeviceParameters.contains("X86"));
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnEnterKey:
			doRegisterOffline();
			break;
		case R.id.btnRegister:
			doRegister();
			break;
		case R.id.lnkClose:
			finish();
			break;
		case R.id.lnkBackToVideos:
		case R.id.lnkBackToVideos2:
			m_cvf.ShowFileBrowser();
			break;
		}	
	}

	private class CUserData{
		public String userPhone;
		public String paymentParticulars;
	}
	
	/**
	 * Runs one POST; the reply decides the next step. A matching HOVENCLIENTAUTH reply starts a
	 * RESP_REGISTRATION request to CLIENTCONTROLPANEL with a fresh token, and any registration
	 * reply saves userID and shows a confirmation.
	 */
	private final class CGetServerResponse  extends AsyncTask<String, Void, String>{

		private List<NameValuePair> mPostData; private String mRequestType;
		private String mToken;
		private CUserData mUserData;
		public  CGetServerResponse(List<NameValuePair> postData, String strToken, CUserData userData){
			mPostData = postData;
			mToken = strToken;
			mUserData = userData;
		}
		@Override
		protected void onPostExecute(String result) {
			// doInBackground returns "" on every failure and a null line for an empty body, so
			// both count as a failed request.
			if(result == null || result.equals("")){//Request failed
				m_cvf.ShowMessage("Request failed. Is Internet connected?");
			}else if(mRequestType.equals(CRequestTypeConstants.RESP_AUTHENTICATION)){
				if(result.equals(CHasher.GetMD5Hash(String.format("OK%suauth+pccode", mToken)))){
					launchVideo();
				}else{
					if(userIsOld){
						//Show OLD user form
						TextView tv = (TextView)MainActivity.this.findViewById(R.id.txthdgEMail);
						tv.setText(userID.substring(CProfileManager.ANDMARK.length()));
						tv.setEnabled(false);
					}
					//Show registration required form
					m_cvf.ShowRegistration();
				}
				
			}else if (mRequestType.equals(CRequestTypeConstants.RESP_HOVENCLIENTAUTH)){
				if(result.equals(CHasher.GetMD5Hash(String.format("OK%suauth+pccode", mToken)))){
					//Point of control here is: Client asset has said yes
					List<NameValuePair> params = new ArrayList<NameValuePair>(2);
					Random rand = new SecureRandom();
					String strToken = String.valueOf((int)rand.nextInt(30000+1) + 35000);
					params.add(new BasicNameValuePair("ureg", "y")); // indicates that user registration is to be performed
					params.add(new BasicNameValuePair("email", userID));
					params.add(new BasicNameValuePair("phone", mUserData.userPhone));
					params.add(new BasicNameValuePair("paymentparticulars", mUserData.paymentParticulars));
					// Rooted devices send "-----" in place of the package code.
					params.add(new BasicNameValuePair("packagecode", CHasher.isPhoneRooted()?"-----":currentVideoFile.get_package()));
					params.add(new BasicNameValuePair("pccode", userPCCode));
					// Null user data is allowed because the RESP_REGISTRATION branch never reads
					// mUserData.
					CGetServerResponse srv = new CGetServerResponse(params, strToken, null);
					
					srv.execute(CLIENTCONTROLPANEL, CRequestTypeConstants.RESP_REGISTRATION);// Yes, we are registering now
				}
			}else if (mRequestType.equals(CRequestTypeConstants.RESP_REGISTRATION)){
				new CProfileManager(MainActivity.this).SaveUserID(userID);
				m_cvf.ShowMessage("Registration done, our customer care executive shall contact you shortly to confirm your registration.");
			}
		}
		@Override
		protected String doInBackground(String... args) {
			// args[0] is the URL and args[1] the request type; onPostExecute runs after this
			// returns, so it sees mRequestType set.
			mRequestType = args[1];
			HttpClient client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(args[0]);
			HttpEntity hent;
			try {
				// The form fields are sent URL-encoded as UTF-8.
				hent = new UrlEncodedFormEntity(mPostData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return "";
			}
			httpPost.setEntity(hent);

			HttpResponse response;
			try {
				response = client.execute(httpPost);
			} catch (ClientProtocolException e) {
				return "";
			} catch (IOException e) {
				return "";
			}
			HttpEntity entity = response.getEntity();

			String strResult = "";
			if (entity != null) {

				InputStream instream;
				try {
					instream = entity.getContent();
				} catch (IllegalStateException e) {
					return "";
				} catch (IOException e) {
					return "";
				}
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(instream));
				try {
					// Only the first line of the reply is read, so the server must put its hash on
					// one line.
					strResult = reader.readLine();
				} catch (IOException e) {
					return "";
				} finally {
					// Closing the input stream will trigger connection release
					try {
						instream.close();
						reader.close();
					} catch (IOException e) {
						// a failed close keeps the result already read
					}
				}
			}
			return strResult;
		}

	}
}
