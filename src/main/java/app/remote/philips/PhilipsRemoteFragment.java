/*
 * Android fragment that drives a Philips TV remote layout: each resume wires every button to a
 * command on Device.INSTANCE.getCommand(). Each click first passes Utils.INSTANCE.isReachable with
 * the current vibration flag and sends only when that returns true. A local broadcast receiver,
 * registered in onViewCreated and unregistered in onDestroyView, starts a device search or runs
 * the Philips Android init on request. The options menu shows a connected or disconnected icon and
 * its refresh item starts the same search. toggleKeypad swaps the directional area and the digit
 * pad with fades, and the animation listeners set the final visibility when each fade ends.
 */
package app.remote.philips;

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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veltavo.app.Device;
import com.veltavo.app.Utils;
import com.veltavo.view.SearchActivity;
import com.veltavo.view.SelectActivity;
import com.veltavo.wifi.CommandPhilipsAndroid;
import com.norlenex.tv.manager.BaseFragment;
import com.norlenex.tv.manager.SettingsManager;
import com.norlenex.tv.view.R;

/**
 * Lifecycle order matters here: the view is inflated in onCreateView, the receiver is registered
 * in onViewCreated, buttons are bound and the menu refreshed in onResume, and the receiver is
 * removed in onDestroyView.
 */
public class PhilipsRemoteFragment extends BaseFragment {

    /**
     * Registered only through LocalBroadcastManager, so only broadcasts sent in-process with one
     * of the two filter actions reach it; the filter set up in onViewCreated limits which actions
     * arrive here.
     */
    private final BroadcastReceiver intentReceiver=
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context,
                                      Intent intent) {
                    String action =
                            intent.getAction();
                    // Matching uses contains rather than equals, and the search action is tested
                    // first; the other branch casts the current command to CommandPhilipsAndroid,
                    // so it expects that command type and any other type makes the cast throw
                    // ClassCastException.
                    if(action.contains("com.remote.universal.REMOTE_SEARCH")) {
                        startSearch();
                    } else if(action.contains("com.remote.universal.INIT_PHILIPS_ANDROID")) {
                        ((CommandPhilipsAndroid) Device.INSTANCE.getCommand()).initPhilipsAndroid(getLifecycleActivity());
                    }
                }
            };

    /**
     * Attached to the cross fade-out in toggleKeypad; because the animations use
     * setFillAfter(false), the cross would reappear at full opacity when the fade ends, so this
     * end callback hides it with GONE to complete the switch to digits.
     */
    private final Animation.AnimationListener showDigitsListener=
            new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getView().findViewById(R.id.contentCroix).setVisibility(View.GONE);
                    // toggleKeypad already made the digits visible before its fade-in; setting it
                    // again here keeps the end state as cross GONE and digits VISIBLE however the
                    // fades interleave.
                    getView().findViewById(R.id.contentChiffre).setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };

    /**
     * Attached to the cross fade-in in the else branch of toggleKeypad; visibility only flips when
     * the fade ends, which restores the directional area and removes the digit pad from layout.
     */
    private final Animation.AnimationListener showCrossListener=
            new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getView().findViewById(R.id.contentCroix).setVisibility(View.VISIBLE);
                    // The digit pad stays VISIBLE while its own fade-out runs and is only set to
                    // GONE here, so with fillAfter false it would otherwise snap back to full
                    // opacity.
                    getView().findViewById(R.id.contentChiffre).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };

    /**
     * Read by every button listener and passed to isReachable on each click; bindButtons resets
     * and recomputes it on each resume from the "vibe" setting.
     */
    boolean vibeEnabled=false;
    /**
     * Calls setHasOptionsMenu so the options-menu callbacks below are invoked; each view creation
     * registers the receiver once, paired with the unregister in onDestroyView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        setHasOptionsMenu(true);
        IntentFilter intentFilter = new IntentFilter("com.remote.universal.REMOTE_SEARCH");
        intentFilter.addAction("com.remote.universal.INIT_PHILIPS_ANDROID");
        // Both actions share one receiver instance, the final field intentReceiver, so the
        // unregister call later removes exactly this registration.
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(intentReceiver, intentFilter);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.telecommande, container, false);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Invalidating the menu makes onPrepareOptionsMenu run again, so the link icon reflects
        // the connection state each time the fragment resumes.
        requireActivity().invalidateOptionsMenu();
        // Binding on resume rather than once means the vibration setting is re-read after
        // returning from another screen, such as the settings or search activities.
        bindButtons();

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null if the menu has no action_refresh item; the menu_without_buy
        // layout inflated in onCreateOptionsMenu is expected to supply it.
        MenuItem menuItem = menu.findItem(R.id.action_refresh);
        // Only the icon changes: a link icon when connected, a broken-link icon otherwise; the
        // item stays enabled in both states.
        if(Utils.INSTANCE.isConnected(getLifecycleActivity())) {
            menuItem.setIcon(ContextCompat.getDrawable(getLifecycleActivity(), R.drawable.ic_baseline_link_144));
        } else {
            menuItem.setIcon(ContextCompat.getDrawable(getLifecycleActivity(), R.drawable.ic_baseline_link_off_144));
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu is inflated before calling super, so the items from menu_without_buy are in
        // place for onPrepareOptionsMenu.
        menuInflater.inflate(R.menu.menu_without_buy, menu);
        super.onCreateOptionsMenu(menu, menuInflater);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false for any other id lets the hosting activity or other fragments handle
        // that item.
        switch(item.getItemId()) {
            case R.id.action_refresh:
                startSearch();
                return true;
            default:
                return false;
        }
    }

    /**
     * Chooses between two screens: the device selection screen when the settings ask for one,
     * otherwise the search screen, which is opened only when Wi-Fi is reachable. For example, with
     * "telec_philips" wifi set to "Manu" and a stored ip other than "1" or empty, SearchActivity
     * receives that value as the "IP" extra; in automatic mode it gets an empty bundle.
     */
    public void startSearch() {
        // Device selection takes priority; when it is required, the Wi-Fi check and the manual IP
        // are skipped entirely.
        if(SettingsManager.getInstance(getContext()).shouldSelectDevice()) {
            Intent intent = new Intent(getLifecycleActivity(), SelectActivity.class);
            startActivity(intent);
        } else {
            // When Wi-Fi is not reachable the method returns without opening anything and without
            // showing feedback of its own.
            if(Utils.INSTANCE.isWifiReachable(getLifecycleActivity())) {
                Bundle bundle = new Bundle();

                // Calling equals on the constant keeps this check from throwing if getString
                // returns null.
                if("Manu".equals(SettingsManager.getInstance(getLifecycleActivity()).getString("telec_philips", "wifi"))){
                    String manu_ip = SettingsManager.getInstance(getLifecycleActivity()).getString("telec_philips", "ip");
                    // Both "1" and the empty string count as no manual address, so in either case
                    // the IP extra is left out and the search runs as if automatic.
                    if(!"1".equals(manu_ip) && !"".equals(manu_ip)){
                        bundle.putString("IP", manu_ip);
                    }
                }
                Intent intent = new Intent(getLifecycleActivity(), SearchActivity.class);
                // putExtras is called even when the bundle is empty, so SearchActivity must treat
                // a missing "IP" key as the automatic case.
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super.onDestroyView; an IllegalArgumentException from the unregister
        // call is caught and printed, so teardown continues.
        try {

            // The unregister call is skipped when no activity is attached, since
            // LocalBroadcastManager.getInstance needs a context.
            if(getLifecycleActivity() != null) {
                LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(intentReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        super.onDestroyView();
    }
    /**
     * Needs a non-null getView(), which holds when called from onResume. Only philips_123 is
     * null-checked; findViewById returns null for any other id missing from the layout, and
     * calling setOnClickListener on null would throw a NullPointerException.
     */
    private void bindButtons() {

        Button button123 = getView().findViewById(R.id.philips_123);
        if(null != button123) {
            button123.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleKeypad();
                }
            });
        }
        // Reset before reading the setting so that switching vibration off takes effect on the
        // next resume.
        vibeEnabled=false;
        // Only the exact string "1" enables vibration; any other value, including null, leaves it
        // false.
        if("1".equals(SettingsManager.getInstance(getLifecycleActivity()).getString("telec_philips" , "vibe"))){
            if((getLifecycleActivity()) != null) {
                vibeEnabled=true;
            }
        }
        // Each listener below follows the same pattern: check isReachable with the current
        // vibeEnabled, then look up Device.INSTANCE.getCommand() at click time, so a device chosen
        // after binding is used without rebinding.
        getView().findViewById(R.id.philips_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendExit();
                }
            }
        });


        getView().findViewById(R.id.philips_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendInfo();
                }
            }
        });


        // The options button sends the same sendMenu command as the home button bound further
        // down.
        getView().findViewById(R.id.philips_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendMenu();
                }
            }
        });


        getView().findViewById(R.id.philips_retour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendReturn();
                }
            }
        });

        // The four arrows and OK form the directional area inside contentCroix, which toggleKeypad
        // hides while the digit pad is shown.
        getView().findViewById(R.id.philips_arrowUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendUp();
                }
            }
        });

        getView().findViewById(R.id.philips_arrowLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendLeft();
                }
            }
        });

        getView().findViewById(R.id.philips_arrowOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendOk();
                }
            }
        });

        getView().findViewById(R.id.philips_arrowRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendRight();
                }
            }
        });

        getView().findViewById(R.id.philips_arrowDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendDown();
                }
            }
        });

        // The four colour buttons map in order red, green, yellow and blue to sendRed, sendGreen,
        // sendYellow and sendBlue.
        getView().findViewById(R.id.philips_rButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendRed();
                }
            }
        });

        getView().findViewById(R.id.philips_gButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendGreen();
                }
            }
        });

        getView().findViewById(R.id.philips_yButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendYellow();
                }
            }
        });

        getView().findViewById(R.id.philips_bButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendBlue();
                }
            }
        });

        // Channel plus and minus map to sendProgUp and sendProgDown; the volume buttons that
        // follow map to sendVolUp, sendVolDown and sendMute.
        getView().findViewById(R.id.philips_chainePlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendProgUp();
                }
            }
        });

        getView().findViewById(R.id.philips_chaineMoins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendProgDown();
                }
            }
        });

        getView().findViewById(R.id.philips_volumePlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendVolUp();
                }
            }
        });

        getView().findViewById(R.id.philips_volumeMoins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendVolDown();
                }
            }
        });

        getView().findViewById(R.id.philips_volumeMute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendMute();
                }
            }
        });

        // Home and options both send sendMenu, so the two buttons behave the same on the TV.
        getView().findViewById(R.id.philips_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendMenu();
                }
            }
        });

        // The smart button sends sendGuide, not a separate smart command.
        getView().findViewById(R.id.philips_smart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendGuide();
                }
            }
        });

        getView().findViewById(R.id.philips_source).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendSource();
                }
            }
        });

        // The media row maps record, play, pause and stop to sendRec, sendPlay, sendPause and
        // sendStop.
        getView().findViewById(R.id.philips_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendRec();
                }
            }
        });

        getView().findViewById(R.id.philips_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendPlay();
                }
            }
        });

        getView().findViewById(R.id.philips_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendPause();
                }
            }
        });

        getView().findViewById(R.id.philips_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendStop();
                }
            }
        });

        // Power is gated by the same reachability check as every other key, so it cannot be sent
        // while isReachable returns false.
        getView().findViewById(R.id.philips_power).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendPower();
                }
            }
        });

        // The reward button sends sendBackward, paired with forward below for skipping in both
        // directions.
        getView().findViewById(R.id.philips_reward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendBackward();
                }
            }
        });

        getView().findViewById(R.id.philips_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().sendForward();
                }
            }
        });


        // Digit buttons philips_pad1 to philips_pad0 map one to one to send1 through send0 and sit
        // in contentChiffre, so they can only be tapped while the digit pad is shown.
        getView().findViewById(R.id.philips_pad1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().send1();
                }
            }
        });

        getView().findViewById(R.id.philips_pad2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().send2();
                }
            }
        });

        getView().findViewById(R.id.philips_pad3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().send3();
                }
            }
        });

        getView().findViewById(R.id.philips_pad4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().send4();
                }
            }
        });

        getView().findViewById(R.id.philips_pad5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().send5();
                }
            }
        });

        getView().findViewById(R.id.philips_pad6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().send6();
                }
            }
        });

        getView().findViewById(R.id.philips_pad7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().send7();
                }
            }
        });

        getView().findViewById(R.id.philips_pad8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().send8();
                }
            }
        });

        getView().findViewById(R.id.philips_pad9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().send9();
                }
            }
        });

        getView().findViewById(R.id.philips_pad0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.INSTANCE.isReachable(getContext(), vibeEnabled)) {
                    Device.INSTANCE.getCommand().send0();
                }
            }
        });
    }

    /**
     * The direction comes from the current visibility of contentCroix, not from stored state.
     * Fresh animations are loaded on each call, and with fillAfter false both views return to full
     * opacity after fading, so the listeners attached here set the final visibility.
     */
    public void toggleKeypad() {

        RelativeLayout contentCroix=(RelativeLayout) getView().findViewById(R.id.contentCroix);
        LinearLayout contentChiffre=(LinearLayout) getView().findViewById(R.id.contentChiffre);
        Button button123 = getView().findViewById(R.id.philips_123);

        Animation fade_in = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.fade_in);
        fade_in.setFillAfter(false);

        Animation fade_out = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.fade_out);
        fade_out.setFillAfter(false);

        // Example: starting with the cross VISIBLE, the first tap fades the cross out, shows and
        // fades in the digits, and labels the button "+"; when the fade ends the cross becomes
        // GONE, so the second tap takes the else branch.
        if(contentCroix.getVisibility() == View.VISIBLE) {

            //Enlever la croix

            //Croix fade out
            fade_out.setAnimationListener(showDigitsListener);
            contentCroix.startAnimation(fade_out);

            //chiffre fade in
            contentChiffre.setVisibility(View.VISIBLE);
            // The digits are made visible before their fade-in starts, because a GONE view would
            // not be drawn during the animation.
            contentChiffre.startAnimation(fade_in);

            // "+" marks that the digit pad is showing; the next tap returns to the cross.
            button123.setText("+");


        } else {

            //Afficher la croix
            //Croix fade in
            fade_in.setAnimationListener(showCrossListener);
            // The cross only becomes VISIBLE when this fade-in ends, so a second tap before then
            // still sees it GONE and takes this branch again.
            contentCroix.startAnimation(fade_in);

            //chiffre fade out
            contentChiffre.startAnimation(fade_out);

            // "123" marks that the directional area is showing and the next tap opens the digit
            // pad.
            button123.setText("123");

        }
    }
}
