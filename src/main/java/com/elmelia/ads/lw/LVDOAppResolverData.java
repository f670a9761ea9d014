/*
 * Parses an XML property list into a static map of nested HashMaps, ArrayLists, Strings and
 * Integers, and serves typed lookups from it. initialize passes the stream to parse, which builds
 * a fresh map from pull-parser events. parse publishes that map through createPropertyList only
 * when the closing plist tag is reached; otherwise mPlistHashMap becomes null. Every getter
 * resolves names through getConfigurationObject, which treats dotted names as paths into nested
 * dictionaries.
 */
package com.elmelia.ads.lw;

import android.annotation.SuppressLint;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LVDOAppResolverData {
    /**
     * Shared by all callers. It is null until a complete parse or a setter fills it, and an
     * incomplete parse resets it to null.
     */
    static HashMap<String, Object> mPlistHashMap;

    public static void initialize(InputStream responseStream) throws XmlPullParserException, IOException {
        if (responseStream != null)
            LVDOAppResolverData.parse(responseStream);
    }

    /**
     * A missing name gives null, while a map, list or Integer stored under the name throws
     * ClassCastException.
     */
    static synchronized String getConfiguration(String configName) {
        return (String) getConfigurationObject(configName);
    }

    /**
     * Returns null both for a missing name and for a value that is not a map, instead of throwing.
     */
    static synchronized HashMap<String, Object> getHashConfiguration(String configName) {
    	Object config = getConfigurationObject(configName);
    	HashMap<String, Object> hash = null;
    	if (config instanceof HashMap)
    		hash = (HashMap)config;
        return hash;
    }

    static synchronized String[] getArrayConfiguration(String configName) {
        // The parser stores arrays as ArrayList. Unlike getHashConfiguration, a value of another
        // type throws ClassCastException.
        ArrayList<Object> array = (ArrayList<Object>) getConfigurationObject(configName);
        // Throws ArrayStoreException when the list holds a dictionary, which parse adds for a dict
        // inside an array.
        return array != null ? array.toArray(new String[array.size()]) : null;
    }

    static synchronized String getConfigurationWithDefault(String configName, String defaultValue) {
        String value = getConfiguration(configName);
        return value != null ? value : defaultValue;
    }

    static synchronized Integer getConfigurationInteger(String configName) {
        // Starting at 0 means a failed cast, such as a String under the name, is logged and
        // returns 0. A missing name returns null, because casting null succeeds.
        Integer value=0;
         try{
         value = (Integer) getConfigurationObject(configName);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Only a missing name gets the default; a value of the wrong type still returns 0.
     */
    static synchronized Integer getConfigurationIntegerWithDefault(String configName, Integer defaultValue) {
        Integer value = getConfigurationInteger(configName);
        return value != null ? value : defaultValue;
    }

    /**
     * The root dict is recognized by key still being null, which is true only before the first key
     * tag. Each later dict is either stored under the current key or, inside an array, appended to
     * it. Either way the parent is pushed on parentDicts and the new dict becomes current.
     */
    @SuppressLint("UseValueOf")
	static void parse(InputStream responseStream) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(responseStream, null);
        int eventType = parser.getEventType();
        boolean done = false;
        boolean isArray=false;
        // Depth of the open array tag. A string exactly one level deeper is an array element,
        // while a string inside a dict within the array goes to that dict.
        int arrayDepth = 0;

        String key = null;
        Stack<HashMap<String,Object>> parentDicts = new Stack<HashMap<String, Object>>();
        HashMap<String,Object> currentObject =null;
        ArrayList<Object> valueArray=null;
        HashMap<String, Object> parsedPlist = new HashMap<String, Object>();

        while (eventType != XmlPullParser.END_DOCUMENT && !done){
            String name;
            switch (eventType){
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("dict")){
                        if(key==null){
                            parsedPlist.clear();
                            currentObject = parsedPlist;
                        }
                        else if (isArray) {
                            HashMap<String,Object> dict= new HashMap<String,Object>();
                            valueArray.add(dict);
                            parentDicts.push(currentObject);
                            currentObject=dict;
                        }
                        else {
                            HashMap<String,Object> dict= new HashMap<String,Object>();
                            currentObject.put(key, dict);
                            parentDicts.push(currentObject);
                            currentObject=dict;
                        }
                    }
                    else if(name.equalsIgnoreCase("key")){
                        // nextText leaves the parser on the end tag, and parser.next() below steps
                        // past it, so the end tags of key, string and integer never reach the
                        // END_TAG case.
                        key=parser.nextText();
                        if(key.equalsIgnoreCase("error"))
                            done = false;
                    }
                    else if(name.equalsIgnoreCase("integer")){
                        Integer value = new Integer(parser.nextText());
                        currentObject.put(key, value);
                    }
                    else if(name.equalsIgnoreCase("string")){
                        if(isArray && parser.getDepth()==arrayDepth+1)
                            valueArray.add(parser.nextText());
                        else
                            currentObject.put(key, parser.nextText());
                    } else  if(name.equalsIgnoreCase("array")){
                        // Only one array is tracked: a nested array replaces valueArray, and the
                        // first closing array tag clears it. Later strings in the outer array
                        // therefore go to the current dict.
                        isArray=true;
                        valueArray=new ArrayList<Object>();
                        currentObject.put(key, valueArray);
                        arrayDepth= parser.getDepth();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("dict")){
                        if(!parentDicts.empty())
                            currentObject = parentDicts.pop();
                    } else if(name.equalsIgnoreCase("array")){
                        isArray=false;
                        valueArray=null;
                    } else if(name.equalsIgnoreCase("plist")){
                        done=true;
                    }

                    break;
            }
            eventType = parser.next();
        }
        // Example: a stream ending after </dict> with no </plist> leaves done false, so even a
        // previously filled mPlistHashMap becomes null.
        if(done) {
            createPropertyList(parsedPlist);
        } else {
            parsedPlist.clear();
            mPlistHashMap=null;
        }
    }

    // replaces the property list that already exists with the parsed dictionary
	synchronized static void createPropertyList(HashMap<String, Object> inDict) {
        // Reusing the instance keeps earlier references to mPlistHashMap valid. putAll copies only
        // the top-level entries, so nested maps and lists are shared with inDict.
        if (mPlistHashMap != null) {
            mPlistHashMap.clear();
            mPlistHashMap.putAll(inDict);
        } else
            mPlistHashMap = new HashMap<String, Object>(inDict);
    }

	/**
	 * Not synchronized itself; the getters call it while holding the class lock. While the map
	 * exists, a literal top-level key with a dot inside it is never found.
	 */
	static Object getConfigurationObject(String configName) {
		// A dotted name such as "a.b" walks nested dictionaries and returns the first value that
		// is not a map, or the value of the last part. Without a dot, the whole name is looked up
		// directly in the top level.
		String[] keys = configName.split("\\.");
		if (keys.length > 1 && mPlistHashMap != null) { 
			HashMap<String, Object> dict =mPlistHashMap;
			Object value=null;
			for (int index=0; index<keys.length; index++) {
				value = dict.get(keys[index]);
				if (value instanceof HashMap<?, ?> && index < keys.length - 1)
					dict = (HashMap<String, Object>)value;
				else
					return value;
			}
		}
		Object value=null;
		if (mPlistHashMap!=null)
			value = mPlistHashMap.get(configName);
		return value;
	}

	/**
	 * Writes at the top level only and creates the map if needed. A key with a dot inside it,
	 * stored here, cannot be read back through the getters.
	 */
	synchronized static void setPropertyValueForKey(String key, String value) {
        if (LVDOAppResolverData.mPlistHashMap == null) LVDOAppResolverData.mPlistHashMap = new HashMap<String, Object>();
        LVDOAppResolverData.mPlistHashMap.put(key, value);
    }

    synchronized static void setPropertyValueForKey(String key, Object value) {
        if (LVDOAppResolverData.mPlistHashMap == null) LVDOAppResolverData.mPlistHashMap = new HashMap<String, Object>();
        LVDOAppResolverData.mPlistHashMap.put(key, value);
    }
}
