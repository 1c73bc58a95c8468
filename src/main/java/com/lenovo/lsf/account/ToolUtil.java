/*
 * Client helpers for an account web service: each request method builds a form-encoded POST body
 * from device, SIM and stored-session values, posts it, and either parses the XML reply with a
 * pull parser or turns a failure into a "USS-..." code string. HTTPS posts get one retry when the
 * result code is -1, and plain HTTP URLs are posted once. One-key registration runs in two steps
 * that share the static oneKeyInfo. A successful getOneKeyRegisterData or getOneKeyRegisterDataNew
 * stores the parsed reply there, and the matching result call then sends its query token, so the
 * result call must follow a successful data call. The source value and the captcha token are also
 * kept in static fields between calls, and sendMessage sends the SMS text to a number from a
 * parsed reply.
 */
package com.lenovo.lsf.account;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class ToolUtil {
	private static final String TAG = "ToolKit";
	private static final String CONTENTTYPE = "application/x-www-form-urlencoded";
	/**
	 * One request helper is shared by every call in this class; each method reads code and reader
	 * from the object it returns.
	 */
	private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);
	/**
	 * getSource caches this on first use, and setSource can replace it; a null value makes the
	 * next getSource call fetch it again.
	 */
	private static String source;
	/**
	 * Token of the last captcha image that getVerifyImage returned as a bitmap.
	 */
	private static String verifyId;
	/**
	 * Only parseOneKeyRegisterData assigns this, during a 200 reply to a one-key data request;
	 * both one-key result methods read its query token from here.
	 */
	public static OneKeyInfo oneKeyInfo;
	
	public static Map<String, String> getCountries(Context context){
		// This stays null unless the server answers 200, so a failure gives null rather than an
		// empty map, unlike getPidAlias.
		Map<String, String> countryLangs = null;
		String url = PsServerInfo.queryServerUrl(context, "uss") + "commoninfo/local/get/1.0/countries";
		String postData = "lang=" + PsDeviceInfo.getLanguage(context);
		Log.d("Taylor Reed", "postData === " + postData);
		PsPushHttpReturn pphr = null;
		// The HTTPS post is retried exactly once when the first attempt returns code -1; any other
		// code, and any plain HTTP result, is used as it is.
		if (url.startsWith("https://")) {
			pphr = mRequest.executeHttpsPost(context, url, postData, CONTENTTYPE);
			if (pphr.code == -1) {
				pphr = mRequest.executeHttpsPost(context, url, postData, CONTENTTYPE);
			}
		} else {
			pphr = mRequest.executeHttpPost(context, url, postData, CONTENTTYPE);
		}
		if (pphr.code == 200) {
			countryLangs = parseGetCountryResult(pphr.reader);
		} else {
			Log.d("Taylor Reed", pphr.toString());
		}
		return countryLangs;
	}
	
	public static String getIMSI(Context context, int simID)  {  
        TelephonyManager telephonyManager = (TelephonyManager) (context.getSystemService(Context.TELEPHONY_SERVICE));  
        String subimsi = null;  
        int subsID = simID;
        // Three lookups run in turn, each only while the value is still null or empty: a per-slot
        // getSubscriberId(int), then a per-slot getSubscriberIdGemini(int), then the no-argument
        // getSubscriberId, which ignores simID. Every exception is swallowed, so the result is
        // null when all three fail.
        try {
        	subimsi = (String) getTelephonyManagerInvoke(telephonyManager, "getSubscriberId", subsID);
        } catch (Exception e) {
        }
        if (subimsi == null || subimsi.length() == 0) {
        	try {
        		subimsi = (String) getTelephonyManagerInvoke(telephonyManager, "getSubscriberIdGemini", subsID);
        	} catch (Exception e) {
        	}
        }
        if (subimsi == null || subimsi.length() == 0) {
        	try {
        		subimsi = telephonyManager.getSubscriberId();
        	} catch (Exception e) {
        	}
        }
        return subimsi;  	
    }

	/**
	 * Returns true when the class itself declares a method of that name with any parameters;
	 * getDeclaredMethods leaves out inherited methods, and any exception gives false.
	 */
	private static boolean getMethodDeclaration(Class<?> clazz, String methodName){
		try {
			Method[] methods = clazz.getDeclaredMethods();
			for (Method method : methods) {
				if (methodName.equals(method.getName())) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	public static OneKeyInfo getOneKeyRegisterData(Context context){
		String deviceID = PsDeviceInfo.getDeviceId(context);
		OneKeyInfo oneKeyInfo = new OneKeyInfo();
		// Without a device id no request is sent, and the returned info carries only the error
		// code USS-0201.
		if (deviceID == null)
			oneKeyInfo.setErrorMessage("USS-0201");
		else{
			String userServer = PsServerInfo.queryServerUrl(context,	"uss");
			String url = userServer + "accounts/1.4/user/new/sms";
			
			TelephonyManager tm = (TelephonyManager)(context.getSystemService(Context.TELEPHONY_SERVICE)); 
			// nextInt(999999) yields 0 to 999998, and values below 100000 are raised by 100000, so
			// 4321 becomes 104321 and the result always lies between 100000 and 999998.
			int randomNum = new SecureRandom().nextInt(999999);
			// keep the temporary password at six digits
			String tempPass = randomNum < 100000 ? "" + (randomNum + 100000) : "" + randomNum;
			String postData = "password="+tempPass+"&source=" + getSource(context) + "&deviceidtype=" + PsDeviceInfo.getDeviceidType(context);
			postData = postData +"&deviceid=" + deviceID
					+ "&devicecategory=" + PsDeviceInfo.getDeviceCategory(context)
					+ "&devicevendor=" + PsDeviceInfo.getDeviceVendor(context)
					+ "&devicefamily=" + PsDeviceInfo.getDeviceFamily(context)
					+ "&devicemodel=" + PsDeviceInfo.getDeviceModel(context)
					+ "&lang=" + PsDeviceInfo.getLanguage(context) ;
			
		    // Slot 0 wins when it has a non-empty IMSI, and slot 1 is used only when slot 0 has
		    // none; when neither has one, the imsi field is left out of the body.
		    String IMSI_0 = getIMSI(context,0);
		    String IMSI_1 = getIMSI(context,1);
		    String imsi_str = null;
		    if (IMSI_0 == null || IMSI_0.equals("")) {
		    	if (IMSI_1 != null && !IMSI_1.equals("")) {
		    		imsi_str = IMSI_1;
		    	}
		    } else {
		    	imsi_str = IMSI_0;
		    }
		    if (imsi_str != null) {
		    	postData += "&imsi=" + imsi_str;
		    }
		    String so = tm.getSimOperator();
		    // getSimString picks one operator code from the reported value or falls back to the
		    // first five IMSI characters; the so field is added only when that code is non-blank.
		    String simOperator = getSimString(imsi_str, so);
		    Log.d("TestSimActivity", "simOperator  ======= " + simOperator);
		    if (simOperator != null && !simOperator.trim().equals("")) {
		    	postData += "&so=" + simOperator;
		    }
		    // The network operator goes through the same selection and is sent as the no field.
		    String no = tm.getNetworkOperator();
		    String networkOperator = getSimString(imsi_str, no);
		    Log.d("TestSimActivity", "networkOperator  ======= " + networkOperator);
		    if (networkOperator != null && !networkOperator.trim().equals("")) {
		    	postData += "&no=" + networkOperator;
		    }
			PsPushHttpReturn pphr = null;
			if (url.startsWith("https://")) {
				pphr = mRequest.executeHttpsPost(context, url, postData, CONTENTTYPE);
				if (pphr.code == -1) {
					pphr = mRequest.executeHttpsPost(context, url, postData, CONTENTTYPE);
				}
			} else {
				pphr = mRequest.executeHttpPost(context, url, postData, CONTENTTYPE);
			}
			
			// On 200 the parsed reply replaces the local object, and that same object is also held
			// by the static oneKeyInfo; this method doesn't copy the temporary password into it.
			if (pphr.code == 200) {
				oneKeyInfo = parseOneKeyRegisterData(pphr.reader);
			} else {
				// A fault string that starts with USS, in any letter case, is passed on as the
				// error. Otherwise, or when no fault parses, the HTTP code is wrapped, so 503
				// becomes USS-0503.
				String fault = PsXmlDataToolkit.parseFault(context, pphr.reader);
				if (fault == null)
					oneKeyInfo.setErrorMessage("USS-0" + String.valueOf(pphr.code));
				else{
					if (fault.substring(0, 3).equalsIgnoreCase("USS"))
						oneKeyInfo.setErrorMessage(fault);
					else
						oneKeyInfo.setErrorMessage("USS-0" + String.valueOf(pphr.code));
				}
			}
		}
		return oneKeyInfo;
	}
	
	public static OneKeyInfo getOneKeyRegisterDataNew(Context context) {
		String deviceID = PsDeviceInfo.getDeviceId(context);
		OneKeyInfo oneKeyInfo = new OneKeyInfo();
		if (deviceID == null)
			oneKeyInfo.setErrorMessage("USS-0201");
		else{
			String userServer = PsServerInfo.queryServerUrl(context, "uss");
			Log.d(TAG, "getOneKeyRegisterDataNew : userServer == " + userServer);
			String url = userServer + "accounts/1.4/user/new/sms";
			
			TelephonyManager tm = (TelephonyManager)(context.getSystemService(Context.TELEPHONY_SERVICE)); 
			// Unlike getOneKeyRegisterData, this uses a ten-character password from
			// getRandomPassword, appends type=1 to the body, and copies the password into the
			// returned info on success.
			String randomPass = getRandomPassword();
			String postData = "password="+randomPass+"&source=" + getSource(context) + "&deviceidtype=" + PsDeviceInfo.getDeviceidType(context);
			postData = postData +"&deviceid=" + deviceID
					+ "&devicecategory=" + PsDeviceInfo.getDeviceCategory(context)
					+ "&devicevendor=" + PsDeviceInfo.getDeviceVendor(context)
					+ "&devicefamily=" + PsDeviceInfo.getDeviceFamily(context)
					+ "&devicemodel=" + PsDeviceInfo.getDeviceModel(context)
					+ "&lang=" + PsDeviceInfo.getLanguage(context) 
					+ "&type=1";
			
			/** get imsi and write into postData*/
			String IMSI_0 = getIMSI(context,0);
			String IMSI_1 = getIMSI(context,1);
			String imsi_str = null;
			if (IMSI_0 == null || IMSI_0.equals("")) {
				if (IMSI_1 != null && !IMSI_1.equals("")) {
					imsi_str = IMSI_1;
				}
			} else {
				imsi_str = IMSI_0;
			}
			if (imsi_str != null) {
				postData += "&imsi=" + imsi_str;
			}
			
			/** get simOperator and write into postData*/
			String sim = tm.getSimOperator();
			String simOperator = getSimString(imsi_str, sim);
			Log.d(TAG, "simOperator  ======= " + simOperator);
			if (simOperator != null && !simOperator.trim().equals("")) {
				postData += "&so=" + simOperator;
			}
			
			/** get networkOperator and write into postData*/
			String networkOperator = tm.getNetworkOperator();
			String networkOperatorString = getSimString(imsi_str, networkOperator);
			Log.d(TAG, "networkOperator  ======= " + networkOperatorString);
			if (networkOperatorString != null && !networkOperatorString.trim().equals("")) {
				postData += "&no=" + networkOperatorString;
			}
			
			/** execute http method*/
			PsPushHttpReturn pphr = null;
			if (url.startsWith("https://")) {
				pphr = mRequest.executeHttpsPost(context, url, postData, CONTENTTYPE);
				if (pphr.code == -1) {
					pphr = mRequest.executeHttpsPost(context, url, postData, CONTENTTYPE);
				}
			} else {
				pphr = mRequest.executeHttpPost(context, url, postData, CONTENTTYPE);
			}
			
			/** deal with http return*/
			if (pphr.code == 200) {
				oneKeyInfo = parseOneKeyRegisterData(pphr.reader);
				// The password is set on the object that the static oneKeyInfo also points to, so
				// later reads of that field see it.
				if (oneKeyInfo != null) {
					oneKeyInfo.setPassword(randomPass);
				}
			} else {
				String fault = PsXmlDataToolkit.parseFault(context, pphr.reader);
				if (fault == null)
					oneKeyInfo.setErrorMessage("USS-0" + String.valueOf(pphr.code));
				else{
					if (fault.substring(0, 3).equalsIgnoreCase("USS"))
						oneKeyInfo.setErrorMessage(fault);
					else
						oneKeyInfo.setErrorMessage("USS-0" + String.valueOf(pphr.code));
				}
			}
		}
		return oneKeyInfo;
	}
	
	public static String getOneKeyRegisterResult(Context context,String phone){
		String result = null;
		String userServer = PsServerInfo.queryServerUrl(context,"uss");
		String url = userServer + "accounts/1.4/user/q/sms";
		// The query token comes from the static oneKeyInfo, which a successful data call must
		// already have filled; until then the field is null.
		String postData = "k=" + oneKeyInfo.getQueryMessage();
		
		PsPushHttpReturn pphr = null;
		if (url.startsWith("https://")) {
			pphr = mRequest.executeHttpsPost(context, url, postData, CONTENTTYPE);
			if (pphr.code == -1) {
				pphr = mRequest.executeHttpsPost(context, url, postData, CONTENTTYPE);
			}
		} else {
			pphr = mRequest.executeHttpPost(context, url, postData, CONTENTTYPE);
		}
		// A 200 reply without a status element still yields USS-0200; otherwise the result is the
		// colon-joined string built by parseOneKeyRegisterResult.
		if (pphr.code == 200) {
			result = parseOneKeyRegisterResult(pphr.reader);
			if (result == null)
				result = "USS-0200";
		} else {
			// Errors follow the same rule as the data calls: a fault starting with USS is kept,
			// and anything else becomes USS-0 plus the HTTP code.
			result = PsXmlDataToolkit.parseFault(context, pphr.reader);
			if (result == null)
				result = "USS-0" + String.valueOf(pphr.code);
			else{
				if (!result.substring(0, 3).equalsIgnoreCase("USS"))
					result = "USS-0" + String.valueOf(pphr.code);
			}
		}
		return result;
	}
	
	public static String getOneKeyRegisterResultNew(Context context, String phone){
		String result = null;
		String userServer = PsServerInfo.queryServerUrl(context, "uss");
		String url = userServer + "accounts/1.4/user/q/sms";
		// This is the same exchange as getOneKeyRegisterResult, with type=1 appended to match the
		// body that getOneKeyRegisterDataNew sends.
		String postData = "k=" + oneKeyInfo.getQueryMessage() + "&type=1";
		
		PsPushHttpReturn pphr = null;
		if (url.startsWith("https://")) {
			pphr = mRequest.executeHttpsPost(context, url, postData, CONTENTTYPE);
			if (pphr.code == -1) {
				pphr = mRequest.executeHttpsPost(context, url, postData, CONTENTTYPE);
			}
		} else {
			pphr = mRequest.executeHttpPost(context, url, postData, CONTENTTYPE);
		}
		if (pphr.code == 200) {
			result = parseOneKeyRegisterResult(pphr.reader);
			if (result == null)
				result = "USS-0200";
		} else {
			result = PsXmlDataToolkit.parseFault(context, pphr.reader);
			if (result == null)
				result = "USS-0" + String.valueOf(pphr.code);
			else{
				if (!result.substring(0, 3).equalsIgnoreCase("USS"))
					result = "USS-0" + String.valueOf(pphr.code);
			}
		}
		return result;
	}
	
	public static Map<String, String> getPidAlias(Context context){
		Map<String, String> pidAliases = new HashMap<String, String>();
		String lpsutgt = PsPushUserData.getValue(context, "LenovoUser", "TgtData");
		// Without a stored ticket no request is made; like a non-200 reply, this returns the empty
		// map created above, never null.
		if (lpsutgt != null) {
			String userServer = PsServerInfo.queryServerUrl(context,	"uss");
			String url = userServer + "accounts/1.2/pidalias/get";
			String postData = "source=" + getSource(context)
					+ "&lang=" + PsDeviceInfo.getLanguage(context)
					+ "&lpsutgt=" + lpsutgt;
			PsPushHttpReturn pphr = null;
			Log.i("LenovoUser", url);
			if (url.startsWith("https://")) {
				pphr = mRequest.executeHttpsPost(context, url, postData, CONTENTTYPE);
				if (pphr.code == -1) {
					pphr = mRequest.executeHttpsPost(context, url, postData, CONTENTTYPE);
				}
			} else {
				pphr = mRequest.executeHttpPost(context, url, postData, CONTENTTYPE);
			}
			if (pphr.code == 200) {
				pidAliases = parseGetPidAliasResult(pphr.reader);
			}
		}
		return pidAliases;
	}
	
	/**
	 * Fetches a new captcha image under a fresh token; getVerifyId then gives that token.
	 */
	public static Bitmap getVerifyImage(Context context, String tag) throws PException {
		// A fresh random UUID with its hyphens removed, 32 hex characters, names the captcha
		// request. verifyId changes only after the image proves to be a bitmap, so a failed call
		// keeps the previous token.
		String t = UUID.randomUUID().toString().replace("-", "");
		Drawable image = PsCaptServerToolkit.captGetImage(context, t);
		if (!(image instanceof BitmapDrawable))
			throw new PException("USS-0200");
		verifyId = t;
		return ((BitmapDrawable) image).getBitmap();
	}

	public static String getVerifyId() {
		return verifyId;
	}
	
	private static String getRandomPassword() {
		StringBuffer password = new StringBuffer();
		SecureRandom random = new SecureRandom();
		int presetLength = 10;
		int category;
		for (int i=0; i<presetLength; i++) {
			// category is a digit from 0 to 9. Even values append that digit itself, and odd
			// values append a letter: lowercase for 1 and 7 (category % 3 == 1), uppercase for 3,
			// 5 and 9. So 6 adds '6' and 7 adds a lowercase letter, and the result is always ten
			// characters whose digits are all even.
			category = (int) (random.nextDouble() * presetLength);
			char c = 0;
			if (category % 3 == 1) {
				// Adding a value below 26 to 97 and truncating gives a code from 97 to 122, a
				// lowercase ASCII letter; the 65 case likewise gives 65 to 90, an uppercase
				// letter.
				c = (char) (97 + random.nextDouble() * 26);
			} else {
				c = (char) (65 + random.nextDouble() * 26);
			}
			if (category % 2 == 0) {
				password.append(category);
			} else {
				password.append(c);
			}
		}
		
		return password.toString();
	}
	
	/**
	 * Get simOperator for http from sim string.
	 * 
	 * @param imsi is imsi of Sim card.
	 * @param sim is sim operator.
	 * @return the simOperator.
	 */
	private static String getSimString(String imsi, String sim) {
		String networkOperator = null;
		Log.d(TAG, "getSimString  sim  ======= " + sim);
		if (sim != null && sim.trim().length() > 0) {
		    	// For a comma-separated value, the first part containing 46 wins, then the second
		    	// part. If neither contains it the result is null, so for a,b only b is returned,
		    	// and only when b contains 46.
		    	if (sim.contains(",")) {		// sim string is like 46000,46000
				String networkOperators[] = sim.split(",");
				Log.d(TAG, "sim.split() ======= " + networkOperators);
				if (networkOperators.length > 0) {
					if (networkOperators[0].contains("46")) {
						networkOperator = networkOperators[0];
					} else if (networkOperators.length > 1 && networkOperators[1].contains("46")) {
						networkOperator = networkOperators[1];
					}
				} else {
					// This branch is reached only by a value made of commas alone, which splits to
					// an empty array; like a null or blank value, it falls back to the IMSI.
					if (imsi != null && imsi.length() > 5) {
						networkOperator = imsi.substring(0, 5);
					}
				}
		    	} else {
		    		// A value without a comma is returned unchanged.
		    		networkOperator = sim;
		    	}
		} else {
	    	// The fallback takes the first five characters of an IMSI longer than five, so
	    	// 123456789 gives 12345; otherwise the result stays null.
	    	if (imsi != null && imsi.length() > 5) {
			networkOperator = imsi.substring(0, 5);
	    	}
		}
	    
	    return networkOperator;
	}
	
	public static String getSource(Context context) {
		if (source == null) {
			source = PsDeviceInfo.getSource(context);
		}
		return source;
	}
	
	/**
	 * This never throws. It returns null when TelephonyManager doesn't itself declare the name or
	 * when the reflective lookup or call fails. The method is then looked up on the runtime class
	 * with one int parameter, and getMethod finds it only if it is public.
	 */
	private static Object getTelephonyManagerInvoke(TelephonyManager tm, String methodName, int slotID) {
		try {
			if (getMethodDeclaration(TelephonyManager.class, methodName)) {
				Method method = tm.getClass().getMethod(methodName, Integer.TYPE);
				Object object = method.invoke(tm, slotID);
				return object;
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	private static Map<String, String> parseGetCountryResult(Reader reader){
		String country = null, lang = null;
		Map<String, String> countryLang = new HashMap<String, String>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(reader);

			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String tagname = parser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					// The map key is the text of the country element and the value is the text of
					// the id element; the put happens at each lang start tag, whose own text is
					// ignored. For <id>X</id><country>Y</country><lang/> it stores Y mapped to X,
					// and values from the previous entry carry over when an element is missing.
					if (tagname.equalsIgnoreCase("id")) {
						country = parser.nextText();
					} else if (tagname.equalsIgnoreCase("country")) {
						lang = parser.nextText();
					} else if (tagname.equalsIgnoreCase("lang")) {
						countryLang.put(lang, country);
					}
					break;
				}
				event = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return countryLang;
	}
	
	private static Map<String, String> parseGetPidAliasResult(Reader reader){
		Map<String, String> pidAliases = new HashMap<String, String>();
		String pid = null, onepid = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(reader);

			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String tagname = parser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					// Each onepid is expected to open with pid followed right away by pidalias.
					// The parser steps exactly one event forward before checking each name, and a
					// pid or pidalias not found there is stored as a null key or value.
					if (tagname.equalsIgnoreCase("onepid")) {
						event = parser.next();
						tagname = parser.getName();
						pid = null;
						if (tagname.equalsIgnoreCase("pid")) {
							pid = parser.nextText();
						}
						// After nextText the parser sits on the pid end tag, so this next() moves
						// to the event right after it.
						event = parser.next();
						tagname = parser.getName();
						onepid = null;
						if (tagname.equalsIgnoreCase("pidalias")) {
							onepid = parser.nextText();
						}
						// A later onepid with the same pid overwrites the earlier alias.
						pidAliases.put(pid, onepid);
					}
					break;
				}
				event = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pidAliases;
	}
	
	private static OneKeyInfo parseOneKeyRegisterData(Reader reader){
		ArrayList<String> numberFromList = new ArrayList<String>();
		ArrayList<String> numberSendList = new ArrayList<String>();
		String queryMessage = null;
		String temp_numberFrom = null;
		String temp_numberSend = null;
		String body = null;
		String ttl = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(reader);
			
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String tagname = parser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					// from and to may repeat, and each one is appended to its list in document
					// order; k, ttl and body keep only their last value.
					if (tagname.equalsIgnoreCase("k")) {
						queryMessage = parser.nextText();
					} else if (tagname.equalsIgnoreCase("ttl")) {
						ttl = parser.nextText();
					} else if (tagname.equalsIgnoreCase("from")) {
						temp_numberFrom = parser.nextText();
						numberFromList.add(temp_numberFrom);
					} else if (tagname.equalsIgnoreCase("to")) {
						temp_numberSend = parser.nextText();
						numberSendList.add(temp_numberSend);
					} else if (tagname.equalsIgnoreCase("body")) {
						body = parser.nextText();
					}
					break;
				}
				event = parser.next();
			}
			
			// The result goes into the static field rather than a local, which is how the one-key
			// result calls later find the query token.
			oneKeyInfo = new OneKeyInfo();
			oneKeyInfo.setQueryMessage(queryMessage);
			oneKeyInfo.setInvalidTime(ttl);
			oneKeyInfo.setNumberFromList(numberFromList);
			oneKeyInfo.setNumberSendList(numberSendList);
			oneKeyInfo.setSendBody(body);
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure replaces the info with one that carries USS-0200 and the
			// constructor's defaults.
			oneKeyInfo = new OneKeyInfo();
			oneKeyInfo.setErrorMessage("USS-0200");
		}
		
		return oneKeyInfo;
	}
	
	private static String parseOneKeyRegisterResult(Reader reader) {
		String pid = null;
		String pwd = null;
		String vm = null;
		String flag = null;
		String result = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(reader);

			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String tagname = parser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					if (tagname.equalsIgnoreCase("username")) {
						pid = parser.nextText();
					} else if (tagname.equalsIgnoreCase("password")) {
						pwd = parser.nextText();
					} else if (tagname.equalsIgnoreCase("status")) {
						vm = parser.nextText();
					} else if (tagname.equalsIgnoreCase("flag")) {
						flag = parser.nextText();
					}
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Without a non-empty status, null is returned. Other missing parts become the text null,
		// so username u1, password p, status 1 and no flag give u1:p:1:null.
		if (vm == null || vm.equals("")) {
			return null;
		}
		
		result = pid + ":" + pwd + ":" + vm + ":" + flag;
		return result;
	}
	
	public static void sendMessage(Context context, String content, ArrayList<String> sendList) {
		int requestCode = 1;

		SmsManager smsManager = SmsManager.getDefault();
		// The sent-status PendingIntent broadcasts this action with request code 1 and no flags;
		// no delivery intent is passed.
		Intent intent = new Intent("SMS_SEND_ACTIOIN");
		PendingIntent mPI = PendingIntent.getBroadcast(context, requestCode,
				intent, 0);
		// Only the first number in the list receives the message, and a null or empty list sends
		// nothing.
		if (sendList != null && sendList.size() > 0) {
			smsManager.sendTextMessage(sendList.get(0), null, content, mPI, null);
		}
	}
	
	public static String setPidAlias(Context context, String pidalias) {
		String lpsutgt = PsPushUserData.getValue(context, "LenovoUser", "TgtData");
		String result = null;
		// This returns the string 200 on success and USS-0202 when no ticket is stored; any other
		// failure gets a USS code chosen by the same fault rule as the other requests.
		if (lpsutgt == null) {
			result = "USS-0202";
		} else {
			String userServer = PsServerInfo.queryServerUrl(context,	"uss");
			String url = userServer + "accounts/1.2/pidalias/set";
			String postData = "source=" + getSource(context)
					+ "&lang=" + PsDeviceInfo.getLanguage(context)
					+ "&lpsutgt=" + lpsutgt
					+ "&pidalias=" + URLEncoder.encode(pidalias);
			
			PsPushHttpReturn pphr = null;
			if (url.startsWith("https://")) {
				pphr = mRequest.executeHttpsPost(context, url, postData, CONTENTTYPE);
				if (pphr.code == -1) {
					pphr = mRequest.executeHttpsPost(context, url, postData, CONTENTTYPE);
				}
			}
			else {
				pphr = mRequest.executeHttpPost(context, url, postData, CONTENTTYPE);
				
			}
			if (pphr.code == 200) {
				result = "200";
			} else {
				String fault = PsXmlDataToolkit.parseFault(context, pphr.reader);
				if (fault == null) {
					result = "USS-0" + String.valueOf(pphr.code);
				} else{
					if (fault.substring(0, 3).equalsIgnoreCase("USS")) {
						result = fault;
					} else {
						result = "USS-0" + String.valueOf(pphr.code);
					}
				}
			}
		}
		return result;
	}

	public static void setSource(String source) {
		ToolUtil.source = source;
	}
	
	/**
	 * Holds one one-key registration exchange: the query token, the validity value, the from and
	 * to number lists, the SMS body, the generated password and any error code.
	 */
	public static class OneKeyInfo {
		private String Password;
		private String errorMessage;
		private String invalidTime;
		private ArrayList<String> numberFromList;
		private ArrayList<String> numberSendList;
		private String queryMessage;
		private String sendBody;
		String phoneNumber;
		String mPassword;
		boolean isTimeout;
		
		/**
		 * The defaults are empty strings, empty lists and an invalid time of "0"; errorMessage is
		 * left null until a failure sets it.
		 */
		public OneKeyInfo() {
			queryMessage = "";
			invalidTime = "0";
			numberFromList = new ArrayList<String>();
			numberSendList = new ArrayList<String>();
			Password = "";
			sendBody = "";
		}
		
		public String getErrorMessage() {
			return errorMessage;
		}

		public String getInvalidTime() {
			return invalidTime;
		}

		public ArrayList<String> getNumberFromList() {
			return numberFromList;
		}

		public ArrayList<String> getNumberSendList() {
			return numberSendList;
		}

		public String getPassword() {
			return Password;
		}

		public String getQueryMessage() {
			return queryMessage;
		}

		public String getSendBody() {
			return sendBody;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		public void setInvalidTime(String invalidTime) {
			this.invalidTime = invalidTime;
		}

		/**
		 * The list is stored by reference, so later changes to the caller's list show through this
		 * object, and the same holds for the send list.
		 */
		public void setNumberFromList(ArrayList<String> numberFromList) {
			this.numberFromList = numberFromList;
		}


		public void setNumberSendList(ArrayList<String> numberSendList) {
			this.numberSendList = numberSendList;
		}

		public void setPassword(String password) {
			Password = password;
		}

		public void setQueryMessage(String queryMessage) {
			this.queryMessage = queryMessage;
		}

		public void setSendBody(String sendBody) {
			this.sendBody = sendBody;
		}

		@Override
		public String toString() {
			// Prints all seven private fields but not phoneNumber, mPassword or isTimeout.
			StringBuilder sb = new StringBuilder();
			
			sb.append("{one key info}")
			.append("{query Message|" + queryMessage)
			.append("||invalidTime|" + invalidTime)
			.append("||numberFromList|" + numberFromList)
			.append("||numberSendList|" + numberSendList)
			.append("||sendBody|" + sendBody)
			.append("||Password|" + Password)
			.append("||errorMessage|" + errorMessage)
			.append("}");
			
			return sb.toString();
		}
	}
}
