/*
 * Provides static entry points for wallet payments. initialize stores the result listener, and
 * every click handler in this package calls that listener, so initialize must run before any
 * dialog can be answered. pay fills a ZPPtInfo, signs it with generateHMAC and hands it to
 * ZmpService.py along with a PayCallback. show posts a balance request with a Sig parameter to the
 * WALLET_BALANCE address, and the reply goes to a ShowBalanceListener variant. AdId is static
 * state shared between the advertising ID lookup and show.
 */
package vn.com.quadeno.so6wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.nH;
import com.android.m6.guestlogin.utils.AdvertisingIdClient;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.MyUniqueID;
import com.loopj.android.http.RequestParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import vn.zg.py.zmpsdk.ZmpService;
import vn.zg.py.zmpsdk.entity.ZPPtInfo;
import vn.zg.py.zmpsdk.entity.ZPPtItem;
import vn.zg.py.zmpsdk.utils.HMACUtil;

public class SO6Wallet {

	public static final String 	 FIELD_STORE 		= "store";
	public static final String 	 FIELD_WALLET		= "wallet";
	public static final String 	 GOOGLE_WALLET  	= "GOOGLE_WALLET";
	public static final String 	 ZING_CARD			= "ZING_CARD";
	public static final String 	 CREDIT_CARD		= "CREDIT_CARD";
	public static final String 	 TELCO_MOBI			= "TELCO_MOBI";
	public static final String 	 TELCO_VIETTEL		= "TELCO_VIETTEL";
	public static final String 	 TELCO_VINAPHONE	= "TELCO_VINAPHONE";
	public static final String 	 ATM				= "ATM";
	public static final String 	 SMS				= "SMS";
	public static final int KEY_EXIST = 1;
	public static final int KEY_NOT_EXIST = -1;
	/**
	 * Same value as the literal ErrorCodeBilling 3 that PayServerResponseListener treats as
	 * success.
	 */
	public static final int ORDER_SUCCESS = 3;
	/**
	 * Passed to generateHMAC as macIndex, which selects entry 1 of HMACUtil.HMACS.
	 */
	private static final int securityMode = 1;

	private static boolean m_devEnv = true; /*true=development enviroment, false=final enviroment*/
	/**
	 * Empty until GGAID's thread stores a value; while it is empty, show sends the value saved
	 * under "GAID" instead.
	 */
	private static String AdId = "";
	
	/**
	 * Put all an order's information into 1 struct
	 * 
	 */
	public static class Order {
		public String paymentMac;
		public String appTranxID;
		public long timestamp;
		public long amount;
		public String description;
		public String embedData; 
		ZPPtItem item;
	};	
	

	/**
	 * Looks up the advertising ID on a new thread, caches it in AdId and stores it under "GAID"
	 * via FileUtils.storeSes. If the lookup throws, the stack trace is printed and AdId keeps its
	 * old value.
	 */
	private static void GGAID(final Context ctx) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);					
					AdId = adInfo.getId();
						
					adInfo.isLimitAdTrackingEnabled();
		
					
					FileUtils.storeSes(ctx, AdId, "GAID");
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		});
		t.start();
	}	
	
	/**
	 * Each item adds id.name.price.quantity, with no separator between items. Example: items
	 * (7,"Gem",1000,2) and (8,"Key",500,1) give "7.Gem.1000.28.Key.500.1". A null list or an empty
	 * list gives "".
	 */
	private static String buildItemMac(List<ZPPtItem> itemList) {
		if (itemList != null) {
            StringBuilder sb = new StringBuilder(256);
            for (ZPPtItem item : itemList) {
                sb.append(item.itemID).append('.');
                sb.append(item.itemName).append('.');
                sb.append(item.itemPrice).append('.');
                sb.append(item.itemQuantity);
            }
            return sb.toString();
        }
		return "";
	}
	

	/**
	 * Joins the fields with '|' as appID|appTransID|appUser|appTime|itemMac|embedData, then
	 * encodes the result with the HMACS entry at macIndex, using key as the key. Example: appID
	 * 12, "T1", "u", 1000, no items, "e" gives "12|T1|u|1000||e". Null fields are appended as
	 * "null".
	 */
	public static String generateHMAC(ZPPtInfo payInfo, int macIndex, String key) {
		StringBuilder sb = new StringBuilder(256);
		sb.append(payInfo.appID).append('|');
		sb.append(payInfo.appTransID).append('|');
		sb.append(payInfo.appUser).append('|');
		sb.append(payInfo.appTime).append('|');
		sb.append(buildItemMac(payInfo.items)).append('|');
		sb.append(payInfo.embedData);
		String macInput = sb.toString();
		return HMACUtil.HMacHexStringEncode(HMACUtil.HMACS.get(macIndex), key,
				macInput);
	}
	
	/**
	 * Null until initialize runs. Every click handler and pay's catch block dereference it, so a
	 * callback before initialize throws a NullPointerException.
	 */
	public static SO6WalletListener m_listener = null;
	public static final int WALLETRES_SUCCESS = 0;
	public static final int WALLETRES_FAILURE = 1;
	public static final int WALLETRES_CANCELLED = 2;
	public static final int WALLETRES_UNKNOWN = 3;
	public static void initialize(SO6WalletListener listener, boolean devEnv)
	{
		m_listener = listener;
		m_devEnv = devEnv;
	}
	
	/**
	 * Hex-encodes the MD5 digest of the string's bytes in the default charset. Each byte is masked
	 * with 0xFF so negative bytes do not sign-extend, and padded to two digits; for example, 0x0A
	 * becomes "0a", so the output is 32 characters long. If MD5 is unavailable, it returns "".
	 */
	private static final String md5(final String s) {
	    final String MD5 = "MD5";
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance(MD5);
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	        
	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();
	 
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
	
	public final static int POPUP_SHOW = 1;
	public final static int ZALO_FORM_SHOW = 2;
	/**
	 * Builds a ZPPtInfo from the arguments, signs it and passes it to ZmpService.py. Any exception
	 * is logged and reported as cancelled. accountID is an HmacMD5 of userID keyed with sig, and
	 * it is left unset when userID is empty.
	 */
	public static void pay(final Activity activity, final long amount, final String description, 
			final String appTranxID,
			final String itemID, final String displayName, String userField,
			String bank, final String embData, final String userID,
			String userID_RECV, String serverID, String led, String addInfo,
			final String sig, long cachedBalance
			)
	{
		try {
			ZPPtInfo payInfo = new ZPPtInfo();
			if (!TextUtils.isEmpty(userID)) {
				payInfo.accountID = HMACUtil.HMacHexStringEncode("HmacMD5",
						sig, userID);					
			}
			payInfo.appTime = System.currentTimeMillis();				
			payInfo.appTransID = appTranxID;
			payInfo.appID = Constants.PAYMENT_APP_ID(activity);

			
			payInfo.amount = amount;
			payInfo.description = description;
			payInfo.embedData = embData;
			payInfo.skuID = itemID;
			payInfo.appUser = userID;
			payInfo.displayName = displayName;
			
			// This must come after all the fields generateHMAC reads are set, because changing
			// appID, appTransID, appUser, appTime, items or embedData afterwards would leave mac
			// describing other values.
			payInfo.mac = generateHMAC(payInfo, securityMode, sig);				
			
			
			if (!TextUtils.isEmpty(userID)) {
				payInfo.accountID = HMACUtil.HMacHexStringEncode(
						"HmacMD5", sig, userID);
			}

			System.out.println("SDK_Payment_Information" + " - " + "Payment version " + "1.4.0-IABOnly-K");
				
			// The PayCallback keeps the activity and request values, and the result of the py call
			// is delivered to it.
			ZmpService.py(activity, payInfo,
					  new PayCallback(activity, userID, 
							  appTranxID, itemID, serverID,
							  amount, displayName, led, addInfo 
							  
							  ));
		} catch (Exception error) {
			Log.e(Constants.VNG_LOGTAG, String.valueOf(error.getMessage()));
			m_listener.onWalletCancelled();				
		}
	}
	
	/**
	 * Shows a non-cancelable notice whose text is payType followed by sig.
	 */
	protected void showDialog(Activity activity, String sig, String payType){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Th\u00c3\u0192\u00c2\u00b4ng b\u00c3\u0192\u00c2\u00a1o");
		builder.setMessage(payType + sig);
		builder.setCancelable(false);
		builder.setPositiveButton("\u00c3\u201e\u00ef\u00bf\u00bd\u00c3\u0192\u00c2\u00b3ng",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
        //Trap dialog's onClick event to kill the dialog
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });		
	}
	
	
	/**
	 * Starts a balance check: it shows a loading dialog, then posts the request parameters to
	 * WALLET_BALANCE. ShowBalanceListener receives the dialog so it can dismiss it when the reply
	 * arrives.
	 */
	public static void show(Activity activity,
			String userID, String serverID, String amount, String itemID, final String displayName,
			String appTranxID, String led
			)
	{
		Log.d(Constants.VNG_DEBUG_PAYMENT, "Starting balance checking....");		
		final String gameID  = Constants.GAMEID(activity);		
		// Throws NumberFormatException if the configured app ID is not a number, which happens
		// before any dialog is shown.
		long zaloAppID = Long.parseLong(Constants.ZALO_APP_ID(activity));
		final String secretkey  = Constants.SECRETKEY_PAYMENT(activity);
		final String privateKey  = Constants.PRIVATE_KEY_1(activity);
		
		final LoadingDialog processDialog = new LoadingDialog(activity, false, false);
		processDialog.show();
		RequestParams params = new RequestParams();	
		params.put("UserID", userID);
		params.put("ItemID", itemID);
		params.put("ServerID", serverID);
		params.put("GameID", gameID);
		params.put("Amount", amount);
		params.put("appTransID", appTranxID);		
		params.put("addInfo", led);
		
		params.put("os_id", MyUniqueID.getIID(activity));
		// Uses the cached AdId when one is present; otherwise it reads the copy that GGAID saved
		// under "GAID".
		params.put("advertising_id", AdId.equals("") ? FileUtils.getSes(activity, "GAID") : AdId);

		
		
		// These seven values go into nH.a in this exact order, with secretkey last. Only the
		// result is sent as Sig; secretkey itself never goes into params.
		String[] sigInput = new String[]{ userID, appTranxID, itemID, serverID, gameID, amount, secretkey };		
		params.put("Sig", nH.a(sigInput));		
		// os_id and imei carry the same MyUniqueID.getIID value.
		params.put("imei", MyUniqueID.getIID(activity));
		params.put("os_name", Constants.OS_NAME);
		params.put("sdk_version", "");
		M6_HTTPModel.doPost(Constants.WALLET_BALANCE(
				activity.getApplicationContext()),				
				params,				
				new ShowBalanceListener(processDialog, activity, userID, amount, itemID, 
						displayName, gameID, serverID, appTranxID,
						 led, privateKey, zaloAppID));
	}

	/**
	 * Sends the same balance request as the eight-argument show, except that there is no os_name
	 * parameter and no debug log, and the reply goes to ShowBalanceListenerWithExtra.
	 */
	public static void show(Activity activity,
			String userID, String serverID, String amount, String itemID, final String displayName,
			String appTranxID, String led, String extra
			)
	{
		final String gameID  = Constants.GAMEID(activity);		
		long zaloAppID = Long.parseLong(Constants.ZALO_APP_ID(activity));
		final String secretkey  = Constants.SECRETKEY_PAYMENT(activity);
		final String privateKey  = Constants.PRIVATE_KEY_1(activity);

		
		
		final LoadingDialog processDialog = new LoadingDialog(activity, false, false);		
		processDialog.show();
		RequestParams params = new RequestParams();	
		params.put("UserID", userID);
		params.put("ItemID", itemID);
		params.put("ServerID", serverID);
		params.put("GameID", gameID);
		params.put("Amount", amount);
		params.put("appTransID", appTranxID);
		params.put("addInfo", led);
		params.put("os_id", MyUniqueID.getIID(activity));
		params.put("imei", MyUniqueID.getIID(activity));
		params.put("advertising_id", AdId.equals("") ? FileUtils.getSes(activity, "GAID") : AdId);
		
		
		
		String[] sigInput = new String[]{ userID, appTranxID, itemID, serverID, gameID, amount, secretkey };		
		params.put("Sig", nH.a(sigInput));	
		params.put("sdk_version", "");
		M6_HTTPModel.doPost(Constants.WALLET_BALANCE(
				activity.getApplicationContext()), params,				
				new ShowBalanceListenerWithExtra(processDialog, activity, userID, amount, itemID, 
						displayName, gameID, serverID, appTranxID,
						 led, privateKey, zaloAppID));
	}
	

	/**
	 * Adds m to the long stored as "ZDice_amount" in the private "zacCookie" preferences, which
	 * default to 0. commit() writes synchronously. Example: a stored 500 plus m=200 gives 700; a
	 * sum past Long.MAX_VALUE wraps around.
	 */
	public void addMoney(Activity activity, long m)
	{
		SharedPreferences pre = activity.getSharedPreferences("zacCookie", 0);
		long amount = pre.getLong("ZDice_amount", 0);
		amount += m;
		SharedPreferences.Editor edit = pre.edit();
        edit.putLong("ZDice_amount", amount);
        edit.commit();	
	}
}
