/*
 * Runs the photo step of a Zalo social action: it offers photos from a folder, a single file or
 * the system gallery, keeps the chosen bitmap in photo, uploads it on Send, and then either hands
 * the returned photo id to the invite screen or posts a feed or message action. Every path ends by
 * closing the activity, and every outcome outside invite mode is reported through the static
 * ZLSocialManagement.socialzalotaskcomplete callback, which may be null.
 */
package vn.com.quadeno.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.utils.Item;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a photo (from the folder at "imagepath", the file there, or the gallery) and
 * a message, uploads the photo to Zalo, then acts on the "ischeck" mode: "invite" opens
 * ZaloInviteFriendActivity with the photo id, "sharefeed" posts it to the user's feed and
 * "sendimagemgs" sends it as a message. Feed and message results, and any failure or cancel, go to
 * ZLSocialManagement.socialzalotaskcomplete.
 */
public class UploadPhotoActivity extends Activity {
	/**
	 * The Zalo open API entry that the feed, message and invite posts go to, with the act field
	 * naming the action; answers carry "error" ("0" on success) and "result" or "message".
	 */
	public static final String ZALO_QUERY_URL = "https://openapi.zaloapp.com/query";
	public static final String MODE_INVITE = "invite";
	public static final String MODE_SHARE_FEED = "sharefeed";
	public static final String MODE_SEND_IMAGE_MGS = "sendimagemgs";
	/**
	 * Error codes this screen sets itself: ERROR_CANCEL for Back, ERROR_NETWORK for transport
	 * trouble and unreadable answers; server errors pass on the server's own "error" value.
	 */
	public static final String ERROR_CANCEL = "-1";
	public static final String ERROR_NETWORK = "-2";

	/**
	 * Request code that ties the gallery picker's result to onActivityResult.
	 */
	private static final int REQUEST_PICK_PHOTO = 7101;
	/**
	 * The longest side, in pixels, that folder and file photos are decoded to; gallery photos are
	 * decoded at full size.
	 */
	private static final int IMAGE_MAX_SIZE = 1024;

	/**
	 * Read once from the launching intent; each is null when its extra is absent.
	 */
	private String userID, accessToken, zaloAppID, mode;
	private Bitmap photo;
	private ImageView ivPhoto;
	private EditText etMessage;
	/**
	 * Kept in the same order as the names in the list, so a tapped row's position picks its file.
	 */
	private final ArrayList<File> photoFiles = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mto_upload_photo);
		Intent intent = getIntent();
		userID = intent.getStringExtra("userID");
		accessToken = intent.getStringExtra("accessToken");
		zaloAppID = intent.getStringExtra("zaloAppID");
		mode = intent.getStringExtra("ischeck");
		String message = intent.getStringExtra("mgs");
		String imagepath = intent.getStringExtra("imagepath");

		ivPhoto = (ImageView) findViewById(R.id.mto_iv_photo);
		etMessage = (EditText) findViewById(R.id.mto_et_message);
		etMessage.setText(message == null ? "" : message);
		ListView lvPhotos = (ListView) findViewById(R.id.mto_lv_photos);

		// A null path becomes File(""), which is neither a folder nor a file, so the list is
		// hidden and no photo is preset.
		File path = new File(imagepath == null ? "" : imagepath);
		if (path.isDirectory()) {
			ArrayList<String> names = new ArrayList<String>();
			File[] files = path.listFiles();
			// listFiles gives null when the folder cannot be read, which leaves the list empty.
			if (files != null) {
				for (File f : files) {
					// Lower-casing with a fixed locale keeps the extension check independent of
					// the device language, so "IMG.JPG" matches.
					String name = f.getName().toLowerCase(Locale.US);
					if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
						photoFiles.add(f);
						names.add(f.getName());
					}
				}
			}
			lvPhotos.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
			lvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Each tap decodes the file again and replaces the current photo; an
					// unreadable file sets photo to null.
					setPhoto(decodeFile(photoFiles.get(position)));
				}
			});
		} else {
			lvPhotos.setVisibility(View.GONE);
			if (path.isFile())
				setPhoto(decodeFile(path));
		}

		findViewById(R.id.mto_btn_choose_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				try {
					// When no app handles the picker request, this throws and the error message is
					// shown as a toast.
					startActivityForResult(pick, REQUEST_PICK_PHOTO);
				} catch (Exception e) {
					Toast.makeText(UploadPhotoActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
		findViewById(R.id.mto_btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// photo is also null after a failed decode, so Send never uploads an empty photo.
				if (photo == null) {
					Toast.makeText(UploadPhotoActivity.this, R.string.mto_screens_no_photo, Toast.LENGTH_SHORT).show();
				} else {
					upload();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty pick leaves the current photo as it was.
		if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				// decodeStream returns null for data that is not an image, which clears the photo.
				setPhoto(BitmapFactory.decodeStream(in));
				in.close();
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called; report closes the activity after telling the callback the action
		// was cancelled.
		reportFailure(ERROR_CANCEL, "User cancelled");
	}

	private void setPhoto(Bitmap bitmap) {
		photo = bitmap;
		ivPhoto.setImageBitmap(bitmap);
	}

	// Downscales by a power of two until both sides are within IMAGE_MAX_SIZE; null when unreadable.
	private static Bitmap decodeFile(File f) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), bounds);
		int scale = 1;
		// A 3000 x 2000 image has 3000 > 1024 at scale 1 and 1500 > 1024 at scale 2, stops at
		// scale 4 and decodes to about 750 x 500.
		while (bounds.outWidth / scale > IMAGE_MAX_SIZE || bounds.outHeight / scale > IMAGE_MAX_SIZE)
			scale *= 2;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getPath(), options);
	}

	private void upload() {
		try {
			new ZLSocialManagement().UploadPhotoToZalo(zaloAppID, accessToken, photo, this,
					new ZLSocialManagement.onUploadPhotoCompleted() {
						@Override
						public void onComplete(JSONObject jsondata, String accesstoken) {
							// Success needs both error "0" and a "result", and that result is
							// taken as the uploaded photo's id.
							String error = jsondata.optString("error");
							if (error.equals("0") && jsondata.has("result")) {
								onPhotoUploaded(jsondata.optString("result"));
							} else {
								// With no "message" in the answer, the whole answer text becomes
								// the failure message.
								reportFailure(error, jsondata.optString("message", jsondata.toString()));
							}
						}

						@Override
						public void onFailure() {
							reportFailure(ERROR_NETWORK, "Network error");
						}
					});
		} catch (Exception e) {
			// Catches exceptions thrown while the upload is being started, before any callback
			// runs.
			reportFailure(ERROR_NETWORK, e.getMessage());
		}
	}

	private void onPhotoUploaded(final String photoID) {
		// The message is read when the upload completes, so edits made while it was running are
		// included.
		final String message = etMessage.getText().toString();
		if (MODE_INVITE.equals(mode)) {
			// Invite mode fetches the friend list first and passes it, together with the photo id,
			// to the invite screen.
			new ZLSocialManagement().GetZLFriendList(zaloAppID, this, "0", "10", accessToken,
					new ZLSocialManagement.onGetFriendListCompleted() {
						@Override
						public void onComplete(ArrayList<Item> listitem, int count, boolean isLastestItem) {
							Intent intent = new Intent(UploadPhotoActivity.this, ZaloInviteFriendActivity.class);
							intent.putParcelableArrayListExtra("friendlist", listitem);
							intent.putExtra("photoID", photoID);
							intent.putExtra("mgs", message);
							intent.putExtra("ZaloAppID", zaloAppID);
							intent.putExtra("userID", userID);
							intent.putExtra("accessToken", accessToken);
							// The count and the last-item flag are passed as strings.
							intent.putExtra("count", String.valueOf(count));
							intent.putExtra("islatestitem", String.valueOf(isLastestItem));
							startActivity(intent);
							// This screen closes without reporting anything; the invite screen
							// carries on the flow.
							finish();
						}

						@Override
						public void onFailure() {
							reportFailure(ERROR_NETWORK, "Network error");
						}
					});
		} else {
			RequestParams params = new RequestParams();
			// Any mode other than invite or sendimagemgs, including "sharefeed" or a null mode,
			// posts to the feed.
			params.put("act", MODE_SEND_IMAGE_MGS.equals(mode) ? "sendmsg" : "postfeed");
			params.put("appid", zaloAppID);
			params.put("accessTok", accessToken);
			params.put("photoId", photoID);
			params.put("message", message);
			post(this, params);
		}
	}

	/**
	 * Posts one action to the Zalo query entry and reports its answer; the activity then closes.
	 */
	static void post(final Activity act, RequestParams params) {
		// Static and given the activity to close, so the same posting and reporting can serve a
		// screen other than this one.
		M6_HTTPModel.doPost(ZALO_QUERY_URL, params, new M6_HTTPListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					String error = json.optString("error");
					// On success the callback gets the whole answer, and the activity closes even
					// when no callback is set.
					if (error.equals("0")) {
						if (ZLSocialManagement.socialzalotaskcomplete != null)
							ZLSocialManagement.socialzalotaskcomplete.onComplete(json);
						act.finish();
					} else {
						report(act, error, json.optString("message", json.toString()));
					}
				} catch (JSONException e) {
					// An answer that is not JSON is reported with ERROR_NETWORK.
					report(act, ERROR_NETWORK, e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The HTTP status code becomes the error code, so status 500 gives "500".
				report(act, String.valueOf(statusCode), error == null ? "Network error" : error.getMessage());
			}
		});
	}

	static void report(Activity act, String errorCode, String message) {
		// The callback is optional, but the activity always finishes.
		if (ZLSocialManagement.socialzalotaskcomplete != null)
			ZLSocialManagement.socialzalotaskcomplete.onFailure(errorCode, message);
		act.finish();
	}

	private void reportFailure(String errorCode, String message) {
		report(this, errorCode, message);
	}
}
