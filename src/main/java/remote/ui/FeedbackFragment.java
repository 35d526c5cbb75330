/*
 * Collects a free-text message from the layout's text field and hands it to an email app when the
 * menu's send action is picked. onViewCreated enables the options menu, onCreateOptionsMenu
 * inflates it, and onOptionsItemSelected routes action_send to sendFeedback. sendFeedback trims
 * the message, rejects blank input with a toast, and appends the app version code, SDK level and
 * device model before opening a chooser. onPause hides the soft keyboard from the text field's
 * window.
 */
package remote.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.norlenex.tv.view.R;

import base.BaseFragment;

public class FeedbackFragment extends BaseFragment {
	/**
	 * Sends the feedback by email, using any available app
	 */
	private void sendFeedback() {
		String msg = ((EditText) getView().findViewById(R.id.text)).getText().toString();
		// A message of only spaces or newlines trims to "" and counts as empty, so a toast is
		// shown and no intent is built.
		if (msg.trim().equals("")) {
			Toast.makeText(getActivity(), getString(R.string.textToastTextErr), Toast.LENGTH_SHORT).show();
			return;
		}

		// Stays empty if the package lookup fails, so the email still goes out, just without the
		// device details.
		String added = "";
		try {
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			added += "\n\n( AppVersion : " + String.valueOf(pInfo.versionCode) + ", ";
			added += "OsVersion : " + String.valueOf(Build.VERSION.SDK_INT) + ", ";
			added += "Model : " + Build.MODEL + " )";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email addresses;
		// the recipient comes from a string resource.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.textEmailAdress), null));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.textEmailSubject));
		// Body is the trimmed message, a closing text from resources, then the details, e.g. "Hi"
		// + ending + "\n\n( AppVersion : 12, OsVersion : 30, Model : X )".
		intent.putExtra(Intent.EXTRA_TEXT, msg.trim() + getString(R.string.textEmailFin) + added);
		try {
			// If no app can take the chooser intent, the catch shows a toast instead of letting
			// the exception end the screen.
			startActivity(Intent.createChooser(intent, getString(R.string.textEmailTitle)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), getString(R.string.textEmailNoActivity), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.suggestion_actions, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.suggestion, container, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_send:
				sendFeedback();
				return true;
			default:
				// Returning false leaves items other than send to other handlers.
				return false;
		}
	}

	@Override
	public void onPause() {
		// Close the virtual keyboard
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the text field's window token, so the fragment's view must still exist when it
		// pauses.
		inputManager.hideSoftInputFromWindow(((EditText) getView().findViewById(R.id.text)).getWindowToken(), 0);
		super.onPause();
	}

	/**
	 * Nothing is written into outState and the base implementation is not called.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Without this call the fragment's menu callbacks are not invoked and the send action
		// never appears.
		setHasOptionsMenu(true);
	}
}
