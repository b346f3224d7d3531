/*
 * Sends a create-order request for Google in-app billing to the server and reports the outcome to
 * the adapter. execute collects query parameters from putPaymentInfo, gets an implementation of
 * the private API interface from process2 for the configured URL prefix, and issues an
 * asynchronous POST. Both Retrofit callbacks end in onPostExecute, which emits
 * ON_CREATE_ORDER_COMPLETED.
 */
package vn.zg.py.zmpsdk.business.iab;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.POST;
import retrofit.http.QueryMap;

import vn.zg.py.zmpsdk.business.TAbstractTask;
import vn.zg.py.zmpsdk.data.Constants;
import vn.zg.py.zmpsdk.entity.DOnEvent;
import vn.zg.py.zmpsdk.entity.DResponse;
import vn.zg.py.zmpsdk.entity.enumeration.EEventType;
import vn.zg.py.zmpsdk.entity.google.DGoogleIabCreateOrderResponse;
import vn.zg.py.zmpsdk.utils.Log;

public class TGoogleIABCreateOrderTask extends TAbstractTask {

	public TGoogleIABCreateOrderTask(AdapterGoogleIAB adapter) {
		super(adapter);
	}

	@Override
	public void execute() {
		try {
			Map<String, String> qParams= putPaymentInfo();
			API api = process2(Constants.getUrlPrefix(), API.class);
			// The call returns at once and the callbacks run later, so the URL log below can print
			// before any result arrives.
			api.createOrder(qParams, new Callback<DGoogleIabCreateOrderResponse>() {
				@Override
				public void failure(RetrofitError error) {
					Log.d("GoogleIAPService", "TGoogleIABCreateOrderTask - failure " + error.getMessage());
					// Failure still goes through onPostExecute so the base class cleanup runs and the
					// adapter is told for both outcomes.
					onPostExecute(null);
				}
				
				@Override
				public void success(
						DGoogleIabCreateOrderResponse orderResponse, Response response) {
					Log.d("GoogleIAPService", "response.raw().request().url();"+response.getUrl());
					onPostExecute(orderResponse);
				}
			});
			
	        Log.d("GoogleIAPService", "URL: " + Constants.getUrlPrefix() + "?" + qParams.toString());			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	protected void onPostExecute(DResponse res) {
		super.onPostExecute(res);
		
		// A null response means the request failed; ON_CREATE_ORDER_COMPLETED is sent for both
		// outcomes, with a null result for a failure.
		if(res != null){
			// The cast holds because success is the only path that passes a non-null value here,
			// and it always passes a DGoogleIabCreateOrderResponse.
			DGoogleIabCreateOrderResponse result = (DGoogleIabCreateOrderResponse) res;
			
			Log.d("GoogleIAPService", "TGoogleIABCreateOrderTask is done: " + result.toJsonString());
			
			mAdapter.onEvent(new DOnEvent(EEventType.ON_CREATE_ORDER_COMPLETED, result));
		} else {
			mAdapter.onEvent(new DOnEvent(EEventType.ON_CREATE_ORDER_COMPLETED, null));
		}
	}

	private interface API {		
		/**
		 * Parameters travel in the query string of a POST to /createorder relative to the URL
		 * prefix; the void return with a Callback makes Retrofit run it asynchronously.
		 */
		@POST("/createorder")
		public void createOrder(@QueryMap Map<String, String> params, Callback<DGoogleIabCreateOrderResponse> callback);
	}
}
