/*
 * Puzzle variant: sequence holds the order in which picture pieces are revealed, a permutation of
 * 1..totalParts that is either restored from saved randomSequence or shuffled fresh. revealPart
 * maps a level to its piece and plays that piece's animation, and showRevealedParts sets the
 * attachments for the first currentLevel pieces; toJson saves the order.
 */
package com.taltavik.newgameproject.events;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.ArrayList;

import java.util.Collections;

public class MetaGamePuzzle{
    public GalaxyMetaGame game;
    public ArrayList sequence;
    public MetaGamePuzzle(GalaxyMetaGame galaxyMetaGame, JsonValue jsonValue) {
        this.game = galaxyMetaGame;
        sequence = new ArrayList();
        if (jsonValue.has("randomSequence")) {
            JsonValue intSequence = jsonValue.get("randomSequence");
            for (int i = 0; i < intSequence.size; i++){
                sequence.add(intSequence.getInt(i));
            }
        } else { // shuffled sequence of part numbers 1..totalParts
            for (int i = 0; i < galaxyMetaGame.totalParts; i++) {
                int index = i + 1;
                sequence.add(index);
            }
            Collections.shuffle(sequence.list);
        }
    }

    public void onStart() {

    }

    public void onEnd() {

    }

    /**
     * Level part maps to piece sequence[part - 1], e.g. sequence [3, 1, 2] and part 1 reveal piece
     * 3; a part outside 1..sequence size throws.
     */
    public void revealPart(int part) {
        int partNum = (int) sequence.get(part - 1);
        game.event.animation.playPartAnimation(partNum);
    }

    public JsonValue toJson(){
        JsonValue jsonValue = new JsonValue(JsonValue.ValueType.array);
        for (int i = 0; i < sequence.size(); i++){
            jsonValue.addChild(new JsonValue((int)sequence.get(i)));
        }
        return jsonValue;
    }


    /**
     * Slot and attachment share the name "puzzle/" plus the piece number.
     */
    public void showRevealedParts() {
        for (int i = 0; i < game.currentLevel; i++) {
            game.event.animation.skeleton.skeleton.setAttachment("puzzle/"+sequence.get(i), "puzzle/"+sequence.get(i));
        }
    }

    /**
     * Redraws only the pieces already revealed; nothing is hidden or reshuffled.
     */
    public void reset() {
        this.showRevealedParts();
    }
}
