/*
 * Resolves the base URL of a named service by asking a lookup server, and caches answers with a
 * time-to-live in the "ldsCache" shared preferences. queryServerUrl is the entry point. It picks
 * the lookup server: the cached one, the default, or the first line of a config file in another
 * package's data directory. While a cached URL's TTL holds, it returns that URL. Otherwise it
 * queries the lookup server up to three times and hands a 200 response to parseServerUrl, which
 * stores url, ttl and fetch time under keys prefixed by the sid. When no attempt gets 200, a
 * built-in per-sid default is returned.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PsServerInfo {

	private static String defLds = "http://lds.pushservice.example/";
	/**
	 * Status code of the most recent lookup request as a string; stays null until queryServerUrl
	 * reaches the network.
	 */
	private static String mErrorCode = null;
	private static PsPushHttpRequest mRequest = new PsPushHttpRequest(false);

	/**
	 * Clears every entry in "ldsCache", including the stored lookup server, so callers write "lds"
	 * again afterwards. Returns true when there was nothing to remove and false on any exception.
	 */
	private static boolean delAllValues(Context context) {
		boolean ret = false;
		try {
			Map<String, ?> oldMap = null;
			SharedPreferences sp = context.getSharedPreferences("ldsCache",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			oldMap = sp.getAll();
			if ((oldMap != null) && (!oldMap.isEmpty())) {
				for (Map.Entry<String, ?> entry : oldMap.entrySet()) {
					editor.remove(entry.getKey().toString());
				}
				ret = editor.commit();
			} else {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Reads the first line of files/lds.cfg in the data directory of another package. Returns null
	 * when that package is not installed, the file is absent or reading fails.
	 */
	private static String getChangeServerAddress(Context context) {
		BufferedReader br = null;

		try {
			String cfgPath;
			ApplicationInfo applicationInfo = context.getPackageManager()
					.getApplicationInfo("com.lenovo.ChangeServerAddress",
							PackageManager.GET_META_DATA);
			cfgPath = applicationInfo.dataDir;
			cfgPath = (cfgPath + "/files/" + "lds.cfg");
			File f = new File(cfgPath);
			if (f.exists()) {
				br = new BufferedReader(new FileReader(f));
				return br.readLine();
			}
		} catch (Exception ex) {
		} finally {
			if (br != null){
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/**
	 * Fixed fallback base URLs, used only after the lookup attempts fail; an unknown sid yields
	 * null.
	 */
	private static String getDefalutUrl(String sid) {
		if ("rpbs001".equals(sid)) {
			return "http://pbs.pushservice.example/";
		}
		if ("rfus001".equals(sid)) {
			return "http://fus.pushservice.example/";
		}
		if ("rpay001".equals(sid)) {
			return "https://pay.pushservice.example/";
		}
		if ("rpsb001".equals(sid)) {
			return "http://psb.pushservice.example/";
		}
		if ("russ001".equals(sid)) {
			return "https://uss.pushservice.example/";
		}
		if ("rwthr01".equals(sid)) {
			return "http://wth.pushservice.example/";
		}
		if ("rapp001".equals(sid)) {
			return "http://ams.pushservice.example/";
		}
		return null;
	}

	public static String getLastError() {
		return mErrorCode;
	}

	/**
	 * Maps local service ids to the sids sent to the lookup server; any other id, such as
	 * "rapp001", passes through unchanged.
	 */
	private static String getSid(String localSid) {
		if ("rwebdsk".equals(localSid)) {
			return "rpbs001";
		}
		if ("rfw0001".equals(localSid)) {
			return "rfus001";
		}
		if ("pay".equals(localSid)) {
			return "rpay001";
		}
		if ("psb".equals(localSid)) {
			return "rpsb001";
		}
		if ("uss".equals(localSid)) {
			return "russ001";
		}
		if ("wth".equals(localSid)) {
			return "rwthr01";
		}
		return localSid;
	}

	public static String getValue(Context context, String key) {
		try {
			SharedPreferences sp = context.getSharedPreferences("ldsCache",
					Context.MODE_PRIVATE);
			if (sp.contains(key)) {
				return sp.getString(key, null);
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Pull-parses the response; if Address or TTL appears more than once, the last one wins. The
	 * three values are cached only when both were found.
	 */
	private static String parseServerUrl(Context context, Reader xmlInput,
			String sid) {
		String url = null;
		String ttl = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(xmlInput);
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = xmlPullParser.getName();
					if (tagName.equalsIgnoreCase("Address")) {
						url = xmlPullParser.nextText();
					} else if (tagName.equalsIgnoreCase("TTL")) {
						ttl = xmlPullParser.nextText();
					}
				}
				eventType = xmlPullParser.next();
			}
			if ((url != null) && (ttl != null)) {
				Time time = new Time();
				time.setToNow();
				setValue(context, sid + "url", url);
				setValue(context, sid + "ttl", ttl);
				setValue(context, sid + "time",
						String.valueOf(time.toMillis(false) / 1000));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On a parse failure or a response without Address, falls back to the URL already cached
		// for this sid, which may be null.
		if (url == null) {
			return getValue(context, sid + "url");
		}
		return url;
	}

	public static String queryServerUrl(Context context, String localSid) {
		String server = null;
		String lds = getChangeServerAddress(context);
		server = getValue(context, "lds");
		if (server == null) {
			server = defLds;
			delAllValues(context);
			setValue(context, "lds", server);
		}
		// A configured lookup server that differs from the cached one wipes the cache, so URLs
		// obtained from the previous server are not reused.
		if ((lds != null) && (!lds.equals(server))) {
			delAllValues(context);
			setValue(context, "lds", lds);
		}
		String sid = getSid(localSid);
		try {
			server = getValue(context, sid + "url");
			if ((server != null) && (!"".equals(server))) {
				String timeStrings = getValue(context, sid + "time");
				String ttlStrings = getValue(context, sid + "ttl");
				// A missing time or ttl makes Long.valueOf throw, which is caught below and leads
				// to a fresh lookup.
				long query_time = Long.valueOf(timeStrings).longValue();
				long query_ttl = Long.valueOf(ttlStrings).longValue()
						+ query_time;
				// Entries expire 60 seconds early: a URL fetched at 1000 s with ttl 3600 is served
				// only while now is below 4540 s.
				query_ttl -= 60L;
				Time time = new Time();
				time.setToNow();
				if (time.toMillis(false) / 1000 < query_ttl) {
					return server;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		int attempt = 0;
		int num = 0;
		String didt = "unknown";
		String did = "unknown";
		try {
			didt = com.lenovo.lsf.util.PsDeviceInfo.getDeviceidType(context);
			did = com.lenovo.lsf.util.PsDeviceInfo.getDeviceId(context);
		} catch (Exception e) {
			didt = "unknown";
		}
		lds = getValue(context, "lds");
		if (lds != null) {
			lds = lds + "addr/1.0/query?sid=" + sid + "&didt=" + didt
					+ "&did=" + did;
			// Up to three GETs, sleeping 1 s after the first failure and 2 s after the second,
			// with no sleep after the last.
			while (attempt < 3) {
				PsPushHttpReturn phr = mRequest.executeHttpGet(context, lds);
				mErrorCode = String.valueOf(phr.code);
				if (phr.code == 200) {
					// The result may be null if the body lacks an Address and nothing is cached.
					return parseServerUrl(context, phr.reader, sid);
				}
				if (attempt != 2) {
					try {
						num += 1000;
						Thread.sleep(num);
					} catch (InterruptedException e) {
					}
				}
				attempt += 1;
			}
		}
		server = getDefalutUrl(sid);
		return server;
	}

	/**
	 * Writes one string synchronously with commit and reports whether it succeeded; exceptions
	 * yield false.
	 */
	private static boolean setValue(Context context, String key, String value) {
		boolean ret = false;
		try {
			SharedPreferences sp = context.getSharedPreferences("ldsCache",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, value);
			ret = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
}
