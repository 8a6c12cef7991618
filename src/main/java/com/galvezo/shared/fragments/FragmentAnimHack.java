package com.galvezo.shared.fragments;

import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

/**
 * Lets fragment animations be switched off globally:
 * while sDisableFragmentAnimations is set, a zero-length animation is used.
 */
public abstract class FragmentAnimHack extends Fragment
{
	
	/**
	 * Static, so it affects every subclass instance at once.
	 */
	public static boolean sDisableFragmentAnimations;
	
	  @Override
	  public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim)
	  {
	    if (sDisableFragmentAnimations)
	    {
	      // A zero-duration animation makes the transition instant while still returning a
	      // non-null animation.
	      final Animation nextAnimation = new Animation() {};
	      nextAnimation.setDuration(0);
	      return nextAnimation;
	    }
	    else return super.onCreateAnimation(transit, enter, nextAnim);
	  }
}
