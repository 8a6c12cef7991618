/*
 * Routes straight through a gate to the next fragment. newInstance packs an optional target from
 * the Fragments enum, a text resource id, a callback ident and a flag into the arguments, and
 * onCreate reads the target and ident back. Once the view exists, a posted task builds a new
 * fragment for the target and hands it, with the ident, to the FragmentGateHost. The host is the
 * parent fragment when there is one, otherwise the activity.
 */
package com.galvezo.shared.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.util.XLog;

/**
 * Routes to the fragment selected by the constant passed in
 * and hands the instantiated fragment back to its FragmentGateHost
 * (the parent fragment if there is one, otherwise the activity).
 * 
 *
 */
public class FacebookGateRouterFragment extends FragmentAnimHack
{
	
	/**
	 * Each constant maps to one fragment class in dispatchToNextFragment; a new constant needs a
	 * case there, or the default branch throws.
	 */
	public enum Fragments
	{
		RECOMMENDED,
		MY_CHECK_INS,
		HUDDLES_PRIVATE;
	}
	
	private static final String BUNDLE_NEXT_FRAGMENT = "BUNDLE_NEXT_FRAGMENT";
	private static final String BUNDLE_FB_TEXT = "BUNDLE_FB_TEXT";
	private static final String BUNDLE_FB_IDENT = "BUNDLE_FB_IDENT";
	private static final String BUNDLE_FB_AUTO_SHOW_DIALOG = "BUNDLE_FB_AUTO_SHOW_DIALOG";
	
	private String mCallbackIdent;
	private int mTextToShow;
	private Fragments mFragmentToGoAfterAuth;
	
	public static Fragment newInstance(Fragments nextFragment,int textResId, String fragmentRecallIdent, boolean autoShowFacebookConnectDialog)
	{
		final Fragment fragment = new FacebookGateRouterFragment();
		final Bundle args = new Bundle();
		// Leaving the target out makes the later dispatch hand the host a null fragment.
		if(nextFragment != null)
			args.putSerializable(BUNDLE_NEXT_FRAGMENT, nextFragment);
		args.putInt(BUNDLE_FB_TEXT, textResId);
		args.putString(BUNDLE_FB_IDENT,fragmentRecallIdent);
		args.putBoolean(BUNDLE_FB_AUTO_SHOW_DIALOG, autoShowFacebookConnectDialog);
		fragment.setArguments(args);
		return fragment;
    }
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	
	
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		XLog.d();
		
		// The target is read only when present, so the field stays null when none was given.
		if(getArguments().containsKey(BUNDLE_NEXT_FRAGMENT))
		{
			mFragmentToGoAfterAuth = (Fragments) getArguments().get(BUNDLE_NEXT_FRAGMENT);
		}
		mTextToShow = getArguments().getInt(BUNDLE_FB_TEXT);
		mCallbackIdent = getArguments().getString(BUNDLE_FB_IDENT);
	}
	
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_facebook_fragment_gate,container,false);
	}
	


	


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		XLog.d();
		// Posting defers the hand-over to a later pass of this thread's message loop, so the host
		// is not called while the view is still being set up.
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				// The fragment can be removed before this runs; it then has no host to hand to.
				if(isAdded())
					dispatchToNextFragment();
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		XLog.d();
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	

	private void dispatchToNextFragment()
	{
		
		final FragmentGateHost host;
		// The parent fragment or activity must implement FragmentGateHost; otherwise the cast
		// throws ClassCastException.
		if(getParentFragment() != null)
			host = ((FragmentGateHost)getParentFragment());
		else
			host = (FragmentGateHost)getActivity();
		
		// The ident from the arguments goes back unchanged in every branch; a missing target
		// yields a null fragment instead of a new one.
		if(mFragmentToGoAfterAuth == null)
			host.fragmentGateConditionSatisfied(mCallbackIdent, null);
		else
		{
			switch (mFragmentToGoAfterAuth)
			{
			case RECOMMENDED:
				host.fragmentGateConditionSatisfied(mCallbackIdent, new RecommendedEventsFragment());
				break;
			case HUDDLES_PRIVATE:
				host.fragmentGateConditionSatisfied(mCallbackIdent, new HuddlesListFragment());
				break;
			case MY_CHECK_INS:
				host.fragmentGateConditionSatisfied(mCallbackIdent, new MyCheckInsEventsFragment());
				break;
			default:
				throw new RuntimeException("no fragment:" + mFragmentToGoAfterAuth.name());
			}
		}
		return;
	}
	
	
	private void hookUpRetryButton(View root)
	{
		root.findViewById(R.id.fragment_facebook_gate_tap_to_connect).setOnClickListener
		(
				new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						
					}
				}
		);
	}
	
}
