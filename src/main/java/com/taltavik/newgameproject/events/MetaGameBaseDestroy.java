/*
 * Base-destroy variant: reuses bone collection, showLevel and refresh from the base-building
 * variant, and reverses which levels' bones are hidden when the event ends.
 */
package com.taltavik.newgameproject.events;

import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.events.metadata.GalaxyEvent;
import com.taltavik.platform.ArrayList;

public class MetaGameBaseDestroy extends MetaGameBaseBuilding {
    public MetaGameBaseDestroy(GalaxyMetaGame galaxyMetaGame, JsonValue jsonValue) {
        super(galaxyMetaGame, jsonValue);
    }

    @Override
    public void clear() {
        if(bonesByLevel != null)
        {
            bonesByLevel.clear();
        }
    }

    @Override
    public void update() {

        if(game.currentLevel > 0){
            game.event.animation.setLevel(game.currentLevel);
        }
        if(game.event.state != GalaxyEvent.EventStates.ended || game.justLeveledUp)
        {
            return;
        }
        for (int i = 0; i < game.totalParts; i++){
            int levelNumber = i + 1;
            if(levelNumber < game.currentLevel){
                ArrayList<Bone> bones = (ArrayList<Bone>) bonesByLevel.get(levelNumber);
                if(bones != null)
                {
                    for (int j = 0; j < bones.size(); j++){
                        Bone bone = bones.get(j);
                        bone.setScale(0);
                    }
                }
            }
        }
    }
}
