/*
 * Acts as the gun-selection GUI screen: setup is left to the base screen, and a scrolling-button
 * refresh hands this screen's id and the shared GUI data to the view's scrolling button manager.
 */
package com.taltavik.newgameproject.menu.GunSelectView;

import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

public class GunSelectScreen extends GuiScreens {
	public GunSelectScreen(int id, String[] rawData, GUIGameView controller)
	{
		super(id, rawData, controller);
	}

	@Override
	public void initScreen() {
		super.initScreen();
	}

	@Override
	public void refreshScrollingButtons() {
		ScrollingButtonManager buttonManager;
		// With no manager on the view, the refresh does nothing at all.
		if (gameView.scrollingButtonManager != null) {
			buttonManager = gameView.scrollingButtonManager;
			buttonManager.refresh(screenId, GUIData.getData(), gameView);
		}
	}

}
