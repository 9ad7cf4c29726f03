/*
 * Defines the callback that reports the result of each user-center action, and the integer codes
 * that identify each action.
 */
package com.ct108.sdk.usercenter;

public interface ActionCallback{
	int Login=1;
	int Modify_sex=2;
	int Modify_name=3;
	int Modify_passwordbypassword=4;
	int Modify_passwordbyphone=5;
	int Modify_passwordbyHI=6;
	int Bind_phone=7;
	int Unbind_phone=8;
	int Send_sms=9;
	int Register=10;
	int Click_CustomerService=11;
	
	void onCompleted(int action,int state,String msg);
}
