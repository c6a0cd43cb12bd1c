/*
 * A fragment that shows one of two screens, picked by its creation message: the text
 * "FragmentAction" inflates the action layout and wraps it in a FragmentActions helper, and any
 * other text inflates the info layout with a FragmentInfos helper. The helper is added to
 * IFragmentListener.AppListenerDispatcher when the view is created, so it receives dispatched
 * events. When the view is destroyed, the helper is sent "stop" and removed. onCreateView expects
 * the arguments bundle that newInstance sets.
 */
package phone.cleaner.clean.master.cleaner.main.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.communication.IFragmentListener;

public class FragmentCreator extends Fragment {

	private static final String TAG = "PO(fCreator)";

	/**
	 * Context of the container the view is inflated into; it is handed to whichever helper is
	 * built.
	 */
	private Context containerContext;

	/**
	 * At most one of these is created for a given message; updateInfos and onDestroyView test
	 * which one is non-null.
	 */
	FragmentInfos fcFragmentInfos;
	FragmentActions fcFragmentActions;

	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

	/**
	 * Stores the message as the fragment arguments in a one-entry Bundle, which the platform keeps
	 * when it recreates the fragment.
	 */
	public static final FragmentCreator newInstance(String message) {
		FragmentCreator fCreator = new FragmentCreator();
		Bundle bundle = new Bundle(1);
		bundle.putString(EXTRA_MESSAGE, message);
		fCreator.setArguments(bundle);

		return fCreator;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d(TAG, "onCreateView");

		String message = getArguments().getString(EXTRA_MESSAGE);
		containerContext = container.getContext();

		// The match is exact and case-sensitive, so a value such as "fragmentaction" falls through
		// to the info screen.
		if (message.equals("FragmentAction")) {
			View fcView = inflater.inflate(R.layout.fragment_action, container,
					false);

			fcFragmentActions = new FragmentActions(containerContext, fcView,
					this);
			// The dispatcher holds the helper from here until onDestroyView removes it.
			IFragmentListener.AppListenerDispatcher
					.add(fcFragmentActions);
			return fcView;

		} else {
			View fcView = inflater.inflate(R.layout.fragment_info, container,
					false);
			fcFragmentInfos = new FragmentInfos(containerContext, fcView);
			IFragmentListener.AppListenerDispatcher
					.add(fcFragmentInfos);
			return fcView;
		}
	}

	/**
	 * The helper goes with its view: it stops refreshing and leaves the dispatcher. The next
	 * onCreateView makes and registers a new one.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The action helper takes precedence; the info helper is used when no action helper was
		// created.
		IFragmentListener helper = fcFragmentActions != null ? fcFragmentActions : fcFragmentInfos;
		helper.onEventRaised("stop");
		IFragmentListener.AppListenerDispatcher.remove(helper);
	}

	/**
	 * Create or update the infos fragment
	 */
	public void updateInfos() {
		// Does nothing on the action screen, where no info helper exists.
		if (fcFragmentInfos != null) {
			fcFragmentInfos.createInfos();
		}
	}

	public void updateFragments() {

	}

}
