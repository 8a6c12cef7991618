package com.galvezo.shared.fragments;

import androidx.fragment.app.Fragment;

/**
 * Implemented by the parent fragment or activity hosting a gate fragment,
 * which hands over the fragment to show next.
 * 
 *
 */
public interface FragmentGateHost
{
	/*
	 * Called when the gate condition has been satisfied.
	 * modernFragment may be null; showing it is up to the host.
	 */
	public void fragmentGateConditionSatisfied(String ident, Fragment modernFragment);

}
