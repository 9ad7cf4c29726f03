/*
 * Provides two entry points that each build an IPay, attach the callback and start an order
 * through addPayment. The first builds the order URL by calling a JniHelper method chosen by pay
 * name through reflection. The second takes the URL from a prepared PayArgumentInfo. Both share
 * IPay's static pending-order flag, so one order of either kind blocks the other.
 */
package com.ct108.sdk.pay;

import com.ct108.sdk.PayCardInfo;
import com.ct108.sdk.PayUserInfo;
import com.ct108.sdk.user.MCallBack;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class PayUtils {
	public static void onPay(String payName, PayUserInfo userInfo,
			PayCardInfo cardInfo, Hashtable<String, String> mapData,
			MCallBack callBack) {
		IPay pay = new Pay(payName);
		pay.setPayCallback(callBack);
		if (userInfo != null) {
			pay.setUser(userInfo);
		}
		if (cardInfo != null) {
			pay.setCard(cardInfo);
		}
		pay.setMapData(mapData);
		pay.addPayment();
	}

	public static void onPay(PayArgumentInfo args, MCallBack callBack) {
		IPay pay = new ArgumentPay(args);
		pay.setPayCallback(callBack);
		pay.addPayment();
	}

	private static class Pay extends IPay {
		private String payName;
		private boolean isCtCard;

		public Pay(String payName) {
			this.payName = payName;
			// Matched without regard to case; only this name uses the two-argument method that
			// also takes the card.
			isCtCard = this.payName != null
					&& this.payName.equalsIgnoreCase("ctcard");
		}

		@Override
		public String getUrl() {
			try {
				// Calls JniHelper.Get<payName>OrderUrl(user[, card]) by reflection
				Class<?> clazz = Class.forName("com.ct108.sdk.JniHelper");
				// The name is used as given, and getMethod is case-sensitive: "Foo" looks up
				// GetFooOrderUrl(PayUserInfo), and "ctcard" looks up
				// GetctcardOrderUrl(PayUserInfo, PayCardInfo).
				String methodName = "Get" + payName + "OrderUrl";
				Class<?>[] paramTypes = isCtCard ? new Class<?>[2] : new Class<?>[1];
				paramTypes[0] = PayUserInfo.class;
				if (isCtCard) {
					paramTypes[1] = PayCardInfo.class;
				}
				Method method = clazz.getMethod(methodName, paramTypes);
				Object[] invokeArgs = isCtCard ? new Object[2] : new Object[1];
				invokeArgs[0] = getUser();
				if (isCtCard) {
					invokeArgs[1] = getCard();
				}
				// The target passed to invoke is ignored only for a static method. Any failure,
				// such as a missing method, wrong parameter types or an exception inside the call,
				// is caught, and the null return makes addPayment report -1.
				return (String) method.invoke(clazz, invokeArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private static class ArgumentPay extends IPay {

		private PayArgumentInfo args;

		public ArgumentPay(PayArgumentInfo args) {
			this.args = args;
		}

		@Override
		public String getUrl() {
			// With no arguments there is no URL, which addPayment reports as -1.
			if (args == null) {
				return null;
			} else {
				return args.getUrl();
			}
		}

	}
}
