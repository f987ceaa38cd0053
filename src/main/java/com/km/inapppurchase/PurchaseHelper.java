/*
 * Static helpers tie a BillingClient to the "launch_prefs" SharedPreferences file. loadSkuDetails
 * fetches two in-app and two subscription SKUs, caches their SkuDetails in skuDetailsById and
 * stores each price under its SKU name; getPriceOrDefault reads those prices back with
 * string-resource fallbacks. queryPurchases checks owned subscriptions, then in-app items,
 * acknowledging each through processPurchases and saving order ids. launchPurchaseFlow relies on
 * queryPurchases to skip buying what is already owned, then starts the billing flow from cached or
 * freshly queried details. setPurchased, isPurchased and isUnlocked manage the "inapppurchase"
 * flag and the "rewardvideo" expiry time. The static productId and orderId are written by
 * launchPurchaseFlow and processPurchases and read later by ReportTask.
 */
package com.km.inapppurchase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.camera3d.MainActivity;
import com.km.camera3d.R;
import com.km.camera3d.receivers.AlarmScheduler;
import com.km.camera3d.utils.AlarmPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PurchaseHelper {
	/**
	 * The SKU most recently passed to launchPurchaseFlow. processPurchases matches order ids
	 * against it, and ReportTask reports it.
	 */
	public static String productId;
	/**
	 * Included in ReportTask's JSON only when non-null.
	 */
	public static String developerPayload;
	/**
	 * Null until the first loadSkuDetails call. Each call replaces it with an empty map that the
	 * two asynchronous responses fill later.
	 */
	private static HashMap<String, SkuDetails> skuDetailsById;
	/**
	 * Comma-joined order ids of purchases whose SKU equalled productId in the last
	 * processPurchases run. It can be null.
	 */
	private static String orderId;
	private static List<String> NoReportCountry = new ArrayList<>(Arrays.asList("IN"));
	private static List<String> MainCountry = new ArrayList<>(Arrays.asList("MXXX"));

	/**
	 * Only a purchase that is PURCHASED and not yet acknowledged is sent. A pending purchase is
	 * skipped here and gets acknowledged on a later pass once its state changes. The outcome
	 * reaches the caller's listener asynchronously.
	 */
	private static void acknowledgePurchase(final BillingClient billingClient, final Purchase purchase, final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener) {
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			if (!purchase.isAcknowledged()) {
				AcknowledgePurchaseParams.Builder param = AcknowledgePurchaseParams.newBuilder();
				param.setPurchaseToken(purchase.getPurchaseToken());
				billingClient.acknowledgePurchase(param.build(), acknowledgePurchaseResponseListener);
			}
		}
	}

	/**
	 * A stored price wins. Otherwise each of the four known SKUs maps to its own resource default;
	 * for example, weekly02 before any load gives txt_iap_free_trial_offer_default. An unknown SKU
	 * with no stored price returns null.
	 */
	public static String getPriceOrDefault(Context context, String SKU) {
		String price = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE).getString(SKU, null);
		if (price != null) {
			return price;
		}
		if (SKU.equals("threedcamera.onetime01")) {
			price = context.getString(R.string.txt_iap_onetime_default);
		} else if (SKU.equals("threedcamera.subscription.weekly11")) {
			price = context.getString(R.string.txt_iap_free_trial_default);
		} else if (SKU.equals("threedcamera.subscription.weekly02")) {
			price = context.getString(R.string.txt_iap_free_trial_offer_default);
		} else if (SKU.equals("threedcamera.onetime02")) {
			price = context.getString(R.string.txt_iap_onetime_offer_default);
		}
		return price;
	}

	/**
	 * The two queries run concurrently and either can answer first. Every OK response with a list
	 * merges into the map, stores the prices and calls the callback, so the callback can run zero,
	 * one or two times. Error codes are only logged.
	 */
	public static void loadSkuDetails(final BillingClient billingClient, final Context context, final SkuDetailsLoadedListener callback) {
		List<String> skuList = new ArrayList<String>();
		skuList.add("threedcamera.onetime01");
		skuList.add("threedcamera.onetime02");
		// A launchPurchaseFlow call made before the responses arrive finds no cached entry and
		// falls back to its own single-SKU query.
		skuDetailsById = new HashMap<String, SkuDetails>();
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType("inapp");
		billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				if (billingResult == null) {
					Log.wtf("KM", "onSkuDetailsResponse: null BillingResult");
					return;
				}

				int responseCode = billingResult.getResponseCode();
				String debugMessage = billingResult.getDebugMessage();
				switch (responseCode) {
					case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
					case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
					case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
					case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
					case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
					case BillingClient.BillingResponseCode.ERROR:
						Log.e("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
						break;
					case BillingClient.BillingResponseCode.USER_CANCELED:
						Log.i("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
						break;
					case BillingClient.BillingResponseCode.OK:
						// An OK response with a null list neither stores anything nor calls back.
						if (skuDetailsList != null) {
							for (SkuDetails skuDetails : skuDetailsList) {
								skuDetailsById.put(skuDetails.getSku(), skuDetails);
								saveSkuPrice(context, skuDetails.getSku(), skuDetails.getPrice());
							}
							callback.onSkuDetailsLoaded();
						}
						break;
					default:
						Log.wtf("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
				}
			}
		});

		// Subscriptions need a separate query because SkuDetailsParams takes a single type.
		skuList = new ArrayList<String>();
		skuList.add("threedcamera.subscription.weekly11");
		skuList.add("threedcamera.subscription.weekly02");

		params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType("subs");
		billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				if (billingResult == null) {
					Log.wtf("KM", "onSkuDetailsResponse: null BillingResult");
					return;
				}

				int responseCode = billingResult.getResponseCode();
				String debugMessage = billingResult.getDebugMessage();
				switch (responseCode) {
					case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
					case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
					case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
					case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
					case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
					case BillingClient.BillingResponseCode.ERROR:
						Log.e("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
						break;
					case BillingClient.BillingResponseCode.USER_CANCELED:
						Log.i("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
						break;
					case BillingClient.BillingResponseCode.OK:
						if (skuDetailsList != null) {
							for (SkuDetails skuDetails : skuDetailsList) {
								skuDetailsById.put(skuDetails.getSku(), skuDetails);
								saveSkuPrice(context, skuDetails.getSku(), skuDetails.getPrice());
							}
							callback.onSkuDetailsLoaded();
						}
						break;
					default:
						Log.wtf("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
				}
			}
		});
	}

	/**
	 * Example: with "rewardvideo" set to now plus 60000 ms this returns true for one more minute.
	 * The default of 0 always lies in the past, so it gives false unless the purchase flag is set.
	 */
	public static boolean isUnlocked(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
		if (sharedPreferences.getBoolean("inapppurchase", false)) {
			return true;
		} else {
			long rewardTillTime = sharedPreferences.getLong("rewardvideo", 0);
			long startTime = System.currentTimeMillis();
			if (rewardTillTime - startTime > 0) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Unlike isUnlocked, this ignores any reward time.
	 */
	public static boolean isPurchased(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("inapppurchase", false);
	}

	/**
	 * Uses the synchronous queryPurchases. A client that is not ready is only logged, and any
	 * throwable ends in false. Subscriptions are checked first, and the first PURCHASED match
	 * returns true without querying in-app items. Each non-null order id is saved as it is met, so
	 * "orderid" ends up holding the last one iterated.
	 */
	public static boolean queryPurchases(BillingClient billingClient, Activity activity, AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener) {
		try {
			if (!billingClient.isReady()) {
				Log.e("KM", "queryPurchases: BillingClient is not ready");
			}
			Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
			if (purchasesResult == null) {
				Log.i("KM", "queryPurchases: null purchase result");
				processPurchases(billingClient, null, acknowledgePurchaseResponseListener);
			} else {
				if (purchasesResult.getPurchasesList() == null) {
					Log.i("KM", "queryPurchases: null purchase list");
					processPurchases(billingClient, null, acknowledgePurchaseResponseListener);
				} else {
					// Acknowledgement runs over the whole list before the ownership loop, so it
					// still happens when the loop returns true early.
					processPurchases(billingClient, purchasesResult.getPurchasesList(), acknowledgePurchaseResponseListener);
					List<Purchase> purchases = purchasesResult.getPurchasesList();
					for (Purchase purchase : purchases) {
						String currentOrderId = purchase.getOrderId();
						if (currentOrderId != null) {
							saveOrderId(activity, currentOrderId);
						}
						// Pending or unspecified purchases still have their order id saved but do
						// not count as owned.
						if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
							continue;
						}
						String sku = purchase.getSku();
						if ("threedcamera.subscription.weekly11".equalsIgnoreCase(sku) || "threedcamera.subscription.weekly01".equalsIgnoreCase(sku)
								|| "threedcamera.subscription.weekly02".equalsIgnoreCase(sku) || "threedcamera.subscription.weekly02".equalsIgnoreCase(sku)) {
							return true;
						}
					}
				}
			}
			//INAPP
			purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
			if (purchasesResult == null) {
				Log.i("KM", "queryPurchases: null purchase result");
				processPurchases(billingClient, null, acknowledgePurchaseResponseListener);
			} else {
				if (purchasesResult.getPurchasesList() == null) {
					Log.i("KM", "queryPurchases: null purchase list");
					processPurchases(billingClient, null, acknowledgePurchaseResponseListener);
				} else {
					// This second processPurchases call overwrites the orderId built from
					// subscriptions.
					processPurchases(billingClient, purchasesResult.getPurchasesList(), acknowledgePurchaseResponseListener);
					List<Purchase> purchases = purchasesResult.getPurchasesList();
					for (Purchase purchase : purchases) {
						String currentOrderId = purchase.getOrderId();
						if (currentOrderId != null) {
							saveOrderId(activity, currentOrderId);
						}
						if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
							continue;
						}
						String sku = purchase.getSku();
						if ("threedcamera.onetime01".equalsIgnoreCase(sku) || "threedcamera.onetime02".equalsIgnoreCase(sku)) {
							return true;
						}
					}
				}
			}
		} catch (Throwable t) {

		}
		// Reached when nothing matching is owned or when any call above threw.
		return false;
	}


	/**
	 * Always false, so processPurchases never stops early.
	 */
	private static boolean shouldIgnorePurchases(List<Purchase> purchases) {
		return false;
	}

	/**
	 * Acknowledges every purchase and joins the order ids of those whose SKU equals productId.
	 * Example: with productId "threedcamera.onetime01" and two matching purchases with ids X and
	 * Y, orderId becomes "X,Y". A null list leaves orderId untouched.
	 */
	public static void processPurchases(BillingClient billingClient, List<Purchase> purchases, AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener) {
		String msg;

		if (purchases != null) {
			msg = "processPurchases: " + purchases.size() + " purchase(s)";
		}
		if (shouldIgnorePurchases(purchases)) {
			return;
		}
		String tempProductId = PurchaseHelper.productId;
		String tempOrderId = null;
		if (purchases != null) {
			for (Purchase purchase : purchases) {
				acknowledgePurchase(billingClient, purchase, acknowledgePurchaseResponseListener);
				if (purchase.getSku().equals(tempProductId)) {
					if (TextUtils.isEmpty(tempOrderId)) {
						tempOrderId = purchase.getOrderId();
					} else {
						tempOrderId = tempOrderId + "," + purchase.getOrderId();
					}
				}
			}

			Log.e("KM", "productId:" + tempProductId + ",orderId:" + tempOrderId);

			// Overwritten even with null, which happens when no purchase matches or productId is
			// null.
			orderId = tempOrderId;
			logAcknowledgementStatus(purchases);
		}

		return;
	}

	/**
	 * The counts come from the Purchase objects as they were queried, so acknowledgements
	 * requested just before are not reflected.
	 */
	private static void logAcknowledgementStatus(List<Purchase> purchases) {
		int ack_yes = 0;
		int ack_no = 0;
		for (Purchase purchase : purchases) {
			if (purchase.isAcknowledged()) {
				ack_yes++;
			} else {
				ack_no++;
			}
		}
		String logText = "logAcknowledgementStatus: acknowledged=" + ack_yes + " unacknowledged=" + ack_no;
	}

	/**
	 * Setting true also cancels both scheduled offers and disables the offer preferences. Setting
	 * false only clears the flag and does not re-enable offers. commit writes synchronously, and
	 * any failure is swallowed.
	 */
	public static void setPurchased(Context context, boolean isPurchased) {
		try {
			if (isPurchased) {
				AlarmScheduler.cancelDelayedOffer(context);
				AlarmScheduler.cancelImmediateOffer(context);
				AlarmPrefs.setDelayedOfferEnabled(context, false);
				AlarmPrefs.setWeeklyOfferEnabled(context, false);
			}
			SharedPreferences sharedPreferences = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("inapppurchase", isPurchased);
			editor.commit();
		} catch (Throwable t) {
		}
	}

	/**
	 * Performs a blocking HTTP POST, so it must run off the main thread; ReportTask calls it from
	 * doInBackground. Any failure, including a non-JSON body, returns null.
	 */
	private static JSONObject postToServer(JSONObject toSend) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			StringEntity postEntity = new StringEntity(toSend.toString());
			HttpPost httpPost = new HttpPost("https://bond.vendor.example/adserver/api/2/inapppurcase");
			httpPost.setEntity(postEntity);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse response = httpclient.execute(httpPost);
			String responseBody = EntityUtils.toString(response.getEntity());
			return new JSONObject(responseBody);
		} catch (Throwable t) {
		}
		return null;
	}

	/**
	 * When queryPurchases finds an owned SKU, the flag is set, a toast is shown and no flow
	 * starts. Only the four listed SKUs go further, and any other value is silently ignored.
	 * Cached details launch the flow at once; otherwise one SKU is queried and the flow starts
	 * from its response.
	 */
	public static void launchPurchaseFlow(final BillingClient billingClient, final Activity activity, final String sku, AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener) {
		if (queryPurchases(billingClient, activity, acknowledgePurchaseResponseListener)) {
			setPurchased(activity, true);
			Toast.makeText(activity, activity.getString(R.string.already_purcahsed), Toast.LENGTH_LONG).show();
			return;
		}
		if ("threedcamera.subscription.weekly11".equals(sku) || "threedcamera.subscription.weekly02".equals(sku) || "threedcamera.onetime01".equals(sku) || "threedcamera.onetime02".equals(sku)) {
			// Set before the flow so that later processPurchases and ReportTask calls can tie
			// order ids to this SKU.
			PurchaseHelper.productId = sku;
			// use the cached SKU details when they are already loaded
			if (skuDetailsById != null && skuDetailsById.size() > 0 && skuDetailsById.get(sku) != null) {
				BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
				flowParams.setSkuDetails(skuDetailsById.get(sku));
				billingClient.launchBillingFlow(activity, flowParams.build());
			} else {
				SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
				List<String> skuList = new ArrayList<String>();
				skuList.add(sku);
				// The query type must match the SKU's kind, or the response would not contain it.
				if ("threedcamera.subscription.weekly11".equals(sku) || "threedcamera.subscription.weekly02".equals(sku)
				) {
					params.setSkusList(skuList).setType("subs");
				} else if ("threedcamera.onetime01".equals(sku) || "threedcamera.onetime02".equals(sku)) {
					params.setSkusList(skuList).setType("inapp");
				}

				billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
						if (billingResult == null) {
							return;
						}

						int responseCode = billingResult.getResponseCode();
						String debugMessage = billingResult.getDebugMessage();
						switch (responseCode) {
							case BillingClient.BillingResponseCode.OK:
								if (skuDetailsList != null) {
									for (SkuDetails skuDetails : skuDetailsList) {
										if (skuDetails.getSku().equals(sku)) {
											String key = skuDetails.getSku();
											// The fresh price is stored so that getPriceOrDefault
											// shows it next time.
											saveSkuPrice(activity, key, skuDetails.getPrice());
											BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
											flowParams.setSkuDetails(skuDetails);
											BillingFlowParams myBillingFlowParams = flowParams.build();
											billingClient.launchBillingFlow(activity, myBillingFlowParams);
											// This break leaves only the for loop; the outer break
											// then ends the switch.
											break;
										}
									}
								}
								break;
							case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
							case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
							case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
							case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
							case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
							case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
							case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
							case BillingClient.BillingResponseCode.USER_CANCELED:
							default:
								// Every non-OK code ends here and no flow is launched.
								String message = "onSkuDetailsResponse: " + responseCode + " " + debugMessage;
						}
					}
				});
				return;
			}

		}
	}

	/**
	 * A single key holds one order id, so each call replaces the previous value.
	 */
	public static void saveOrderId(Context context, String orderId) {
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("orderid", orderId);
			editor.commit();
		} catch (Throwable t) {
		}
	}

	/**
	 * Prices share the preferences file with the flags, keyed by the raw SKU string that
	 * getPriceOrDefault reads.
	 */
	public static void saveSkuPrice(Context context, String sku, String price) {
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(sku, price);
			editor.commit();
		} catch (Throwable t) {
		}
	}

	/**
	 * Reads the static productId, orderId and developerPayload when doInBackground runs, not when
	 * the task is created. A later launchPurchaseFlow or processPurchases call can change what
	 * gets reported.
	 */
	public static class ReportTask extends AsyncTask<Void, Void, JSONObject> {
		private final boolean success;
		private final int purchaseResponseCode;
		private final int billingResponseCode;
		private final Context context;

		public ReportTask(Context context, int purchaseResponseCode, int billingResponseCode, boolean success) {
			this.purchaseResponseCode = purchaseResponseCode;
			this.billingResponseCode = billingResponseCode;
			this.success = success;
			this.context = context;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				final JSONObject result = new JSONObject();
				if (productId != null) {
					result.put("productId", productId);
				}
				if (orderId != null) {
					result.put("orderId", orderId);
					// The reported order id is also persisted, replacing any id that
					// queryPurchases saved.
					saveOrderId(context, orderId);
				}
				if (developerPayload != null) {
					result.put("developerPayload", developerPayload);
				}
				result.put("RESULT", (success ? "SUCCESS" : "FAIL"));
				result.put("purchaseResponseCode", purchaseResponseCode);
				result.put("billingResponseCode", billingResponseCode);
				result.put("launchNumber", MainActivity.userLevel);
				return postToServer(result);
			} catch (Throwable t) {
				// Any failure while building the JSON is sent to Crashlytics, and the task result
				// becomes null.
				FirebaseCrashlytics.getInstance().recordException(t);
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject jsobject) {
			String result = "Server response: " + jsobject;
		}
	}
}
