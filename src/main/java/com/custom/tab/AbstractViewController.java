/*
 * Base class for one screen: it holds its tab root manager and inflated view, and reaches the
 * activity, strings and preferences through that manager. The callback methods at the end do
 * nothing by default, so a subclass overrides only those it needs. Pushing and finishing are
 * handed to the manager, which owns the stack.
 */
package com.custom.tab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * One screen inside a tab. The layout is inflated at construction; the tab root manager shows it
 * and forwards the lifecycle, results, preference changes and broadcasts to it.
 */
public abstract class AbstractViewController {

	private AbstractTabRootManager tabRootManager;
	private View view;

	public AbstractViewController(AbstractTabRootManager tabRootManager, int layoutResId) {
		this.tabRootManager = tabRootManager;
		// Inflated without a parent; the ViewAnimator becomes its parent when the controller is
		// pushed.
		view = tabRootManager.getLayoutInflater().inflate(layoutResId, null);
	}

	public View getView() {
		return view;
	}

	/**
	 * Null once the activity is destroyed.
	 */
	public Activity getActivity() {
		AbstractTabActivity tabActivity = tabRootManager.getTabActivity();
		return tabActivity.isDestroyed() ? null : tabActivity;
	}

	public AbstractTabRootManager getTabRootManager() {
		return tabRootManager;
	}

	public String getString(int resId) {
		return tabRootManager.getTabActivity().getString(resId);
	}

	public SharedPreferences getSharedPreferences() {
		// The same default preferences the activity listens on.
		return PreferenceManager.getDefaultSharedPreferences(tabRootManager.getTabActivity());
	}

	public void pushViewController(AbstractViewController viewController) {
		tabRootManager.pushViewController(viewController);
	}

	/**
	 * Pops this controller from its tab.
	 */
	public void finish() {
		// Nothing happens if this controller is no longer in the stack.
		tabRootManager.popViewController(this);
	}

	/**
	 * The result reaches this controller's onActivityResult.
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		// The activity records this controller under the request code before launching.
		tabRootManager.getTabActivity().startActivityForResult(this, intent, requestCode);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	public void broadcastMessageReceived(String key, String message) {
	}
}
