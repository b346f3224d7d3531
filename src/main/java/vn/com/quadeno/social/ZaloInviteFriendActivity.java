/*
 * Shows the friends passed in the intent as a multiple-choice list, fetches further pages through
 * ZLSocialManagement.GetZLFriendList, and posts an invite for the checked rows through
 * UploadPhotoActivity.post. Two parallel lists back the screen: `friends` holds the items and
 * `names` holds the rows the adapter displays. Both grow only together in addFriends, so list
 * position i always refers to friends.get(i). The offset `nextPos` starts at the intent's "count"
 * and advances by each page's count. The back key reports a cancel through
 * UploadPhotoActivity.report.
 */
package vn.com.quadeno.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.m6.guestlogin.utils.Item;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;

import java.util.ArrayList;

/**
 * Shows the Zalo friends that UploadPhotoActivity or ZLSocialManagement found, with more pages on
 * request, and invites the checked ones with the uploaded photo id and the message. The result,
 * a failure or a cancel goes to ZLSocialManagement.socialzalotaskcomplete.
 */
public class ZaloInviteFriendActivity extends Activity {
	/**
	 * Sent as a string because GetZLFriendList takes the offset and the size as strings.
	 */
	private static final String PAGE_SIZE = "10";

	/**
	 * Kept index-aligned with `names`, which is the adapter's backing list, so invite() can map a
	 * checked position straight to a friend.
	 */
	private final ArrayList<Item> friends = new ArrayList<Item>();
	private final ArrayList<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private ListView lvFriends;
	private View btnMore;
	private String photoID, message, zaloAppID, accessToken;
	// position of the next page: the raw length of every page read so far
	private int nextPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mto_zalo_invite_friend);
		Intent intent = getIntent();
		photoID = intent.getStringExtra("photoID");
		message = intent.getStringExtra("mgs");
		zaloAppID = intent.getStringExtra("ZaloAppID");
		accessToken = intent.getStringExtra("accessToken");
		try {
			// A missing extra gives parseInt a null, which throws, so a missing or non-numeric
			// "count" restarts paging at offset 0.
			nextPos = Integer.parseInt(intent.getStringExtra("count"));
		} catch (Exception e) {
			nextPos = 0;
		}
		ArrayList<Item> list = intent.getParcelableArrayListExtra("friendlist");

		lvFriends = (ListView) findViewById(R.id.mto_lv_friends);
		lvFriends.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The adapter must exist before addFriends runs, because addFriends calls
		// adapter.notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names);
		lvFriends.setAdapter(adapter);
		addFriends(list);

		btnMore = findViewById(R.id.mto_btn_more_friends);
		// The button is hidden only when the extra is exactly "true"; a missing extra leaves it
		// visible.
		btnMore.setVisibility("true".equals(intent.getStringExtra("islatestitem")) ? View.GONE : View.VISIBLE);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		findViewById(R.id.mto_btn_invite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invite();
			}
		});
	}

	private void addFriends(ArrayList<Item> list) {
		// A missing "friendlist" extra, or a page with no list, adds nothing.
		if (list == null)
			return;
		for (Item item : list) {
			friends.add(item);
			names.add(item.getDisplayName());
		}
		adapter.notifyDataSetChanged();
	}

	private void loadMore() {
		// Each click starts a new request at the current offset. For example, with "count" 10 the
		// first click asks for offset "10" and size "10", and a reply with count 10 moves the
		// offset to 20.
		new ZLSocialManagement().GetZLFriendList(zaloAppID, this, String.valueOf(nextPos), PAGE_SIZE, accessToken,
				new ZLSocialManagement.onGetFriendListCompleted() {
					@Override
					public void onComplete(ArrayList<Item> listitem, int count, boolean isLastestItem) {
						// The offset advances by the count the reply reports, not by the number of
						// items added.
						nextPos += count;
						addFriends(listitem);
						btnMore.setVisibility(isLastestItem ? View.GONE : View.VISIBLE);
					}

					@Override
					public void onFailure() {
						// On failure the offset and the list stay as they were, so the next click
						// asks for the same page again.
						Toast.makeText(ZaloInviteFriendActivity.this, "Error Network. Please try it again!",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	private void invite() {
		StringBuilder ids = new StringBuilder();
		SparseBooleanArray checked = lvFriends.getCheckedItemPositions();
		for (int i = 0; i < friends.size(); i++) {
			// A comma goes only between ids: checked rows 0 and 2 with ids a and c give "a,c".
			if (checked != null && checked.get(i)) {
				if (ids.length() > 0)
					ids.append(',');
				ids.append(friends.get(i).getUserId());
			}
		}
		// When nothing is checked, the user gets a toast and no request is sent.
		if (ids.length() == 0) {
			Toast.makeText(this, R.string.mto_screens_no_friend, Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("act", "invite");
		params.put("appid", zaloAppID);
		params.put("accessTok", accessToken);
		// A null photo id or message is sent as an empty value rather than left out.
		params.put("photoId", photoID == null ? "" : photoID);
		params.put("message", message == null ? "" : message);
		params.put("friends", ids.toString());
		UploadPhotoActivity.post(this, params);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the default finish does not happen here; the
		// cancel report takes its place.
		UploadPhotoActivity.report(this, UploadPhotoActivity.ERROR_CANCEL, "User cancelled");
	}
}
