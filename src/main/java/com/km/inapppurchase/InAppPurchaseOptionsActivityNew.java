/*
 * Shows the upgrade screen, which offers a weekly subscription and a one-time purchase with prices
 * read through PurchaseHelper. The screen does not buy anything itself: choosing an option returns
 * RESULT_OK with a "purcaseType" extra naming the SKU (or "threedcamera.restore"), and the caller
 * acts on it. The "offermode" extra switches every price, info text and returned SKU from the
 * 01/11 set to the 02 set. In onCreate a BillingClient connects, and when setup finishes
 * PurchaseHelper.loadSkuDetails stores the prices and calls back into updatePriceTexts. Meanwhile
 * a handler counts down three seconds before the close icon replaces the counter.
 */
package com.km.inapppurchase;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.camera3d.R;
import com.km.camera3d.utils.AlarmPrefs;

import java.util.List;

public class InAppPurchaseOptionsActivityNew extends AppCompatActivity implements PurchasesUpdatedListener {
	private TextView counterText;
	private ImageView closeImage;
	private RadioButton freeTrialRadio;
	private RadioButton lifetimeRadio;
	private LinearLayout timerLayout;
	private LinearLayout restoreLayout;
	private CountDownTimer countDownTimer;
	/**
	 * No-argument Handler binds to the looper of the thread that creates the activity, the main
	 * thread, so the countdown runnables can touch views directly.
	 */
	private Handler handler = new Handler();
	/**
	 * Seconds left before the close icon appears. startCountdown decrements it once per tick, so
	 * starting at 3 gives three ticks.
	 */
	private int counter = 3;
	private TextView restoreText;
	private View lifetimeLayout;
	private View freeTrialLayout;
	private TextView oneTimeText;
	private TextView freeTrialText;
	private TextView subscriptionInfoText;
	/**
	 * When true, the 02 SKUs are shown and returned instead of onetime01 and weekly11.
	 */
	private boolean offerMode = false;

	private BillingClient billingClient;

	static {
		// Lets AppCompat widgets inflate vector drawables referenced from resources on older
		// platform versions. It runs once, when the class loads.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_app_purchase_options_new);

		lifetimeRadio = findViewById(R.id.radio_button_lifetime_purchase);
		freeTrialRadio = findViewById(R.id.radio_button_free_trial);
		closeImage = findViewById(R.id.image_view_close);
		counterText = findViewById(R.id.text_view_counter);
		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		freeTrialLayout = findViewById(R.id.rl_free_trial);
		lifetimeLayout = findViewById(R.id.rl_lifetime_purchase);
		TextView timerText = findViewById(R.id.txtTimer);
		timerLayout = findViewById(R.id.layoutTimer);
		restoreLayout = findViewById(R.id.layoutRestore);
		restoreLayout.setVisibility(View.VISIBLE);
		oneTimeText = findViewById(R.id.txt_one_time);
		freeTrialText = findViewById(R.id.txt_free_trail);
		subscriptionInfoText = findViewById(R.id.tv_subscription_info);
		restoreText = findViewById(R.id.txtRestore);
		String restoreMessage = getString(R.string.txt_click_here_to_restore_purchases);
		// Read before any price text is built, because updatePriceTexts and the result methods all
		// branch on it.
		offerMode = getIntent().getBooleanExtra("offermode", false);

		// FROM_HTML_MODE_LEGACY exists only from API 24, so older devices use the deprecated
		// single-argument overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Spanned result = Html.fromHtml(restoreMessage, Html.FROM_HTML_MODE_LEGACY);
			restoreText.setText(result);
		} else {
			@SuppressWarnings("deprecation") Spanned result = Html.fromHtml(restoreMessage);
			restoreText.setText(result);
		}

		restoreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The receiving activity must read the same key spelling, "purcaseType", as every
				// result in this class uses.
				intent.putExtra("purcaseType", "threedcamera.restore");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		timerLayout.setVisibility(View.GONE);

		// A tap on the whole row checks its radio and runs the same handler as the radio, so the
		// highlight and info text stay in step.
		freeTrialLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				freeTrialRadio.setChecked(true);
				onRadioButtonClicked(freeTrialRadio);
			}
		});
		lifetimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lifetimeRadio.setChecked(true);
				onRadioButtonClicked(lifetimeRadio);
			}
		});

		startCountdown();
		TextView privacyText = findViewById(R.id.txt_privacy);
		TextView termsText = findViewById(R.id.txt_terms);
		TextView cancelText = findViewById(R.id.txt_cancel_subscription);

		privacyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent browseIntent = new Intent(Intent.ACTION_VIEW);
				browseIntent.setData(Uri.parse("https://www.vendor.example/privacycloudbasic.html"));
				startActivity(browseIntent);
			}
		});
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent browseIntent = new Intent(Intent.ACTION_VIEW);
				browseIntent.setData(Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid"));
				startActivity(browseIntent);
			}
		});
		termsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent browseIntent = new Intent(Intent.ACTION_VIEW);
				browseIntent.setData(Uri.parse("https://www.vendor.example/iosterms.html"));
				startActivity(browseIntent);
			}
		});
		// setChecked does not call onRadioButtonClicked, so the row backgrounds are left as the
		// layout defines them. The info text is filled when prices arrive.
		freeTrialRadio.setChecked(true);
		// Must run after the views are bound, because the price callback writes into
		// freeTrialText, oneTimeText and subscriptionInfoText.
		startBillingConnection();
	}

	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

	}

	/**
	 * loadSkuDetails sends one query for in-app SKUs and one for subscriptions, and calls back
	 * after each successful one. So updatePriceTexts can run twice, each time using whatever
	 * prices have been stored so far.
	 */
	private void querySkuDetails() {
		PurchaseHelper.loadSkuDetails(billingClient, this, new SkuDetailsLoadedListener() {
			@Override
			public void onSkuDetailsLoaded() {
				updatePriceTexts();
			}
		});
	}

	/**
	 * Example: with offerMode true the caller receives "threedcamera.onetime02", otherwise
	 * "threedcamera.onetime01".
	 */
	private void returnOneTimeResult() {
		Intent intent = new Intent();
		if (offerMode) {
			intent.putExtra("purcaseType", "threedcamera.onetime02");
		} else {
			intent.putExtra("purcaseType", "threedcamera.onetime01");
		}

		setResult(RESULT_OK, intent);
		finish();
	}

	private void returnSubscriptionResult() {
		Intent intent = new Intent();
		if (offerMode) {
			intent.putExtra("purcaseType", "threedcamera.subscription.weekly02");
		} else {
			intent.putExtra("purcaseType", "threedcamera.subscription.weekly11");
		}

		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Each run reschedules itself 1000 ms later. From 3 the counter shows 2, then 1, then reaches
	 * 0, which hides the counter and shows the close icon about three seconds after onCreate.
	 */
	private void startCountdown() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				counter--;
				counterText.setText("" + counter);
				if (counter <= 0) {
					counterText.setVisibility(View.GONE);
					closeImage.setVisibility(View.VISIBLE);
				} else {
					startCountdown();
				}
			}
		}, 1000);
	}

	/**
	 * Each text falls back to a string-resource default when no price is stored yet. The info line
	 * gets the weekly wording, which matches the free-trial option checked in onCreate.
	 */
	private void updatePriceTexts() {
		if (offerMode) {
			freeTrialText.setText(String.format(getString(R.string.txt_iap_weeklyrate), PurchaseHelper.getPriceOrDefault(this, "threedcamera.subscription.weekly02")));
			oneTimeText.setText(String.format(getString(R.string.txt_iap_onetime), PurchaseHelper.getPriceOrDefault(this, "threedcamera.onetime02")));
			subscriptionInfoText.setText(String.format(getString(R.string.week_subscription_info), PurchaseHelper.getPriceOrDefault(this, "threedcamera.subscription.weekly02")));
			// Runs on every price refresh in offer mode, so it can fire once per successful SKU
			// query.
			AlarmPrefs.onOfferShown(this);
		} else {
			freeTrialText.setText(String.format(getString(R.string.txt_iap_weeklyrate), PurchaseHelper.getPriceOrDefault(this, "threedcamera.subscription.weekly11")));
			oneTimeText.setText(String.format(getString(R.string.txt_iap_onetime), PurchaseHelper.getPriceOrDefault(this, "threedcamera.onetime01")));
			subscriptionInfoText.setText(String.format(getString(R.string.week_subscription_info), PurchaseHelper.getPriceOrDefault(this, "threedcamera.subscription.weekly11")));
		}
	}

	/**
	 * The library requires enablePendingPurchases before build. setListener(this) routes purchase
	 * updates to onPurchasesUpdated.
	 */
	public void startBillingConnection() {
		BillingClient.Builder builder = BillingClient.newBuilder(this);
		builder.enablePendingPurchases();
		builder.setListener(this);
		billingClient = builder.build();

		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// Called for any setup response code. A failed setup makes the queries report
				// their own error codes, and those are only logged.
				querySkuDetails();
			}

			@Override
			public void onBillingServiceDisconnected() {

			}
		});
	}

	/**
	 * If neither radio is checked, nothing happens and the screen stays open.
	 */
	public void onClickSelectUpgrade(View view) {
		if (freeTrialRadio.isChecked()) {
			returnSubscriptionResult();
		} else if (lifetimeRadio.isChecked()) {
			returnOneTimeResult();
		}
	}

	/**
	 * Acts only when the tapped radio is now checked. It sets both radios explicitly so exactly
	 * one stays checked, and it highlights the chosen row while whitening the other.
	 */
	public void onRadioButtonClicked(View view) {
		boolean isChecked = ((RadioButton) view).isChecked();
		switch (view.getId()) {
			case R.id.radio_button_lifetime_purchase:
				if (isChecked) {
					if (offerMode) {
						// The lifetime wording is filled with the one-time price that matches the
						// current mode.
						subscriptionInfoText.setText(String.format(getString(R.string.lifetime_subscription_info), PurchaseHelper.getPriceOrDefault(this, "threedcamera.onetime02")));
					} else {
						subscriptionInfoText.setText(String.format(getString(R.string.lifetime_subscription_info), PurchaseHelper.getPriceOrDefault(this, "threedcamera.onetime01")));
					}
					lifetimeRadio.setChecked(true);
					freeTrialRadio.setChecked(false);
					lifetimeLayout.setBackgroundColor(Color.parseColor("#ebebeb"));
					freeTrialLayout.setBackgroundColor(getResources().getColor(R.color.white));
				}
				break;
			case R.id.radio_button_free_trial:
				if (isChecked) {
					if (offerMode) {
						subscriptionInfoText.setText(String.format(getString(R.string.week_subscription_info), PurchaseHelper.getPriceOrDefault(this, "threedcamera.subscription.weekly02")));
					} else {
						subscriptionInfoText.setText(String.format(getString(R.string.week_subscription_info), PurchaseHelper.getPriceOrDefault(this, "threedcamera.subscription.weekly11")));
					}
					lifetimeRadio.setChecked(false);
					freeTrialRadio.setChecked(true);
					freeTrialLayout.setBackgroundColor(Color.parseColor("#ebebeb"));
					lifetimeLayout.setBackgroundColor(getResources().getColor(R.color.white));
				}
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The Up arrow acts like Back, but the event still falls through to super.
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
