/*
 * Builds the controller stack for one tab by pushing a single root view controller chosen by the
 * index the caller passes, with a case for each index from 0 to 5. Any other index pushes nothing,
 * and an exception from a controller's constructor is printed, leaving that tab with no root
 * controller.
 */
package com.zalnotor.viewcontroller;

import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabActivity;
import com.custom.tab.AbstractTabRootManager;

public class TabRootManager extends AbstractTabRootManager {

	public TabRootManager(AbstractTabActivity tabActivity, LayoutInflater layoutInflater, ViewAnimator viewAnimator, int index) {
		super(tabActivity, layoutInflater, viewAnimator);
		
		switch( index ) {
		case 0: 
			try {				
				this.pushViewController(new WordDetailsViewController(this));
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 1: 
			try {
				this.pushViewController(new FavoritesMenuViewController(this));
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 2: 
			try {
				this.pushViewController(new HistoryMenuViewController(this));
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 3: 
			try {
				this.pushViewController(new GamesViewController(this));
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 4: 
			try {
				this.pushViewController(new SettingsViewController(this));
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 5: 
			try {
				this.pushViewController(new AddWordsViewController(this));
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			break;			
		}		
	}

}
