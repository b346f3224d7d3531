/*
 * Drives the login screen: it shows only the channels that the stored list allows, sends each
 * button to the matching login call of the base class after checking the typed fields where they
 * are needed, and moves to the force-protect screen when the guest login or the opening intent
 * asks for it. Leaving with Back notifies every login observer of the cancel.
 */
package vn.com.quadeno.mto.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.listener.IForceRGAListener;
import com.android.m6.guestlogin.utils.ShareReference;
import com.quadeno.mb.sdk.R;

import org.json.JSONObject;

import vn.com.quadeno.corelogin.data.BaseSeaLogin2;
import vn.com.quadeno.corelogin.data.M6_LoginConstants;
import vn.com.quadeno.corelogin.data.MTO_ForcePAActivity;

/**
 * The login form: one button per login channel, and user name and password fields for the Zing ID
 * login, the forgotten password link and protecting or recovering a guest account. The channels
 * shown follow the bootstrap's list stored under "list_channel_login" (a JSON object whose keys
 * GUEST, ZALO, FACEBOOK, GOOGLE and ZINGME are true or 1 for a shown channel); with no list stored
 * every channel is shown.
 */
public class MTO_MainLoginActivity extends BaseSeaLogin2 implements View.OnClickListener {

	private static final String LIST_CHANNEL_LOGIN = "list_channel_login";

	private EditText etUserName;
	private EditText etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mto_main_login);
		checkLogOut();

		etUserName = (EditText) findViewById(R.id.mto_et_username);
		etPassword = (EditText) findViewById(R.id.mto_et_password);
		// Every button gets a listener here; showChannels then hides the channels not offered, so
		// a hidden button can never be tapped.
		findViewById(R.id.mto_btn_guest).setOnClickListener(this);
		findViewById(R.id.mto_btn_zalo).setOnClickListener(this);
		findViewById(R.id.mto_btn_facebook).setOnClickListener(this);
		findViewById(R.id.mto_btn_google).setOnClickListener(this);
		findViewById(R.id.mto_btn_zingid).setOnClickListener(this);
		findViewById(R.id.mto_tv_forgot).setOnClickListener(this);
		findViewById(R.id.mto_btn_protect_guest).setOnClickListener(this);
		findViewById(R.id.mto_btn_recover_guest).setOnClickListener(this);

		showChannels();

		// M6_AutoLoginHandle opens this form with this extra when a guest must protect his account.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(M6_LoginConstants.FORCE_PROTECT_GUEST_ACCOUNT)) {
			showForceProtectAccount();
		}
	}

	private void showChannels() {
		// null stands for "no list", which shows every channel.
		JSONObject channels = null;
		try {
			String data = ShareReference.get(this, LIST_CHANNEL_LOGIN);
			if (!TextUtils.isEmpty(data)) {
				channels = new JSONObject(data);
				// An empty object such as "{}" counts as no list, so the form never ends up with
				// no buttons at all.
				if (channels.length() == 0)
					channels = null;
			}
		} catch (Exception e) {
			// Unreadable JSON also falls back to showing every channel.
			channels = null;
		}
		boolean guest = isShown(channels, "GUEST");
		boolean zingid = isShown(channels, "ZINGME");
		findViewById(R.id.mto_btn_guest).setVisibility(guest ? View.VISIBLE : View.GONE);
		findViewById(R.id.mto_btn_zalo).setVisibility(isShown(channels, "ZALO") ? View.VISIBLE : View.GONE);
		findViewById(R.id.mto_btn_facebook).setVisibility(isShown(channels, "FACEBOOK") ? View.VISIBLE : View.GONE);
		findViewById(R.id.mto_btn_google).setVisibility(isShown(channels, "GOOGLE") ? View.VISIBLE : View.GONE);
		findViewById(R.id.mto_btn_zingid).setVisibility(zingid ? View.VISIBLE : View.GONE);
		// Protecting and recovering a guest account belong to the guest channel, so these buttons
		// follow its flag.
		findViewById(R.id.mto_btn_protect_guest).setVisibility(guest ? View.VISIBLE : View.GONE);
		findViewById(R.id.mto_btn_recover_guest).setVisibility(guest ? View.VISIBLE : View.GONE);
		// The user name and password block serves the ZINGME login and the guest account actions,
		// so it shows when either of those channels does.
		findViewById(R.id.mto_layout_account).setVisibility(guest || zingid ? View.VISIBLE : View.GONE);
	}

	private static boolean isShown(JSONObject channels, String name) {
		if (channels == null)
			return true;
		// optString turns true into "true" and 1 into "1"; for {"GUEST":1,"ZALO":"false"} the
		// guest buttons show, Zalo is hidden, and the keys left out, here FACEBOOK, GOOGLE and
		// ZINGME, are hidden as well.
		String value = channels.optString(name, "");
		return value.equalsIgnoreCase("true") || value.equals("1");
	}

	private void showForceProtectAccount() {
		// Closes any progress dialog left by the login that asked for protection; finish removes
		// the form, so Back from the protect screen does not return here.
		dismissProgress();
		Intent i = new Intent(this, MTO_ForcePAActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both fields are read on every tap; trimming makes input of only spaces count as empty.
		String userName = etUserName.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		if (id == R.id.mto_btn_guest) {
			// This runs when the guest login finds that the account must be protected first.
			loginGuest(this, new IForceRGAListener() {
				@Override
				public void onForceProtectGuestAccount() {
					showForceProtectAccount();
				}
			});
		} else if (id == R.id.mto_btn_zalo) {
			loginZalo(this);
		} else if (id == R.id.mto_btn_facebook) {
			processFBLogin();
		} else if (id == R.id.mto_btn_google) {
			processGGLogin();
		} else if (id == R.id.mto_tv_forgot) {
			// Forgot password needs only the user name.
			if (TextUtils.isEmpty(userName)) {
				Toast.makeText(this, R.string.mto_screens_enter_email, Toast.LENGTH_SHORT).show();
			} else {
				forgotpass(this, userName);
			}
		} else if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			// Reached only for the three account buttons, since every other registered view
			// matched an earlier branch; all three need both fields filled in.
			Toast.makeText(this, R.string.mto_screens_enter_account, Toast.LENGTH_SHORT).show();
		} else if (id == R.id.mto_btn_zingid) {
			ZingLogin(this, userName, password);
		} else if (id == R.id.mto_btn_protect_guest) {
			ProtectGuestAccount(this, userName, password);
		} else if (id == R.id.mto_btn_recover_guest) {
			RecoverGuestLogin(this, userName, password);
		}
	}

	// Leaving the form without a login tells the login listeners it was cancelled.
	@Override
	public void onBackPressed() {
		// Every registered listener hears about the cancel before the activity closes.
		for (M6_LoginManager.OnLoginListener listener : M6_LoginManager.observers)
			listener.onLoginCanceled();
		super.onBackPressed();
	}
}
