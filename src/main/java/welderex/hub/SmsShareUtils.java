package welderex.hub;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class SmsShareUtils {

	/** Opens the SMS app with the text as the message body. */
	public static void sendSms(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", text);
		try {
			activity.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			Logger2.error("SmsShareUtils", e);
		}
	}
}
