/*
 * Keeps an ordered list of tab root managers, shows only the current tab's ViewAnimator, and
 * relays activity events to view controllers. A tab's index is its position in the list, fixed by
 * the order of addTabRootManager calls. Only the current tab's top controller gets onResume and
 * onPause, while broadcasts, preference changes and onDestroy reach every controller of every tab.
 * Activity results are routed back through a map from request code to the controller that asked.
 */
package com.custom.tab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts tabs, one tab root manager each, and shows the current one. Lifecycle, back, activity
 * results, preference changes and broadcasts are forwarded to the view controllers.
 */
public abstract class AbstractTabActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * A manager's position in this list is its tab index.
	 */
	private final List<AbstractTabRootManager> tabRootManagers = new ArrayList<AbstractTabRootManager>();
	/**
	 * One receiver per request code: registering the same code again replaces the earlier
	 * controller.
	 */
	private final Map<Integer, AbstractViewController> resultReceivers = new HashMap<Integer, AbstractViewController>();
	/**
	 * Starts at 0, so the first manager added is the visible one.
	 */
	private int currentTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unregistered in onDestroy.
		getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * The same default preferences the controllers write to, so this listener sees their changes
	 * too.
	 */
	public SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	void addTabRootManager(AbstractTabRootManager tabRootManager) {
		tabRootManagers.add(tabRootManager);
		// The second manager added has index 1, which is not currentTab 0, so it starts GONE.
		tabRootManager.getViewAnimator().setVisibility(tabRootManagers.size() - 1 == currentTab ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows that tab's ViewAnimator; the top controllers of the old and new tab get onPause and
	 * onResume.
	 */
	public void setCurrentTab(int index) {
		// Also returns when the list is empty, and when the same index is chosen again, so the top
		// controller is not paused and resumed for nothing.
		if (index == currentTab || index < 0 || index >= tabRootManagers.size()) {
			return;
		}
		// Taken before currentTab changes, so the old tab's top is the one paused.
		AbstractViewController oldTop = getCurrentTabRootManager().getTopViewController();
		if (oldTop != null) {
			oldTop.onPause();
		}
		currentTab = index;
		for (int i = 0; i < tabRootManagers.size(); i++) {
			tabRootManagers.get(i).getViewAnimator().setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
		AbstractViewController newTop = getCurrentTabRootManager().getTopViewController();
		if (newTop != null) {
			newTop.onResume();
		}
	}

	public int getCurrentTab() {
		return currentTab;
	}

	private AbstractTabRootManager getCurrentTabRootManager() {
		return tabRootManagers.get(currentTab);
	}

	/**
	 * Every controller of every tab receives it.
	 */
	public void sendBroadcastMessage(String key, String message) {
		for (AbstractViewController viewController : getAllViewControllers()) {
			// An exception in one controller does not stop delivery to the rest.
			try {
				viewController.broadcastMessageReceived(key, message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Built fresh from copies on each call, so a controller pushed or popped during a loop does
	 * not disturb the loop.
	 */
	private List<AbstractViewController> getAllViewControllers() {
		List<AbstractViewController> ret = new ArrayList<AbstractViewController>();
		for (AbstractTabRootManager tabRootManager : tabRootManagers) {
			ret.addAll(tabRootManager.getViewControllers());
		}
		return ret;
	}

	void startActivityForResult(AbstractViewController viewController, Intent intent, int requestCode) {
		// Registered before launching, so the receiver is in place when the result returns.
		resultReceivers.put(requestCode, viewController);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Removed on delivery; an unregistered code gives null and nothing is called.
		AbstractViewController viewController = resultReceivers.remove(requestCode);
		if (viewController != null) {
			viewController.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		for (AbstractViewController viewController : getAllViewControllers()) {
			try {
				viewController.onSharedPreferenceChanged(sharedPreferences, key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The manager returns false at its root controller, and then the default back handling
		// runs.
		if (tabRootManagers.isEmpty() || !getCurrentTabRootManager().onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the current tab's top controller is resumed; the others stay paused.
		if (!tabRootManagers.isEmpty() && getCurrentTabRootManager().getTopViewController() != null) {
			getCurrentTabRootManager().getTopViewController().onResume();
		}
	}

	@Override
	protected void onPause() {
		if (!tabRootManagers.isEmpty() && getCurrentTabRootManager().getTopViewController() != null) {
			getCurrentTabRootManager().getTopViewController().onPause();
		}
		super.onPause();
	}

	/**
	 * Every controller gets onDestroy; by then getActivity() returns null.
	 */
	@Override
	protected void onDestroy() {
		// Unregistered first, so no preference change reaches controllers that are being
		// destroyed.
		getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		for (AbstractViewController viewController : getAllViewControllers()) {
			try {
				viewController.onDestroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
}
