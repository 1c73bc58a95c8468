/*
 * Parses XML replies from the account server with a namespace-aware pull parser reading from the
 * given Reader. The methods are independent and share no state. Each one walks events until
 * END_DOCUMENT, looks for elements by case-insensitive name, and returns their text, or several
 * child texts joined with colons. Parse errors are printed and give null, except in parseSTData,
 * which returns the code USS-0200 when no session ticket was found.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.util.Log;

import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class PsXmlDataToolkit {
	private static final String TAG = "RK_PUSHSDK";

	/**
	 * Returns the text of the first element named Code at any depth, and logs it when the debug
	 * level for c is above zero; gives null when no such element exists or parsing throws.
	 */
	public static String parseFault(Context c, Reader reader)
	{
		String code = null;
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(reader);
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) 
			{
				switch (type)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
		
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("Code")) 
					{ 
						code = parser.nextText(); 
						if (PsLogUtil.getDebugLevel(c) > 0) Log.i(TAG, "ErrorCode: "+code); 
						return code; 
					}
					break;
		
				case XmlPullParser.END_TAG:
		
					break;
		
				default:
					break;
				}
			}		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	// parse the ticket value & TTL from the Server data
	public static String parseNewTgtData(Reader reader)
	{
		// Value and TTL come only from the first TicketInfo element; for Value abc and TTL 3600
		// the result is abc:3600, and a missing child gives null.
		String value = null,TTL = null;
		try 
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(reader);
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) 
			{
				switch (type)
				{
				case XmlPullParser.START_DOCUMENT:
		
					break;
		
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("TicketInfo")) 
					{
						// Reads the children of TicketInfo until its end tag; after nextText the
						// parser sits on the child's end tag, so the second name check sees the
						// same name, while e still holds START_TAG and cannot match the TicketInfo
						// end check.
						do 
						{

							int e = parser.next();
							if (e == XmlPullParser.START_TAG)
							{
								if (parser.getName().equalsIgnoreCase("Value")) { value = parser.nextText(); }
								if (parser.getName().equalsIgnoreCase("TTL"))	{ TTL = parser.nextText(); }
							}
							if (e == XmlPullParser.END_TAG  &&  parser.getName().equalsIgnoreCase("TicketInfo")) 
							{
								if (value == null || TTL == null)
								{
									return null;
								}
								else
								{
									return (value + ":" + TTL);
								}
							}
						}
						while (true);
					}
					break;
		
				case XmlPullParser.END_TAG:
		
					break;
		
				default:
					break;
				}
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		return null;
	}

	// parse the lpsst lpsust lpstgt & value form the Server data
	public static String parseSTData(Reader reader)
	{
		// Name, value and TTLst are not reset between TicketInfo elements, so a later element
		// lacking a child keeps the text from an earlier one.
		String Name=null,TTLst = null,value = null,lpstgt = null;
		String ret = null;
		try 
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(reader);
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) 
			{
				switch (type)
				{
					case XmlPullParser.START_DOCUMENT:
					{
						
						break;
					}
					case XmlPullParser.START_TAG:
						// Unlike the single-ticket parsers, scanning continues after each
						// TicketInfo, so with several elements the last lpsst or lpsust sets ret
						// and the last lpstgt sets lpstgt.
						if (parser.getName().equalsIgnoreCase("TicketInfo")) 
						{
							do 
							{
								 
								int e = parser.next();
								if (e == XmlPullParser.START_TAG)
								{
									if (parser.getName().equalsIgnoreCase("Name")) { Name = parser.nextText(); }
									if (parser.getName().equalsIgnoreCase("Value")) { value = parser.nextText(); }
									if (parser.getName().equalsIgnoreCase("TTL"))	{ TTLst = parser.nextText(); }
								}

								if (e == XmlPullParser.END_TAG  &&  parser.getName().equalsIgnoreCase("TicketInfo")) 
								{
									// This break and the one after the name checks leave only the
									// do-while; the switch break that follows then resumes the
									// outer event scan.
									if (Name == null || value == null || TTLst == null ) break;

									// lpsst is matched ignoring case, while lpsust and lpstgt
									// match only in lower case.
									if (Name.equalsIgnoreCase("lpsst"))
									{
										ret = (value + ":" + TTLst);
									}
									else if (Name.equals("lpsust"))
									{
										ret = (value + ":" + TTLst);
									}
									else if (Name.equals("lpstgt"))
									{
										lpstgt = (value + ":" + TTLst);
									}
									break;
								}
							}
							while (true);
						}
						break;
			
					case XmlPullParser.END_TAG:			
						break;
			
					default:
						break;
				}
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		// Without an lpsst or lpsust ticket the code USS-0200 is returned; otherwise
		// value:TTL:lpstgt, e.g. st1:600 and tgt1:3600 give st1:600:tgt1:3600, with lpstgt written
		// as null when absent.
		if (ret == null)
		{
			return "USS-0200";
		}
		else
		{
			return (ret + ":" + lpstgt);
		}
	}

	public static String parseVerificationData(Reader reader)
	{
		String status = null;
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(reader);
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) 
			{
				// getName is null for non-tag events, but tag is only compared in the START_TAG
				// case.
				String tag = parser.getName();
				switch (type)
				{
				case XmlPullParser.START_TAG:
					// Returns the text of the first status element; status is never assigned, so
					// every other outcome returns null.
					if (tag.equalsIgnoreCase("status")) { return parser.nextText(); }
					break;
		
				default:
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return status;
	}

	// parse the access token, 3rd party uid & screen name from the Server data
	public static String parseTokenData(Reader reader)
	{
		// Only accesstoken and uidin3rd are required; a missing tokensecret or screenname is
		// written as the text null, e.g. at:null:u1:null.
		String uidin3rd = null;
		String screenname = null;
		String accesstoken = null;
		String tokensecret = null;
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(reader);
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) 
			{
				switch (type)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
		
				case XmlPullParser.START_TAG:
					// The first token element ends the method at its end tag; its children are
					// read the same way as in the TicketInfo loops above.
					if (parser.getName().equalsIgnoreCase("token")) 
					{
						do 
						{							 
							int e = parser.next();
							if (e == XmlPullParser.START_TAG)
							{
								if (parser.getName().equalsIgnoreCase("accesstoken")) { accesstoken = parser.nextText(); }
								if (parser.getName().equalsIgnoreCase("tokensecret")) { tokensecret = parser.nextText(); }
								if (parser.getName().equalsIgnoreCase("uidin3rd")) { uidin3rd = parser.nextText(); }
								if (parser.getName().equalsIgnoreCase("screenname")) { screenname = parser.nextText(); }
							}

							if (e == XmlPullParser.END_TAG  &&  parser.getName().equalsIgnoreCase("token"))
							{
								if (accesstoken == null || accesstoken == null || uidin3rd == null)
								{
									return null;
								}
								else
								{
									return (accesstoken + ":" + tokensecret + ":" + uidin3rd + ":" + screenname);			
								}
							}
						}
						while (true);
					} 
					break;
		
				default:
					break;
				}								
			}		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public static String parseTgtData(Reader reader)
	{
		// Same result as parseNewTgtData: value:TTL of the first TicketInfo, or null when either
		// child is missing or parsing fails.
		String value = null;
		String TTL = null;
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(reader);
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
			{
				switch (type)
				{
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("TicketInfo")) 
					{
						do
						{
							 
							int e = parser.next();
							if (e == XmlPullParser.START_TAG)
							{
								if (parser.getName().equalsIgnoreCase("Value")) { value = parser.nextText(); }
								if (parser.getName().equalsIgnoreCase("TTL")) { TTL = parser.nextText(); }
							}

							if (e == XmlPullParser.END_TAG  &&  parser.getName().equalsIgnoreCase("TicketInfo")) 
							{
								if (value == null || TTL == null)
								{
									return null;
								}
								else
								{
									return (value + ":" + TTL);
								}
							}
						}
						while (true);
					}
					break;

				case XmlPullParser.END_TAG:
					break;

				default:
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
