/*
 * Resolves a '|'-separated list of toggle button names when the action is built. On execute it
 * clears wasOff on each resolved button that is currently toggled, then sends it a release at its
 * own position with pointer 0. Names with no entity stay null and are skipped.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;

public class ButtonActionToggleButton extends ButtonAction{
	public GUIButtonToggle[] toggleButtons;

	public ButtonActionToggleButton(String name){
		String[] s = Utility.splitString(name, "\\|");
		toggleButtons = new GUIButtonToggle[s.length];
		int i = 0;
		while(i<s.length){
			toggleButtons[i] = (GUIButtonToggle)PolygonMap.entityMap.get(s[i]);
			i++;
		}
	}
	@Override
	public void execute(PolygonMap polymap, GUIButtonAbstract button){
		int i = 0;
		while(i<toggleButtons.length){
			if(toggleButtons[i]!=null && toggleButtons[i].toggled){
				toggleButtons[i].wasOff = false;
				toggleButtons[i].handleRelease(0, (int)toggleButtons[i].position.x, (int)toggleButtons[i].position.y);
			}
			i++;
		}
	}
}
