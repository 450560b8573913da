/*
 * Maps education level codes 0 to 70, in steps of 10, to localized resource strings, built once by
 * a lazily created singleton. The keys list keeps the codes in ascending order for display, and
 * getValue returns null for any other code.
 */
package com.valdevio.im.util;

import android.content.Context;

import com.valdevio.im.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EducationUtil {
	private Context context;
	private HashMap<Integer,String> values;
	private List<Integer> keys;


	public static EducationUtil getInstace(Context context) {
		if(instace==null){
			instace = new EducationUtil(context);
		}
		return instace;
	}

	private EducationUtil(Context context){
		// Keeps the application context, which lives as long as the process, rather than the
		// caller's context.
		this.context = context.getApplicationContext();
		values = new HashMap<>();
		keys = new ArrayList<>();
		init();
	}

	private void init() {
		values.put(0, context.getString(R.string.education_0));
		keys.add(0);
		values.put(10,context.getString(R.string.education_10));
		keys.add(10);
		values.put(20, context.getString(R.string.education_20));
		keys.add(20);
		values.put(30, context.getString(R.string.education_30));
		keys.add(30);
		values.put(40, context.getString(R.string.education_40));
		keys.add(40);
		values.put(50, context.getString(R.string.education_50));
		keys.add(50);
		values.put(60, context.getString(R.string.education_60));
		keys.add(60);
		values.put(70,context.getString(R.string.education_70));
		keys.add(70);
	}

	public HashMap<Integer,String> getValues(){
		return values;
	}

	public List<Integer> getKeys(){
		return keys;
	}

	public String getValue(int key){
		return values.get(key);
	}

	private static EducationUtil instace;
}
