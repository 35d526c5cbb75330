/*
 * Drives a TV remote screen: each button in the inflated layout is tied to one command on the
 * remote object held by RemoteInitializer, gated by DeviceHelper.validateAccess with the vibration
 * setting. onResume loads an interstitial ad, refreshes the menu icon and rebinds all buttons, so
 * settings are reread each time the screen returns. Most presses pass through maybeShowAd, which
 * shares clickCount with showAd and the ad stored in mInterstitialAd. A local broadcast receiver,
 * registered in onViewCreated and removed in onDestroyView, opens device search or connects the
 * current remote according to its runtime type. The 123 button swaps the directional pad and the
 * numpad with fade animations.
 */
package remote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.veltavo.view.SearchActivity;
import com.veltavo.view.SelectActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.norlenex.tv.view.R;

import app.remote.AdConfig;
import app.remote.DeviceHelper;
import app.remote.RemoteInitializer;

import base.BaseFragment;
import settings.SettingsStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import philips.remote.PhilipsAndroidRemote;
import philips.remote.PhilipsAndroidRemote2;
import philips.remote.AndroidTvCommandSender;

public class RemoteFragment extends BaseFragment {

	/**
	 * Set by the load callback; null until a load succeeds and again after a load fails, which
	 * showAd treats as nothing to show.
	 */
	private InterstitialAd mInterstitialAd;
	/**
	 * Presses counted since the last time the ad check fired; only maybeShowAd changes it.
	 */
	private Integer clickCount = 0;

	/**
	 * Shows an ad every N counted presses, where N is AdConfig.Companion.getAdDelay(),
	 * which must not be zero. With N = 5, the fifth press calls showAd and the count starts again.
	 * The count resets even when no ad is loaded.
	 */
	private void maybeShowAd() {
		clickCount++;
		if (clickCount % AdConfig.Companion.getAdDelay() == 0) {
			showAd();
			clickCount = 0;
		}
	}

	/**
	 * Each call starts a new asynchronous load; the ad lands in mInterstitialAd later, so only
	 * presses after the callback can show it.
	 */
	private void loadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();

		// requireContext throws when the fragment is not attached; this runs from onResume, where
		// it is.
		InterstitialAd.load(requireContext(), AdConfig.interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				mInterstitialAd = interstitialAd;
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// A failed reload also drops any ad stored by an earlier load.
				mInterstitialAd = null;
			}
		});
	}

	/**
	 * Binds the remote's buttons to their commands
	 */
	private void bindButtons() {
		// Only this button is null-checked, so a layout without it still binds the remaining
		// buttons.
		final Button num = getView().findViewById(R.id.philips_123);
		if (num != null) {
			num.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleNumpad();
				}
			});
		}

		// vibrate follows the setting on each bind. Its value is passed to every validateAccess
		// call below.
		vibrate = false;
		// Only the exact value "1" turns vibration on; any other stored value leaves it false.
		if ("1".equals(SettingsStore.getInstance(getActivity()).getValue("telec_philips", "vibe")) && getActivity() != null) {
			vibrate = true;
		}

		// setOnClickListener replaces the previous listener, so rebinding on every onResume does
		// not stack handlers.
		getView().findViewById(R.id.philips_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				// The ad counter advances before validateAccess runs, so a press counts toward an
				// ad even when no command is sent.
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().exit();
				}
			}
		});
		getView().findViewById(R.id.philips_info).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().info();
				}
			}
		});
		getView().findViewById(R.id.philips_options).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().options();
				}
			}
		});
		getView().findViewById(R.id.philips_retour).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().back();
				}
			}
		});
		getView().findViewById(R.id.philips_arrowUp).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().up();
				}
			}
		});
		getView().findViewById(R.id.philips_arrowLeft).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().left();
				}
			}
		});
		getView().findViewById(R.id.philips_arrowOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().ok();
				}
			}
		});
		getView().findViewById(R.id.philips_arrowRight).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().right();
				}
			}
		});
		getView().findViewById(R.id.philips_arrowDown).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().down();
				}
			}
		});
		getView().findViewById(R.id.philips_rButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().red();
				}
			}
		});
		getView().findViewById(R.id.philips_gButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().green();
				}
			}
		});
		getView().findViewById(R.id.philips_yButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().yellow();
				}
			}
		});
		getView().findViewById(R.id.philips_bButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().blue();
				}
			}
		});
		getView().findViewById(R.id.philips_chainePlus).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().channelUp();
				}
			}
		});
		getView().findViewById(R.id.philips_chaineMoins).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().channelDown();
				}
			}
		});
		// Volume buttons skip maybeShowAd, so holding down volume changes never brings up an ad.
		getView().findViewById(R.id.philips_volumePlus).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().volumeUp();
				}
			}
		});
		// Same as volume up: no ad counting, only the access check and the command.
		getView().findViewById(R.id.philips_volumeMoins).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().volumeDown();
				}
			}
		});
		// Mute, unlike the two volume keys, does count toward ads.
		getView().findViewById(R.id.philips_volumeMute).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().mute();
				}
			}
		});
		getView().findViewById(R.id.philips_home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().home();
				}
			}
		});
		getView().findViewById(R.id.philips_smart).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().smart();
				}
			}
		});
		getView().findViewById(R.id.philips_source).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().source();
				}
			}
		});
		getView().findViewById(R.id.philips_record).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().record();
				}
			}
		});

		getView().findViewById(R.id.philips_play).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().play();
				}
			}
		});
		getView().findViewById(R.id.philips_pause).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().pause();
				}
			}
		});
		getView().findViewById(R.id.philips_stop).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().stop();
				}
			}
		});
		getView().findViewById(R.id.philips_power).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().power();
				}
			}
		});
		getView().findViewById(R.id.philips_reward).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().rewind();
				}
			}
		});
		getView().findViewById(R.id.philips_forward).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maybeShowAd();
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().forward();
				}
			}
		});
		// Digit keys also skip maybeShowAd; numbers typed on the numpad never count toward an ad.
		getView().findViewById(R.id.philips_pad1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().digit1();
				}
			}
		});
		getView().findViewById(R.id.philips_pad2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().digit2();
				}
			}
		});
		getView().findViewById(R.id.philips_pad3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().digit3();
				}
			}
		});
		getView().findViewById(R.id.philips_pad4).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().digit4();
				}
			}
		});
		getView().findViewById(R.id.philips_pad5).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().digit5();
				}
			}
		});
		getView().findViewById(R.id.philips_pad6).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().digit6();
				}
			}
		});
		getView().findViewById(R.id.philips_pad7).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().digit7();
				}
			}
		});
		getView().findViewById(R.id.philips_pad8).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().digit8();
				}
			}
		});
		getView().findViewById(R.id.philips_pad9).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().digit9();
				}
			}
		});
		getView().findViewById(R.id.philips_pad0).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DeviceHelper.INSTANCE.validateAccess(getContext(), vibrate)) {
					RemoteInitializer.INSTANCE.getRemote().digit0();
				}
			}
		});
	}

	// <editor-fold desc="Vibration">

	boolean vibrate;

	// </editor-fold>

	private void showAd() {
		// Covers both an ad not loaded yet and a failed load; maybeShowAd resets its count either
		// way.
		if (mInterstitialAd == null)
			return;

		mInterstitialAd.show(getActivity());
	}

	/**
	 * Opens the device selection, or the SearchActivity with a manually set IP if there is one.
	 */
	public void openSearch() {
		// When device selection is in use, SelectActivity opens and the connectivity check below
		// is not made.
		if (SettingsStore.getInstance(getContext()).useDeviceSelection()) {
			Intent intent = new Intent(getActivity(), SelectActivity.class);
			startActivity(intent);
		} else {
			// With no connectivity the method returns without opening any screen.
			if (!DeviceHelper.INSTANCE.checkConnectivity(getActivity())) return;

			Bundle data = new Bundle();
			String ip;
			// Only the "Manu" wifi mode passes a stored address; the values "1" and "" mean none,
			// and SearchActivity then gets an empty bundle with no "IP" extra.
			if ("Manu".equals(SettingsStore.getInstance(getActivity()).getValue("telec_philips", "wifi"))) {
				ip = SettingsStore.getInstance(getActivity()).getValue("telec_philips", "ip");
				if (!"1".equals(ip) && !"".equals(ip))
					data.putString("IP",ip);
			}

			Intent intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtras(data);
			startActivity(intent);
		}
	}

	/**
	 * Toggles between the directional pad and the numpad with a fade animation,
	 * and updates the text of the 123 button.
	 */
	public void toggleNumpad() {
		//we need the two containers for the cross pad and the numpad, plus the button
		RelativeLayout contentCroix = getView().findViewById(R.id.contentCroix);
		// Both containers must exist in the layout; the visibility of contentCroix alone decides
		// which way the toggle goes.
		LinearLayout contentChiffre = getView().findViewById(R.id.contentChiffre);
		Button num = getView().findViewById(R.id.philips_123);

		//we need animations
		Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		// With fill-after off, each view ends the animation at its own visibility; the listeners
		// then set GONE or VISIBLE to fix the final state.
		inAnimation.setFillAfter(false);
		Animation outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		outAnimation.setFillAfter(false);

		// check the visibility
		if (contentCroix.getVisibility() == View.VISIBLE) {
			// the directionnal pad is displayed
			// first we add the animation to the crossPad
			outAnimation.setAnimationListener(showNumpadListener);
			// The cross pad stays VISIBLE while it fades out; showNumpadListener hides it only
			// when the fade ends, since a GONE view would not draw the animation.
			contentCroix.startAnimation(outAnimation);
			// we prepare the numpad
			contentChiffre.setVisibility(View.VISIBLE);
			// and then we add the animation to the numpad
			contentChiffre.startAnimation(inAnimation);
			// click on the button -> change text
			num.setText("+");
		} else {
			// the numpad is displayed
			// first we fade the cross pad in
			inAnimation.setAnimationListener(showCrossPadListener);
			// Here the listener rides on the fade-in, and the numpad stays VISIBLE while fading
			// out until showCrossPadListener sets it GONE.
			contentCroix.startAnimation(inAnimation);
			// and we fade the numpad out
			contentChiffre.startAnimation(outAnimation);
			// click on the button -> change text
			num.setText("123");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_without_buy, menu);

		// The refresh item inflated here is the one onPrepareOptionsMenu sets the icon on and
		// onOptionsItemSelected handles.
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.telecommande, container, false);
	}

	/**
	 * Registers our listeners when this view is first loaded
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Needed for this fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
		// onOptionsItemSelected to be called.
		setHasOptionsMenu(true);

		// These four actions are handled by searchReceiver. The receiver is unregistered in
		// onDestroyView.
		IntentFilter intentFilter = new IntentFilter("com.remote.universal.REMOTE_SEARCH");
		intentFilter.addAction("com.remote.universal.INIT_PHILIPS_ANDROID");
		intentFilter.addAction("com.remote.universal.INIT_PHILIPS_ANDROID_NEW");
		intentFilter.addAction("com.remote.universal.INIT_SONY_ANDROID_NEW");
		// Registered once per view creation and removed in onDestroyView, so one registration
		// exists for each live view.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchReceiver, intentFilter);
	}

	/**
	 * Unregisters the broadcast receiver set in onViewCreated
	 */
	@Override
	public void onDestroyView() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; it is logged and the view is still destroyed.
		try {
			// With no attached activity the unregister step is skipped.
			if (getActivity() != null) {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchReceiver);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		super.onDestroyView();
	}

	/**
	 * Event: The remote menu was clicked; perform the action as asked
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_refresh:
				openSearch();
				return true;

			default:
				// Other items, such as those from menu_without_buy besides refresh, are left to
				// other handlers.
				return false;
		}
	}

	/**
	 * Updates the refresh icon depending on the state reported by the device helper
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The item comes from menu_without_buy, inflated in onCreateOptionsMenu.
		MenuItem action_refresh = menu.findItem(R.id.action_refresh);
		// When isTvChosen returns true, the refresh item shows the link icon; otherwise it
		// shows the link-off icon.
		if (DeviceHelper.INSTANCE.isTvChosen(getActivity())) {
			action_refresh.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_baseline_link_144));
		} else {
			action_refresh.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_baseline_link_off_144));
		}
	}

	/**
	 * Loads an interstitial ad if needed, refreshes the menu and binds the buttons
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Ads load only when the delay is under 100; at 100 or more nothing loads, showAd returns
		// early, and maybeShowAd still counts presses.
		if (AdConfig.Companion.getAdDelay() < 100) {
			loadAd();
		}

		// Triggers onPrepareOptionsMenu again so the link icon reflects the device choice made
		// while the screen was away.
		requireActivity().invalidateOptionsMenu();

		// Rebinding here rereads the vibration setting, so a change made elsewhere takes effect on
		// return.
		bindButtons();
	}

	private final BroadcastReceiver searchReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Matched against the four actions added to the filter in onViewCreated.
			final String action = intent.getAction();
			// Uses contains, so any action string that includes the search action opens the
			// search.
			if (action.contains("com.remote.universal.REMOTE_SEARCH")) {
				openSearch();
			} else if (action.equals("com.remote.universal.INIT_PHILIPS_ANDROID")) {
				((PhilipsAndroidRemote) RemoteInitializer.INSTANCE.getRemote()).connect(getActivity());
			} else if (action.equals("com.remote.universal.INIT_PHILIPS_ANDROID_NEW")) {
				// The instanceof check skips the connect when the current remote is of another
				// type.
				final RemoteInitializer initializer = RemoteInitializer.INSTANCE;
				if (initializer.getRemote() instanceof PhilipsAndroidRemote2) {
					((PhilipsAndroidRemote2) initializer.getRemote()).connect(getActivity());
				}
			}
			// A Sony Android TV connects the same way through its AndroidTvCommandSender.
			if (action.equals("com.remote.universal.INIT_SONY_ANDROID_NEW")
					&& RemoteInitializer.INSTANCE.getRemote() instanceof AndroidTvCommandSender) {
				((AndroidTvCommandSender) RemoteInitializer.INSTANCE.getRemote()).connect(getActivity());
			}
		}
	};

	/**
	 * Completes the switch to the numpad once the cross pad's fade-out ends.
	 */
	private final Animation.AnimationListener showNumpadListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Setting GONE only now keeps the fade visible; the numpad is set VISIBLE again to fix
			// the final state.
			getView().findViewById(R.id.contentCroix).setVisibility(View.GONE);
			getView().findViewById(R.id.contentChiffre).setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	/**
	 * Completes the switch back to the directional pad once its fade-in ends.
	 */
	private final Animation.AnimationListener showCrossPadListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Restores the cross pad and removes the numpad, which has been visible through its
			// fade-out until this point.
			getView().findViewById(R.id.contentCroix).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.contentChiffre).setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};
}
