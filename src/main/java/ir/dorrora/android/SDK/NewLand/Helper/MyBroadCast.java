/*
 * Calls OpenMag on the payment object of the application's SDK whenever a broadcast with the exact
 * action string "myAction" arrives; other actions are ignored.
 */
package ir.dorrora.android.SDK.NewLand.Helper;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.dorrora.android.smartpos.MyApplication;

public class MyBroadCast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		if (intent.getAction().equals("myAction")) {
			
			MyApplication.getInstance().SDK.getPayment().OpenMag();
		}
	}
}
