package com.ct108.usersdk.tools;

import com.ct108.sdk.Ct108Sdk;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.usercenter.UserActivity;
import com.ct108.sdk.usercenter.UserCenter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class ReflectionHelper {

	private interface MethodCompare<T>{
		public boolean isCurrentMethod(String s,T key);
	}
	/**
	 * The annotation name may list several resource id names separated by commas; the method
	 * matches if any of them resolves to the clicked view id.
	 */
	static MethodCompare<Integer> idCompare=new MethodCompare<Integer>(){

		@Override
		public boolean isCurrentMethod(String name, Integer key) {
			boolean result=false;
			int id=key.intValue();
			String []tmps=name.split(",");
			for(String n:tmps){
				// Empty entries, such as one left by a trailing comma, are skipped.
				if(n.trim().length()==0){continue;}
				int rid=PackageUtils.getIdByName(Ct108Sdk.getContext(), "id", n.trim());
				if(rid==id){
					return true;
				}
			}
			return result;
		}};
	static MethodCompare<String> nameCompare = new MethodCompare<String>(){
		@Override
		public boolean isCurrentMethod(String s, String key) {
			return s.equalsIgnoreCase(key);
		}
	};

	public static <T> Method getMethod(Method methods[],final T k,MethodCompare<T> compare){
		if(compare==null||k==null||methods==null){
			return null;
		}
		for(Method m:methods){
			Annotation anno=m.getAnnotation(InjectHandlerEvent.class);
			if(anno!=null){
				InjectHandlerEvent invoker=(InjectHandlerEvent)anno;
				String name=invoker.name();
				// The first annotated method with a blank name stops the whole search and returns
				// null, even if a later method would match.
				if(name==null||name.trim().length()==0){
					return null;
				}
				name=name.trim();
				if(compare.isCurrentMethod(name, k)){
					return m;
				}
			}
		}
		return null;
	}
	public static void onExecuteClick(Object obj,int id){
		@SuppressWarnings("boxing")
		Integer i=id;
		Method methods[]=obj.getClass().getDeclaredMethods();
		Method m=getMethod(methods,i,idCompare);
		if(m!=null){
			try{
				m.setAccessible(true);
				m.invoke(obj);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
		}
	}
	/**
	 * With a blank mode or no matching annotated method, the activity closes, so it never stays
	 * open empty.
	 */
	public static void OnExecuteUserActivity(UserActivity activity,String dialogMode){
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
				// The target method is invoked with the class as its receiver, so it must be
				// static and take only the activity as its argument.
				m.invoke(UserCenter.class,activity);
			}catch(Exception ex){
				ex.printStackTrace();
				activity.finish();
			}
		}
	}
}
