/*
 * Runs one event's meta game: a puzzle, base-building or base-destroy track split into totalParts
 * equal slices of the event's target score. The constructor restores saved state from JSON and
 * creates at most one of the three variant objects, chosen by the "type" field; the other methods
 * hand work to whichever variant exists. getThreshold turns a part number into a score, and
 * updateProgress compares the event's current progress against the next threshold to reveal a part
 * and set justLeveledUp, while advanceLevel then raises currentLevel and saves. syncScore and
 * toJson keep currentLevel, syncedScore and shownWinningSequence persisted through the event's
 * saveState.
 */
package com.taltavik.newgameproject.events;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.taltavik.newgameproject.events.metadata.GalaxyEvent;
import com.taltavik.newgameproject.events.metadata.GalaxyEvent.MetaGames;
import com.taltavik.platform.DictionaryKeyValue;

public class GalaxyMetaGame {
    public MetaGamePuzzle puzzle;
    public MetaGameBaseBuilding baseBuilding;
    public MetaGameBaseDestroy baseDestroy;
    public int currentLevel;
    public GalaxyEvent event;
    /**
     * Raw JSON kept so toJson can write it back unchanged; buttonAttachmentsMap holds the same
     * entries keyed by each child's name.
     */
    public final JsonValue buttonAttachments;

    /**
     * Event progress last accepted as credited; getNextThreshold treats thresholds at or below it
     * as already used.
     */
    public int syncedScore = 0;
    public int totalParts;
    public DictionaryKeyValue buttonAttachmentsMap;
    public boolean justLeveledUp;
    public MetaGames metaGameType;

    public boolean shownWinningSequence = false;

    public GalaxyMetaGame(GalaxyEvent event, JsonValue jsonValue){
        this.event = event;
        // valueOf throws IllegalArgumentException when "type" is not a MetaGames name, so the
        // variant objects below are never built from a bad config.
        this.metaGameType = MetaGames.valueOf(jsonValue.getString("type"));
        this.totalParts = jsonValue.getInt("totalParts");
        if (metaGameType == MetaGames.puzzle){
            puzzle = new MetaGamePuzzle(this,jsonValue);

        } else if(metaGameType == MetaGames.baseBuilding){
            baseBuilding = new MetaGameBaseBuilding(this,jsonValue);
        }
        else if(metaGameType == MetaGames.baseDestroy){
            baseDestroy = new MetaGameBaseDestroy(this,jsonValue);

        }

        // These three fields are only present in saved state; on a fresh config the defaults of 0
        // and false stay.
        if (jsonValue.has("syncedScore")){
            syncedScore = jsonValue.getInt("syncedScore");
        }

        if (jsonValue.has("currentLevel")){
            currentLevel = jsonValue.getInt("currentLevel");
        }

        if (jsonValue.has("shownWinningSequence")){
            shownWinningSequence = jsonValue.getBoolean("shownWinningSequence");
        }

        buttonAttachmentsMap = new DictionaryKeyValue();
        buttonAttachments = jsonValue.get("buttonAttachments");
        if (buttonAttachments != null){
            // Each child's name becomes the map key and its string value the map value.
            for (int i = 0; i < buttonAttachments.size; i++){
                JsonValue jsonValue1 = buttonAttachments.get(i);
                buttonAttachmentsMap.put(jsonValue1.name, buttonAttachments.getString(i));
            }
        }
    }

    /**
     * Score at which the current level was reached, e.g. target 1000, 4 parts, currentLevel 2
     * gives 500; level 0 gives 0 rather than a threshold.
     */
    public float getProgress() {
        if (this.currentLevel == 0) {
            return 0.0F;
        }
        return this.getThreshold(this.currentLevel);
    }

    /**
     * Counts thresholds 1..totalParts that progress has met. With target 1000, 4 parts and
     * progress 620, thresholds 250, 500, 750 and 1000 give 2.
     */
    public int countReachedParts() {
        float currentProgress = this.event.getCurrentProgress();
        int reached = 0;
        for (int i = 0; i < this.totalParts; i++) {
            int ii = i + 1;
            float threshold = this.getThreshold(ii);
            if (currentProgress >= threshold) ++reached;
        }
        return reached;
    }

    /**
     * Keeps the highest threshold progress has reached, starting from the first. If that is at or
     * below syncedScore it is already credited, so the next level's threshold (capped at
     * totalParts) is returned instead. Example: target 1000, 4 parts, progress 620, syncedScore
     * 500, currentLevel 2: highest reached is 500, not above 500, so getThreshold(3) = 750.
     */
    public float getNextThreshold() {
        float nearestGreatestThreshold = this.getThreshold(1);
        float currentProgress = this.event.getCurrentProgress();
        for (int i = 0; i < this.totalParts; i++) {
            int ii = i + 1;
            float threshold = this.getThreshold(ii);
            if (currentProgress >= threshold) {
                nearestGreatestThreshold = threshold;
            }
        }
        if (nearestGreatestThreshold <= syncedScore) {
            return this.getThreshold(Math.min(this.currentLevel + 1, this.totalParts));
        }
        return nearestGreatestThreshold;
    }

    /**
     * Part n needs n × target / totalParts. A zero slice, and any n outside 1..totalParts, return
     * Float.MAX_VALUE so progress can never reach them; with totalParts 0 the loop never runs and
     * the same value comes back.
     */
    public float getThreshold(int number) {
        int eachLevelScore = this.event.getTargetValue();
        float scoreRequiredForOneLevel = eachLevelScore * 1F / totalParts;
        if (scoreRequiredForOneLevel == 0) {
            return Float.MAX_VALUE;
        }
        for (int i = 0; i < totalParts; i++) {
            int ii = i + 1;
            if (ii == number) {
                return ii * scoreRequiredForOneLevel;
            }
        }
        return Float.MAX_VALUE;
    }

    /**
     * Clears collected bones for the base variants before a new run; the puzzle branch calls its
     * empty onEnd.
     */
    public void onEventStart() {
        if (puzzle != null) {
            puzzle.onEnd();
        } else if (baseBuilding != null) {
            baseBuilding.clear();
        }
        else if(metaGameType == MetaGames.baseDestroy){
            baseDestroy.clear();
        }
    }

    /**
     * collectBones appends to existing lists, so each bone is listed once only when onEventStart
     * cleared the map before this call.
     */
    public void onEventUpdate() {
        if (puzzle != null) {
            puzzle.onStart();
        } else if (baseBuilding != null) {
            baseBuilding.collectBones();
        }
        else if(metaGameType == MetaGames.baseDestroy){
            baseDestroy.collectBones();
        }
    }

    /**
     * Raises the level by one, capped at totalParts, saves, and returns true when the new level
     * equals the reached part count and the track is not finished. Example: 4 parts, 2 reached,
     * level 1 becomes 2: returns true.
     */
    public boolean advanceLevel() {
        ++currentLevel;
        if (currentLevel > totalParts) {
            currentLevel = totalParts;
        }
        this.event.saveState();
        boolean capturedTotal = (currentLevel == countReachedParts() && currentLevel < totalParts);
        return capturedTotal;
    }

    /**
     * part is 1-based, matching currentLevel + 1 from updateProgress.
     */
    public final void revealPart(int part) {
        if (puzzle != null) {
            puzzle.revealPart(part);
        } else if (metaGameType == MetaGames.baseBuilding){
            baseBuilding.showLevel(part);
        }
        else if(metaGameType == MetaGames.baseDestroy){
            baseDestroy.showLevel(part);
        }
    }

    /**
     * Only in joined or ended states does it recompute the level from progress and mark that
     * progress as synced. Any exception is swallowed, so a failure can leave currentLevel updated
     * without syncedScore.
     */
    public void syncScore() {
        try {
            if (this.event.state == GalaxyEvent.EventStates.joined || this.event.state == GalaxyEvent.EventStates.ended) {
                this.currentLevel = this.countReachedParts();
                this.syncedScore = this.event.getCurrentProgress();
                this.event.saveState();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Writes the keys the constructor reads back; buttonAttachments is copied by re-parsing its
     * text, and the puzzle order goes under randomSequence so the same shuffle is restored.
     */
    public JsonValue toJson() {
        JsonValue jsonValue = new JsonValue(JsonValue.ValueType.object);
        jsonValue.addChild("type", new JsonValue(metaGameType.toString()));
        jsonValue.addChild("totalParts", new JsonValue(totalParts));
        jsonValue.addChild("currentLevel", new JsonValue(currentLevel));
        jsonValue.addChild("syncedScore", new JsonValue(syncedScore));
        if (buttonAttachments != null){
            jsonValue.addChild("buttonAttachments", new JsonReader().parse(buttonAttachments.toJson(JsonWriter.OutputType.json)));
        }

        if (puzzle != null) {
            jsonValue.addChild("randomSequence", puzzle.toJson());
        }
        jsonValue.addChild("shownWinningSequence",new JsonValue(shownWinningSequence));
        return jsonValue;
    }

    public void updateProgress() {
        int currentProgress = this.event.getCurrentProgress();
        // The level-up check waits while an animation plays or progress is unsynced; the redraw
        // below runs either way.
        if ((this.currentLevel <= this.totalParts && !this.event.animation.isAnimationBusy() && this.event.isProgressSynced())){

            boolean bAdShowing = event.screenEvents.isAdShowing();

            // Past the last part getThreshold returns Float.MAX_VALUE, so a finished track never
            // levels up again. currentLevel itself is not raised here; advanceLevel does that.
            if (currentProgress >= this.getThreshold(this.currentLevel + 1) && !bAdShowing) {
                this.justLeveledUp = true;
                this.syncedScore = currentProgress;
                this.revealPart(this.currentLevel + 1);
            }
            else {
                this.justLeveledUp = false;
            }
        }
        if(this.metaGameType == MetaGames.puzzle) {
            this.puzzle.showRevealedParts();
        }
        else if(this.metaGameType == MetaGames.baseBuilding) {
            this.baseBuilding.refresh();
        }
        else if(this.metaGameType == MetaGames.baseDestroy) {
            this.baseDestroy.refresh();
        }
    }

    /**
     * Only a losing player gets the variant's end-state redraw.
     */
    public void onEventEnd() {
        if (!this.event.isPlayerWinner()) {
            if(this.metaGameType == MetaGames.puzzle) {
                this.puzzle.reset();
            }
            else if(this.metaGameType == MetaGames.baseBuilding) {
                this.baseBuilding.update();
            }
            else if(this.metaGameType == MetaGames.baseDestroy) {
                this.baseDestroy.update();
            }
        }
    }

    /**
     * The screen closes: the meta game's parts live in the event card's skeleton, which the card
     * releases.
     */
    public void release() {
        justLeveledUp = false;
    }
}
