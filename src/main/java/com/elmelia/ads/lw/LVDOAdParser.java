/*
 * Reads ad XML with a pull parser, tracking the name of the element most recently opened and
 * copying the text found inside chosen elements into a result object. parse fills an ad config
 * from xhtml and isMraid elements. parseError fills error data from errorCode and errorReason
 * elements, and the fetcher uses it for error-type responses.
 */
package com.elmelia.ads.lw;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LVDOAdParser {
	
	private static String LOG_TAG = LVDOAdParser.class.getSimpleName();
	
	/**
	 * Element names are matched ignoring case. When an element repeats, the last text wins, and
	 * isMraid is true only for exactly "1", so " 1" or "true" count as false.
	 */
	public static LVDOAdConfig parse(String data) throws XmlPullParserException, IOException {
		LVDOAdConfig result = new LVDOAdConfig();
	
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
	    XmlPullParser xpp = factory.newPullParser();
	    data.replace("<![CDATA[", "");
	    data.replace("]]>", "");
	    xpp.setInput(new StringReader(data)); // pass input whatever xml you have
	    int eventType = xpp.getEventType();
	    String currentNode = null;
	    while (eventType != XmlPullParser.END_DOCUMENT) {
	     if(eventType == XmlPullParser.START_TAG) {
	    	
	    	 try {
	    		 currentNode = xpp.getName();
	    		} catch (Exception e) {
	    		e.printStackTrace();
	    		}
	     }
	     else if(eventType == XmlPullParser.END_TAG) {
	    	 // The name is cleared on any end tag, so text that follows a closed child is dropped:
	    	 // text between </b> and </xhtml> is not recorded.
	    	 currentNode = null;
	     }
	     else if(eventType == XmlPullParser.TEXT) {
	    	
	    	 if("xhtml".equalsIgnoreCase(currentNode)) {
	    		 LVDOAdUtil.log(LOG_TAG, "text: "+xpp.getText());
	    		 result.setAdHtml(xpp.getText());
	    	 } else if("isMraid".equalsIgnoreCase(currentNode)) {
	    		 if(xpp.getText().equals("1")) {
	    			 result.setMraid(true);
	    		 } else {
	    			 result.setMraid(false);
	    		 }
	    	 }
	     }
	     eventType = xpp.next();
	    }
	    
	    return result;
	}

    /**
     * The fetcher compares the returned code with "201" and "203" by calling equals on the
     * literals, so an absent errorCode element or any other code leads to INTERNAL_ERROR.
     */
    public static LVDOErrorData parseError(String data) throws XmlPullParserException, IOException{

		LVDOErrorData result = new LVDOErrorData();

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(data)); // pass input whatever xml you have
		int eventType = xpp.getEventType();
		String currentNode = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if(eventType == XmlPullParser.START_TAG) {

				try {
					currentNode = xpp.getName();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(eventType == XmlPullParser.END_TAG) {
				currentNode = null;
			}
			else if(eventType == XmlPullParser.TEXT) {

				if("errorCode".equalsIgnoreCase(currentNode)) {
					result.setErrorCode(xpp.getText());
				} else if("errorReason".equalsIgnoreCase(currentNode)) {
					result.setErrorMessage(xpp.getText());
				}
			}
			eventType = xpp.next();
		}

		return result;
	}
}
