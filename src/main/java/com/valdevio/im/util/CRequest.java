/*
 * Splits a URL string: UrlPage keeps the part before the first '?', TruncateUrlPage the part after
 * it, URLRequest turns that query into a key-to-value map, and getWebside pulls out the first
 * dotted host-like run.
 */
package com.valdevio.im.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CRequest {

	public static String UrlPage(String strURL)  
	{  
		if (TextUtils.isEmpty(strURL)){
			return "";
		}
		String strPage = "";
	    // Lowercasing here makes the returned page lowercase, e.g. "A.com/P?x=1" gives "a.com/p".
	    strURL = strURL.trim().toLowerCase();

	    String[] arrSplit = strURL.split("[?]");  
	    if (strURL.length() > 0)  
	    {  
	        if (arrSplit.length > 1)  
	        {  
	            if (arrSplit[0] != null)  
	            {  
	                strPage = arrSplit[0];
	            }  
	        }  
	        else {
		        strPage = strURL;
	        }
	    }  
	      
	    return strPage;  
	}

	public static String getWebside(String url){
		if (TextUtils.isEmpty(url)){
			return "";
		}
		String ret="";
		String reg="(?<=//|)((\\w)+\\.)+\\w+";
     	Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(url);
		if(m.find()){
			return  m.group();
		}
		return ret;
	}
	  
	private static String TruncateUrlPage(String strURL)  
	{  
		String strAllParam = null;  
	    
	    strURL = strURL.trim().toLowerCase();  
	    
	    String[] arrSplit = strURL.split("[?]");  
	    if (strURL.length() > 1)  
	    {  
	        if (arrSplit.length > 1)  
	        {  
	            if (arrSplit[1] != null)  
	            {  
	                // Only the text between the first and second '?' is kept.
	                strAllParam = arrSplit[1];
	            }  
	        }  
	    }   
	      
	    return strAllParam;  
	}
	  
	public static Map<String,String> URLRequest(String URL, boolean tolow) {
		Map<String,String> mapRequest = new HashMap<String,String>();  
	      
	    String[] arrSplit=null;  
	      
	    // TruncateUrlPage lowercases the whole URL, so values come out lowercase whatever tolow
	    // says.
	    String strUrlParam=TruncateUrlPage(URL);  
	    if(strUrlParam==null)  
	    {  
	        return mapRequest;  
	    }  
	      
	    // "a=1&b&=2&a=3" yields a→"3" (later pairs overwrite earlier ones), b→"" and ""→"2"; for
	    // "a=1=2" only "1" is kept.
	    arrSplit=strUrlParam.split("[&]");
	    for(String strSplit:arrSplit)
	    {  
	        String[] arrSplitEqual=null;
	        arrSplitEqual= strSplit.split("[=]");  
	          
	        if(arrSplitEqual.length>1)  
	        {  
	            mapRequest.put(getParameKey(arrSplitEqual[0], tolow), arrSplitEqual[1]);  
	        }  
	        else   
	        {  
	            if(arrSplitEqual.length==1 && !TextUtils.isEmpty(arrSplitEqual[0]))  
	            {  
	                mapRequest.put(getParameKey(arrSplitEqual[0], tolow), "");  
	            }  
	        }  
	    }

		return mapRequest;  
	}
	
	private static String getParameKey(String value, boolean tolower){
		if (TextUtils.isEmpty(value)){
			return "";
		}
		return tolower?value.toLowerCase():value;
	}
}
