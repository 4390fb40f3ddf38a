/*
 * String tags that name authentication, registration and client verification requests.
 */
package in.lp.andvid;

public class CRequestTypeConstants
{
	public static final String
		RESP_AUTHENTICATION = "Authentication",
		RESP_REGISTRATION = "Registration",
		RESP_HOVENCLIENTAUTH = "ClientVerification"
	;
}
