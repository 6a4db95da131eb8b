package com.ralnetia.guiren.support;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Switches the fragment shown in a container. Fragments are tagged with their class name and
 * detached, not removed, when another one is shown, so going back to one shows the same instance
 * with its state and arguments.
 */
public class FragmentHelper {

	public static Fragment getFragment(FragmentManager fm, Class<? extends Fragment> clazz) {
		return fm.findFragmentByTag(clazz.getName());
	}

	public static Fragment replaceFragment(int containerId, FragmentManager fm,
			Class<? extends Fragment> clazz) {
		return replaceFragment(containerId, fm, clazz, false, null);
	}

	public static Fragment replaceFragment(int containerId, FragmentManager fm,
			Class<? extends Fragment> clazz, Bundle args) {
		return replaceFragment(containerId, fm, clazz, false, args);
	}

	/**
	 * args go only to a newly made fragment. With addToBackStack, back shows the previous one
	 * again. The transaction runs later on the main thread, so the caller may still set arguments
	 * on a new fragment it gets back.
	 */
	public static Fragment replaceFragment(int containerId, FragmentManager fm,
			Class<? extends Fragment> clazz, boolean addToBackStack, Bundle args) {
		String tag = clazz.getName();
		Fragment fragment = fm.findFragmentByTag(tag);
		Fragment current = fm.findFragmentById(containerId);
		FragmentTransaction ft = fm.beginTransaction();
		if (current != null && current != fragment) {
			ft.detach(current);
		}
		if (fragment == null) {
			try {
				fragment = clazz.newInstance();
			} catch (Exception e) {
				throw new RuntimeException("cannot create " + tag, e);
			}
			if (args != null) {
				fragment.setArguments(args);
			}
			ft.add(containerId, fragment, tag);
		} else if (fragment.isDetached()) {
			ft.attach(fragment);
		}
		if (addToBackStack) {
			ft.addToBackStack(tag);
		}
		ft.commit();
		return fragment;
	}
}
