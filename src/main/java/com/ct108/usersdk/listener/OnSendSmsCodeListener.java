/*
 * Callbacks for an SMS verification-code request: start, pre-send step and outcome with message.
 */
package com.ct108.usersdk.listener;

public interface OnSendSmsCodeListener {
	  public void onRequestStartSendSms();
	  public void onSendSmsCodeCompleted(boolean success,String string);
	  public void onBerforSendSms();
}
