/*
 * Holds one tab's stack of view controllers, whose list order matches the ViewAnimator's child
 * order, so the last child is always the top. A push pauses the old top, adds and shows the new
 * view, then resumes it. A pop destroys the controller, removes its view and resumes whatever is
 * uncovered.
 */
package com.custom.tab;

import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of view controllers shown in one ViewAnimator: the top one is displayed. Created in tab
 * order, each manager adds itself to its activity.
 */
public abstract class AbstractTabRootManager {

	private AbstractTabActivity tabActivity;
	private LayoutInflater layoutInflater;
	private ViewAnimator viewAnimator;
	/**
	 * Index 0 is the root; the last entry is the top.
	 */
	private final List<AbstractViewController> viewControllers = new ArrayList<AbstractViewController>();

	public AbstractTabRootManager(AbstractTabActivity tabActivity, LayoutInflater layoutInflater, ViewAnimator viewAnimator) {
		this.tabActivity = tabActivity;
		this.layoutInflater = layoutInflater;
		this.viewAnimator = viewAnimator;
		tabActivity.addTabRootManager(this);
	}

	public AbstractTabActivity getTabActivity() {
		return tabActivity;
	}

	public LayoutInflater getLayoutInflater() {
		return layoutInflater;
	}

	public void pushViewController(AbstractViewController viewController) {
		AbstractViewController top = getTopViewController();
		if (top != null) {
			top.onPause();
		}
		viewControllers.add(viewController);
		viewAnimator.addView(viewController.getView());
		// The view just added is the last child, so it becomes the one displayed.
		viewAnimator.setDisplayedChild(viewAnimator.getChildCount() - 1);
		viewController.onResume();
	}

	/**
	 * Relays to every controller of every tab.
	 */
	public void sendBroadcastMessage(String key, String message) {
		tabActivity.sendBroadcastMessage(key, message);
	}

	/**
	 * The popped controller gets onDestroy and its view is removed; a new top gets onResume.
	 */
	void popViewController(AbstractViewController viewController) {
		// Worked out before removal: popping a controller below the top does not resume the top
		// again.
		boolean wasTop = viewController == getTopViewController();
		// A controller not in the stack is ignored.
		if (viewControllers.remove(viewController)) {
			viewController.onDestroy();
			viewAnimator.removeView(viewController.getView());
			// Math.max keeps the index at 0 once the last view is gone.
			viewAnimator.setDisplayedChild(Math.max(0, viewAnimator.getChildCount() - 1));
			if (wasTop && getTopViewController() != null) {
				getTopViewController().onResume();
			}
		}
	}

	/**
	 * The top controller is popped unless it is the root.
	 */
	boolean onBackPressed() {
		// With one controller left the root stays, and false lets the activity handle back.
		if (viewControllers.size() > 1) {
			popViewController(getTopViewController());
			return true;
		}
		return false;
	}

	AbstractViewController getTopViewController() {
		return viewControllers.isEmpty() ? null : viewControllers.get(viewControllers.size() - 1);
	}

	List<AbstractViewController> getViewControllers() {
		// A copy, so callers can push or pop while they iterate over it.
		return new ArrayList<AbstractViewController>(viewControllers);
	}

	ViewAnimator getViewAnimator() {
		return viewAnimator;
	}
}
