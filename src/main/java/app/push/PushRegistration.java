/*
 * Decides when to register the device's Firebase messaging token with the push_register endpoint
 * and records each successful registration. checkRegistration hands its work to
 * AppPreferences.runAsync. It calls sendRegistration when the token hash changed, the last success
 * is older than a configurable number of hours, or the stored app version differs. onSuccess
 * writes the time, version and token hash into the "firebasecounters" preferences, which the next
 * check reads; onError writes nothing.
 */
package app.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import app.config.AppPreferences;

import app.network.servertest.AppLog;

import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.utils.BaseUrlHelper;

public class PushRegistration implements HttpRequest.RequestListener {
	public static final String LOG_TAG = "n.a.a.b.d.a";

	public static PushRegistration instance;
	/**
	 * Creates the instance on the first call and returns the same one on later calls.
	 */
	public static PushRegistration getInstance() {
		if (instance == null)
		{
			instance = new PushRegistration();
		}
		return instance;
	}


	public void checkRegistration() {

		AppPreferences.getInstance().runAsync(new Runnable() {
			@Override
			public void run() {
				String token = getToken();
				boolean shouldSendRegister = false;
				AppLog.debug(LOG_TAG, new StringBuilder("shouldSendRegister id [").append(FirebaseInstanceId.getInstance().getId()).append("]").toString());
				AppLog.debug(LOG_TAG, "shouldSendRegister token [" + token + "]");
				if (token != null) {
					final SharedPreferences sharedPreferences = SubwayApplication.getAppContext().getSharedPreferences("firebasecounters", Context.MODE_PRIVATE);
					long lastCheck = sharedPreferences.getLong("last_check", 0);
					int hash = sharedPreferences.getInt("hash", 0);
					String lastAppVersion = sharedPreferences.getString("last_app_version", "");
					final String refreshTime = AppPreferences.getInstance().config.getString("firebase_register_backoff_hours");

					// The backoff defaults to 4 hours. The config value replaces it only when it
					// is all digits: "12" gives 12 hours, while "2.5" or "12h" keeps 4.
					int backoffHours = 4;
					if (refreshTime != null
							&& refreshTime.length() > 0
							&& refreshTime.matches("\\d+")) {
						backoffHours = Integer.valueOf(refreshTime);
					}

					// The stored hash reads as 0 until a first successful registration, so a token
					// whose hash is non-zero triggers a send on the first run.
					if (hash != token.hashCode()) {
						shouldSendRegister = true;
						AppLog.debug(LOG_TAG, "shouldSendRegister Token hash has changed");
					} else if (System.currentTimeMillis() - lastCheck > backoffHours * (60 * 60 * 1000L)) {
						shouldSendRegister = true;
						AppLog.debug(LOG_TAG, "shouldSendRegister Token hasn't been refreshed in more than " + backoffHours + " hours");
					} else {
						AppLog.debug(LOG_TAG, "shouldSendRegister Token unchanged in last " + backoffHours + " hours");
						// This check is reached only when the hash matches and the backoff has not
						// passed. Any stored version other than this literal forces a send.
						if (lastAppVersion.equals("3.1.6")) {
							// no change
						} else {
							AppLog.debug(LOG_TAG, "shouldSendRegister User has changed app version since last token");
							shouldSendRegister = true;
						}
					}
				} else {
					AppLog.warn(LOG_TAG, "shouldSendRegister Token is null");
				}

				if (shouldSendRegister) {
					AppLog.debug(LOG_TAG, "checkRegistration would like to send an update");
					sendRegistration();
				} else {
					AppLog.debug(LOG_TAG, "checkRegistration did not send an update");
				}
			}
		});

	}

	public String getToken() {
		return FirebaseInstanceId.getInstance().getToken();
	}


	public final void sendRegistration() {
		String token = getToken();

		final SharedPreferences sharedPreferences = SubwayApplication.getAppContext().getSharedPreferences("firebasecounters", Context.MODE_PRIVATE);
		// Testing is on only when this stored value is "t" in any letter case. The default "f"
		// leaves it off.
		final String notificationTestEnabled = sharedPreferences.getString("notification_test_enabled", "f");
		final boolean testing = notificationTestEnabled.equalsIgnoreCase("t");

		// The message is semicolon-separated key:value pairs, which BaseUrlHelper.buildUrl turns
		// into the push_register URL.
		String message = "package:" + SubwayApplication.getAppContext().getPackageName() + ";uid:" + FirebaseInstanceId.getInstance().getId() + ";token:" + token
				+ ";version:" + "3.1.6" + ";test:" + (testing ? "t" : "f") + ";platform:android";
		String url = BaseUrlHelper.buildUrl("push_register", message);
		AppLog.debug(LOG_TAG, url);
		// This instance is the request listener, so the outcome arrives in onError or onSuccess
		// below.
		HttpRequest request = new HttpRequest(this);
		request.start(url, 30000);
	}

	@Override
	public void onError(HttpRequest request, Exception ex) {
		// Nothing is stored here, so the next checkRegistration decides again from the previous
		// state.
		AppLog.warn(LOG_TAG, "Firebase Token register with Relaystation failed");
		ex.printStackTrace();
	}

	@Override
	public void onSuccess(HttpRequest request, String result) {
		AppLog.debug(LOG_TAG, "responseReceived [" + result + "]");

		String token = getToken();
		// State is recorded only for a non-null token, since its hash is what the next check
		// compares. The stored version equals the literal that checkRegistration compares against,
		// so the version check passes until that literal changes.
		if (token != null) {
			SharedPreferences sharedPreferences = SubwayApplication.getAppContext().getSharedPreferences("firebasecounters", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong("last_check", System.currentTimeMillis());
			editor.putString("last_app_version", "3.1.6");
			editor.putInt("hash", token.hashCode());
			editor.apply();

		} else {
			AppLog.debug(LOG_TAG, "Token null for responseReceived");
		}
	}

}
