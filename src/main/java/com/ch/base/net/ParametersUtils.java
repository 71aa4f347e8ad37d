/*
 * Turns request input into a sorted parameter map, a header map and a map of path values, and
 * renders them as URL text. The object constructors read a BaseParam's fields by reflection in
 * parseFromObject, sending each value by its annotation to sign strings, path values, headers or
 * query parameters. The map constructors copy entries straight in. Every constructor then calls
 * makeSignNew or makeSign. genReqURL fills {name} placeholders from the path values and appends
 * the query string from getReqURL.
 */
package com.ch.base.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.ch.base.BaseApplication;
import com.ch.base.BaseConfig;
import com.ch.base.net.annotation.APIHeader;
import com.ch.base.net.annotation.APIIgnore;
import com.ch.base.net.annotation.APIMulti;
import com.ch.base.net.annotation.APIPath;
import com.ch.base.net.annotation.APISecret;
import com.ch.base.net.annotation.APIToken;
import com.ch.base.net.params.BaseParam;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 *  参数对象
 */
public class ParametersUtils {
	/**
	 * Subtracted from the device clock by getExactlyCurrentTime: with 1500, a clock reading of
	 * 10000 gives 8500.
	 */
	public static long time_delta = 0;

	/**
	 * Process-wide; setAPISecret and setAPIKey replace these but ignore null arguments.
	 */
	public static String API_SECRET = BaseConfig.API_SECRET;
	public static String API_KEY = BaseConfig.API_KEY;

	public Map<String, String> mSignStrings = new HashMap<String, String>();
	
	/**
	 * Keys compare by their string form, so iteration and every built query string run in
	 * ascending key order whatever the insertion order; putting an equal key replaces the earlier
	 * value.
	 */
	private TreeMap<String,Object> params = new TreeMap<String,Object>(new Comparator<Object>() {
		@Override
		public int compare(Object ob1, Object ob2) {
			if (ob1 != null && ob2 != null) {
				return String.valueOf(ob1).compareTo(String.valueOf(ob2));
			}
			return 0;
		}
	});

	
	private HashMap<String,String> mHeadMap = new HashMap<String,String>();
	/**
	 * The object read by reflection; null for the map constructors.
	 */
	private Object param;
	private String mSignKeyName="apiSign";

	public ParametersUtils(BaseParam baseParam, Map<String, String> signStrings) {
		this.param = baseParam;
		this.mSignStrings = signStrings;
		parseFromObject();
		
	}

	public ParametersUtils(BaseParam baseParam, Map<String, String> signStrings, String signKeyName) {
		this.param = baseParam;
		this.mSignStrings = signStrings;
		this.mSignKeyName = signKeyName;
		parseFromObject();
	}

	/**
	 * Accepts any object, but fields are read only when its class is a BaseParam subtype;
	 * otherwise only makeSignNew runs.
	 */
	public ParametersUtils(Object baseParam) {
		this.param = baseParam;
		parseFromObject();
	}

	public ParametersUtils(Object baseParam, String signKeyName) {
		this.param = baseParam;
		this.mSignKeyName = signKeyName;
		parseFromObject();
	}

	public ParametersUtils(Map<String, String> map, Map<String, String> signStrings) {
		params.putAll(map);
		this.mSignStrings = signStrings;
		makeSignNew();
	}

	public ParametersUtils(Map<String, String> map, Map<String, String> signStrings, String signKeyName) {
		params.putAll(map);
		this.mSignStrings = signStrings;
		this.mSignKeyName = signKeyName;
		makeSignNew();
	}

	/**
	 * @param map
	 * @param isNewSign 是否用新的sign算法
	 */
	public ParametersUtils(Map<String, String> map, boolean isNewSign) {
		// A null map leaves the parameters empty instead of failing.
		if (map != null) {
			params.putAll(map);
		}

		if (isNewSign) {
			makeSignNew();
		} else {
			makeSign();
		}
	}

	/**
	 * @param map
	 * @param isNewSign 是否用新的sign算法
	 */
	public ParametersUtils(Map<String, String> map, boolean isNewSign, String signKeyName) {
		params.putAll(map);
		this.mSignKeyName = signKeyName;

		if (isNewSign) {
			makeSignNew();
		} else {
			makeSign();
		}
	}

	public static void setAPISecret(String secret) {
		if (secret != null) {
			API_SECRET = secret;
		}
	}

	public static void setAPIKey(String key) {
		if (key != null) {
			API_KEY = key;
		}
	}

	public ParametersUtils(Map<String, String> map) {
		this(map, true);
	}

	private void addParam(String key, String value) {
		// Null or empty keys and null values are dropped; key and value are trimmed, so " a " with
		// " 1 " is stored as a=1.
		if (key != null && !"".equals(key) && value != null) {
			params.put(key.trim(), value.trim());
		}
	}

	private void addStringParam(String key, String value) {
		addParam(key, value);
	}

	public void addHeader(String key, String value) {
		mHeadMap.put(key, value);
	}

	/**
	 * Returns the live map, so callers see headers added later and can change them.
	 */
	public HashMap<String, String> getHeaderMap() {
		return mHeadMap;
	}

	private void makeSign() {
	}


	
	public void makeSignNew() {
	}

	
	
	/**
	 * 应用签名哈希获取
	 * @return 第一个签名的hashCode，获取失败返回0
	 */
	private int getSignHash() {
		int sign = 0;

		// Any exception prints its trace and leaves the result at 0, as does a null or empty
		// signature array.
		try {
			Context ctx = BaseApplication.getAppContext();
			Signature[] signatures = ctx.getPackageManager()
					.getPackageInfo(ctx.getPackageName(),
							PackageManager.GET_SIGNATURES).signatures;
			if (signatures != null && signatures.length > 0) {
				sign = signatures[0].hashCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sign;
	}

	/**
	 * Live TreeMap: changes made through it show up in later getReqURL output.
	 */
	public Map<String, Object> getReqMap(){
		return this.params;
	}

	public String getReqURL(){
		String paramUrl="";
		BaseParam baseParam=new BaseParam();
		StringBuilder urlBuilder=new StringBuilder();
		for(Iterator<?> iter = params.entrySet().iterator(); iter.hasNext();){
			Map.Entry<?,?> entry=(Map.Entry<?,?>) iter.next();
			Object key=entry.getKey();
			Object val=entry.getValue();
			try {
				// Values are URL-encoded as UTF-8; keys are appended as they are.
				urlBuilder.append("&"+key+"="+URLEncoder.encode(String.valueOf(val), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				urlBuilder.append("&"+key+"="+val);
			}
		}
		// Each pair starts with '&' and the first is turned into '?', so {b=2, a=x y} becomes
		// ?a=x+y&b=2; with no parameters the result is an empty string.
		if(!urlBuilder.toString().equals("")){
			//去掉第一个&
			paramUrl=urlBuilder.toString().replaceFirst("&", "?");
		}
		return  paramUrl;
	}
	
	
	
	/**
	 * @param baseUrl
	 * @return
	 */
	public String getReqURL(String baseUrl){
		String paramUrl=baseUrl;
		StringBuilder urlBuilder=new StringBuilder();
		for(Iterator<?> iter = params.entrySet().iterator(); iter.hasNext();){
			Map.Entry<?,?> entry=(Map.Entry<?,?>) iter.next();
			Object key=entry.getKey();
			Object val=entry.getValue();
			try {
				urlBuilder.append("&"+key+"="+URLEncoder.encode(String.valueOf(val), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				urlBuilder.append("&"+key+"="+val);
			}
		}
		// Same rendering as getReqURL(), prefixed with baseUrl; with no parameters baseUrl comes
		// back unchanged.
		if(!urlBuilder.toString().equals("")){
			//去掉第一个&
			paramUrl=paramUrl+urlBuilder.toString().replaceFirst("&", "?");
		}
		return  paramUrl;
	}
	
	
	

	private void parseFromObject() {
		if (param != null) {
			parseFromObjectAsClass(param.getClass());
		}
		// Runs even when param is null, after all fields have been read.
		makeSignNew();
	}

	/**
	 * @param clz
	 */
	private void parseFromObjectAsClass(Class<?> clz) {
		// Recurses to the superclass first, so inherited fields are read before the subclass's
		// own; recursion stops at the first class outside the BaseParam hierarchy.
		if (clz != null && BaseParam.class.isAssignableFrom(clz)) {
			parseFromObjectAsClass(clz.getSuperclass());
			Field[] fs = clz.getDeclaredFields();

			for (int i = 0; i < fs.length; i++) {
				Field f = fs[i];
				// Needed to read private fields; an IllegalAccessException skips only this field.
				f.setAccessible(true);

				try {
					Object val = f.get(param);
					// A null value and the text "null" are both skipped, so no secret, path or
					// token is sent as "null".
					if (val != null && !"null".equals(val)) {
						// Annotations are checked in this order and only the first match applies:
						// a field with both @APISecret and @APIPath goes only to mSignStrings.
						if (f.isAnnotationPresent(APISecret.class)) {
							mSignStrings.put(f.getName(), String.valueOf(val));
						} else if (f.isAnnotationPresent(APIPath.class)) {
							mPathStrings.put(f.getName(), String.valueOf(val));
						} else if (f.isAnnotationPresent(APIToken.class)) {
							// A token value v becomes the header Authorization: token v.
							addHeader("Authorization", "token " + String.format("%s", val));
						} else if (f.isAnnotationPresent(APIHeader.class)) {
							if (val != null) {
								addHeader(f.getName(), String.valueOf(val));
							}
						} else if (f.isAnnotationPresent(APIIgnore.class)) {
						} else if (f.isAnnotationPresent(APIMulti.class)) {
							if (val != null) {
								// Keeps the raw object rather than its string form, which is why
								// params holds Object values.
								params.put(f.getName(), (val));
							}
						} else {
							if (val != null) {
								// Unannotated fields go in as strings under the field name; a
								// subclass field named like an inherited one overwrites it because
								// the subclass is read later.
								params.put(f.getName(), String.valueOf(val));
							}
						}
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取精确当前时间
	 *
	 * @return Long
	 *
	 * @access public
	 */
	public static long getExactlyCurrentTime() {
		long timeStamp = System.currentTimeMillis();

		return (timeStamp - time_delta);
	}

	public Map<String, String> mPathStrings = new HashMap<String, String>();

	/**
	 * 根据路径参数拼路径
	 * 
	 * @param baseUrl
	 * @return
	 */
	public String genReqURL(String baseUrl) {
		String pathUrl = baseUrl;
		for (Iterator<?> iter = mPathStrings.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			try {
				// Values are URL-encoded, so for a path /user/{id} with id=7 and a page=2
				// parameter the result is /user/7?page=2; on an encoding failure the placeholder
				// stays.
				if (pathUrl.contains("{" + key + "}")) {
					pathUrl = pathUrl.replace("{" + key + "}", URLEncoder.encode(String.valueOf(val), "utf-8"));
				}
			} catch (UnsupportedEncodingException e) {
			}
		}

		return pathUrl + getReqURL();
	}
}
