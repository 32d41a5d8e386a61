/*
 * Base-building variant: groups the event skeleton's bones by the level number in names like
 * "base2_…" and drives the event animation to show levels. collectBones fills bonesByLevel,
 * refresh snaps the animation to currentLevel, and update, once the event has ended, hides bones
 * of levels above currentLevel by scaling them to zero. showLevel plays one level's animation when
 * a part is revealed.
 */
package com.taltavik.newgameproject.events;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.events.metadata.GalaxyEvent;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class MetaGameBaseBuilding {

    public DictionaryKeyValue bonesByLevel; //dictionary of lists.with <int(currentLevel),list<bone> >
    public GalaxyMetaGame game;
    public MetaGameBaseBuilding(GalaxyMetaGame galaxyMetaGame, JsonValue jsonValue) {
        this.game = galaxyMetaGame;
        bonesByLevel = new DictionaryKeyValue();
    }
    /**
     * Reads the text between "base" and the first underscore as the level, e.g. "base2_roof" gives
     * 2. Integer.parseInt throws when that text is not a number.
     */
    public void collectBones(){
        Array<Bone> bones = game.event.animation.skeleton.skeleton.getBones();
        for (int i = 0; i < bones.size; i++){
            Bone bone = bones.get(i);
            String name = bone.toString();
            if(name.startsWith("base")){
                String levelText = name.split("_")[0].replace("base","");
                int level = Integer.parseInt(levelText);
                // The list is put back so the key exists and later bones of the same level join
                // it.
                ArrayList<Bone> boneAtLevel = (ArrayList<Bone>) bonesByLevel.getOrDefault(level,new ArrayList<Bone>());
                boneAtLevel.add(bone);
                bonesByLevel.put(level, boneAtLevel);
            }
        }

    }

    public void clear() {
        if(bonesByLevel != null)
        {
            bonesByLevel.clear();
        }
    }

    public void showLevel(int level) {
        game.event.animation.playLevelAnimation(level);
    }

    public void refresh() {
        if (game.currentLevel > 0){
                game.event.animation.setLevel(game.currentLevel);
        }
    }

    /**
     * Always syncs the animation level; bones are hidden only once the event has ended and no
     * level-up is pending. With 5 parts and currentLevel 3, levels 4 and 5 are scaled to zero.
     */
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
            if(levelNumber > game.currentLevel){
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
