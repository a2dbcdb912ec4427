// Stand-in for the Umeng push SDK (UmengRegistrar): the id PushAgent.enable made, "" before.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	static volatile String registrationId = "";

	public static String getRegistrationId(Context context) {
		return registrationId;
	}
}
