/*
 * Finds and invokes methods by their InjectHandlerEvent annotation instead of by direct calls.
 * getMethod scans a method array and lets a comparator decide whether an annotation's name matches
 * the key. onExecuteClick uses view ids to run a click handler on any object.
 * OnExecuteUserActivity uses dialog-mode strings to run a UserCenter method for the user activity.
 */
package com.ct108.usersdk.tools;

import com.ct108.sdk.Ct108Sdk;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.usercenter.UserActivity;
import com.ct108.sdk.usercenter.UserCenter;

import java.lang.reflect.Method;

public class ReflectionHelper {

	private interface MethodCompare<T>{
		public boolean isCurrentMethod(String name,T key);
	}
	static MethodCompare<Integer> idCompare=new MethodCompare<Integer>(){

		@Override
		public boolean isCurrentMethod(String name, Integer key) {
			int id=key.intValue();
			// The annotation name may list several id names separated by commas, for example
			// "ok_btn, ok_text", and either resolved id matches.
			String []idNames=name.split(",");
			for(String n:idNames){
				if(n.trim().length()==0){continue;}
				int rid=PackageUtils.getIdByName(Ct108Sdk.getContext(), "id", n.trim());
				if(rid==id){
					return true;
				}
			}
			return false;
		}};
	static MethodCompare<String> nameCompare = new MethodCompare<String>(){
		@Override
		public boolean isCurrentMethod(String name, String key) {
			return name.equalsIgnoreCase(key);
		}
	};

	public static <T> Method getMethod(Method methods[],final T key,MethodCompare<T> compare){
		if(compare==null||key==null||methods==null){
			return null;
		}
		for(Method m:methods){
			InjectHandlerEvent anno=m.getAnnotation(InjectHandlerEvent.class);
			if(anno!=null){
				String name=anno.name();
				// An annotated method with a blank name stops the whole search with null, even if
				// a later method would match.
				if(name==null||name.trim().length()==0){
					return null;
				}
				name=name.trim();
				if(compare.isCurrentMethod(name, key)){
					return m;
				}
			}
		}
		return null;
	}
	public static void onExecuteClick(Object target,int id){
		Method methods[]=target.getClass().getDeclaredMethods();
		Method m=getMethod(methods,id,idCompare);
		if(m!=null){
			try{
				m.setAccessible(true);
				// The handler is called with no arguments, so it must take none; a failure is only
				// printed.
				m.invoke(target);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
		}
	}
	public static void OnExecuteUserActivity(UserActivity activity,String dialogMode){
		// A blank mode or an unmatched mode finishes the activity, and so does a failed invoke.
		if(dialogMode==null||dialogMode.trim().length()==0){
			activity.finish();
			return;
		}
		Method methods[]=UserCenter.class.getDeclaredMethods();
		Method m=getMethod(methods,dialogMode,nameCompare);
		if(m==null){
			activity.finish();
		}else{
			try{
				m.setAccessible(true);
				// The activity is the only argument passed.
				m.invoke(UserCenter.class,activity);
			}catch(Exception ex){
				ex.printStackTrace();
				activity.finish();
			}
		}
	}
}
