/*
 * Creates a new ModelBatch and stores it on the shared GameGDX instance when run.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.platform.GameGDX;

class GameManager$1 implements Runnable {
	@Override
	public void run() {
		GameGDX.instance.modelBatch = new ModelBatch();
	}
}
