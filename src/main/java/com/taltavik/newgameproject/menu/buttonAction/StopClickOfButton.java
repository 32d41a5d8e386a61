/*
 * Looks up a button by name once, when the action is built, and marks it stopped when executed; if
 * no entity had that name, execution does nothing.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

public class StopClickOfButton extends ButtonAction{
	public GUIButtonAbstract targetButton;
	public StopClickOfButton(String name){
		targetButton = (GUIButtonAbstract) PolygonMap.entityMap.get(name);
	}
	@Override
	public void execute(PolygonMap polymap, GUIButtonAbstract button){
		if(targetButton!=null){
			targetButton.stopped = true;
		}
	}
}
