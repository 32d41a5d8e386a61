/*
 * Represents one wave: a list of JSONLevelWaveElements, each a path of enemies, plus an optional
 * formation skeleton whose animated bones give those enemies their slots. The constructor either
 * splits a "simultaneousPathsToSpawn" list into several elements that share the formation's bones,
 * or builds a single element from the wave JSON itself. setupEnemies creates the enemies and hands
 * out power-up and collectible flags, and update advances the elements and keeps the skeleton at
 * the camera centre. When removeElement empties the list and the wave was not skipped, the owning
 * map is told the wave is complete.
 */
package com.taltavik.newgameproject.jsonGeneratedLevels;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.PathConstraint;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.events.GalaxyEventsManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpineTimelines;

import java.util.Collections;

/**
 * As the skeleton's listener, it switches from the entry animation to the exit animation when the
 * entry one completes.
 */
public class JSONLevelWave implements AnimationEventListener {
    public SpineSkeleton skeleton;
    /**
     * Caches the results of getBone by name, including null results for names the skeleton lacks.
     */
    public DictionaryKeyValue boneCache;
    /**
     * Set by markTriggered; while true, emptying the element list no longer reports completion to
     * the map.
     */
    public boolean waveTriggered;
    public final ArrayList elements;
    public final JSONLevelMap levelMap;
    public final SkeletonResources skeletonResources;

    public JSONLevelWave(JSONLevelMap levelMap, JsonValue info) {
        this.levelMap = levelMap;
        boneCache = new DictionaryKeyValue();
        elements = new ArrayList();

        BitmapCacher.loadFormationSkeleton();
        skeletonResources = BitmapCacher.formationSkeleton;

        if (info.has("simultaneousPathsToSpawn")) {
            JsonValue simultaneousPathsToSpawn = info.get("simultaneousPathsToSpawn");

            String formation = null;
            String formationWithEntry = null;
            String formationWithExit = null;

            if (info.has("formation")) {
                formation = info.getString("formation");
            }

            // "formationWithEntry" overrides "formation", and the exit name is the part before the
            // first underscore, so "vee_entry" plays then switches to "vee"; the name must contain
            // an underscore.
            if (info.has("formationWithEntry")) {
                formationWithEntry = info.getString("formationWithEntry");
                formationWithExit = formationWithEntry.substring(0, formationWithEntry.indexOf("_"));
                formation = formationWithEntry;
            }

            ArrayList formationBones = null;

            if (formation != null) {
                // Also replaces this.skeleton, which the slot-matching branch below reads.
                formationBones = loadFormationBones(formation, formationWithExit);
            }

            for (int i = 0; i < simultaneousPathsToSpawn.size; i++) {
                JsonValue pathInfo = simultaneousPathsToSpawn.get(i);

                JSONLevelWaveElements element = new JSONLevelWaveElements(this, pathInfo);
                elements.add(element);

                // Every element gets the same names; animationStateCompleteOfSkeleton reads them
                // from element 0.
                element.formation = formation;
                element.formationWithExit = formationWithExit;

                if (formationBones != null) {

                    // Share the formation bones among the paths
                    ArrayList shipBones = new ArrayList();

                    // elements.get(i) is the element just added, because exactly one element is
                    // appended per iteration to a list that starts empty.
                    if (((JSONLevelWaveElements) elements.get(i)).slotNames.size() == 0) {

                        // Even split by integer division: with 10 bones and 3 paths, path 0 gets
                        // bones 0-2, path 1 gets 3-5 and path 2 gets 6-8, leaving bone 9 unused.
                        int start = (formationBones.count() / simultaneousPathsToSpawn.size) * i;
                        int end = Math.min(formationBones.size(), ((i + 1) * (formationBones.count() / simultaneousPathsToSpawn.size)));

                        //Breaking down Bones into different sets when slot
                        //list is Empty
                        for (int j = start; j < end && j < formationBones.size(); j++) {
                            shipBones.add(formationBones.get(j));
                        }
                    } else {
                        // A bone is taken only if the attachment name on its slot is listed in the
                        // element's slotNames and it is also a formation bone.
                        Array slots = skeleton.skeleton.getSlots();
                        for (int j = 0; j < slots.size; j++) {
                            if (((Slot) slots.get(j)).getAttachment() != null) {

                                String boneName = ((Slot) slots.get(j)).getAttachment().getName();
                                BoneData aBone = ((Slot) slots.get(j)).getBone().getData();

                                if (element.slotNames.contains(boneName) && formationBones.contains(aBone)) {
                                    shipBones.add(aBone);
                                }
                            }
                        }
                    }
                    element.assignBones(shipBones);
                } else {
                    // Without a formation, the element moves on its own default bones.
                    element.assignedBones = element.defaultBones;
                }
            }
        } else {

            JSONLevelWaveElements element = new JSONLevelWaveElements(this, info);
            elements.add(element);

            // Single-path wave: the element's own formation fields decide its bones.
            assignFormation(element);
        }
    }

    /**
     * Loads the formation skeleton and returns the bone data moved by its animation.
     */

    public final ArrayList loadFormationBones(String sprID, String nextSprID) {
        // Load the formation skeleton
        skeleton = new SpineSkeleton(this, skeletonResources);
        skeleton.setAnimation(sprID, nextSprID == null);
        skeleton.updateFrame();

        skeleton.updateFrame();
        // Timelines of the current animation
        Array timelineArray = skeleton.animationState.getTracks().get(0).getAnimation().getTimelines();

        ArrayList boneDataArray = new ArrayList();
        for (int i = 0; i < timelineArray.size; i++) {
            Animation.Timeline timeline = (Animation.Timeline) timelineArray.get(i);
            if (timeline == null || SpineTimelines.isEmpty(timeline)) {
                continue;
            }
            if (SpineTimelines.boneIndex(timeline) != -1) { //Only ship bones with a translate timeline are collected

                if (timeline instanceof Animation.TranslateTimeline) {
                    // Only bones whose names contain "ship" count as formation positions.
                    if (skeleton.animationStateData.getSkeletonData().getBones().get(SpineTimelines.boneIndex(timeline)).getName().contains("ship")) {
                        if (!boneDataArray.contains(skeleton.animationStateData.getSkeletonData().getBones().get(SpineTimelines.boneIndex(timeline)))) {
                            boneDataArray.add(skeleton.animationStateData.getSkeletonData().getBones().get(SpineTimelines.boneIndex(timeline)));
                        }
                    }
                }
            } else { //Path constraint timelines, bones come from the constraint
                if (timeline instanceof Animation.PathConstraintPositionTimeline) {
                    int n = ((Animation.PathConstraintPositionTimeline) timeline).getPathConstraintIndex();
                    PathConstraint pathConstraint = skeleton.skeleton.getPathConstraints().get(n);
                    Array s = pathConstraint.getBones();

                    for (int j = 0; j < s.size; j++) {
                        Bone aBone = (Bone) s.get(j);
                        BoneData aBoneData = aBone.getData();
                        if (!boneDataArray.contains(aBoneData)) {
                            boneDataArray.add(aBoneData);
                        }
                    }
                }
            }
        }

        // The second pass returns the bones in skeleton order instead of timeline order, so the
        // index split in the constructor follows the bone hierarchy.
        Array bonesInSkeleton = skeleton.skeleton.getBones();
        ArrayList arrayOfBoneObjects = new ArrayList();
        for (int i = 0; i < bonesInSkeleton.size; i++) {
            Bone aNode = (Bone) bonesInSkeleton.get(i);
            if (boneDataArray.contains(aNode.getData())) {
                arrayOfBoneObjects.add(aNode.getData());
            }
        }
        return arrayOfBoneObjects;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        // The argument is compared with the hashed name of the entry animation, so completion of
        // any other animation is ignored.
        if (i == PlatformService.hashString(((JSONLevelWaveElements) elements.get(0)).formation)) {
            skeleton.setAnimation(((JSONLevelWaveElements) elements.get(0)).formationWithExit, true);
        }
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    /**
     * Casts each entry, so the list must hold only EnemyCustomAnim objects.
     */
    public static void clearCollectibles(ArrayList enemies) {
        for (int i = 0; i < enemies.size(); i++) {
            EnemyCustomAnim enemy = (EnemyCustomAnim) enemies.get(i);
            enemy.collectibleToSpawn = null;
        }
    }

    /**
     * Enemies with children go into one list and the rest into another; one random live enemy from
     * each list gets a power-up flag, and only the first of these raises the HUD power-up count.
     */
    public void setupEnemies() {
        ArrayList enemies = new ArrayList();
        ArrayList noAbilityEnemies = new ArrayList();
        for (int i = 0; i < elements.size(); i++) {
            JSONLevelWaveElements element = ((JSONLevelWaveElements) elements.get(i));
            element.createEnemies();

            for (int j = 0; j < element.enemies.count(); j++) {
                ArrayList<Entity> children = ((EnemyCustomAnim) element.enemies.get(j)).childrenList;

                if (children != null && children.size() > 0) {
                    enemies.add((EnemyCustomAnim) element.enemies.get(j));
                } else {
                    noAbilityEnemies.add((EnemyCustomAnim) element.enemies.get(j));
                }
            }
        }

        if (enemies.size() > 0) {
            EnemyCustomAnim enemy = (EnemyCustomAnim) enemies.get(PlatformService.randomIntRange(0, enemies.size()));
            if (!enemy.isDead) {
                enemy.canGivePowerUp = true;
                HUDManager.incrementPowerUpCount();
            }
        }

        if (noAbilityEnemies.size() > 0) {
            EnemyCustomAnim enemy = (EnemyCustomAnim) noAbilityEnemies.get(PlatformService.randomIntRange(0, noAbilityEnemies.size()));
            if (!enemy.isDead) {
                enemy.canGivePowerUpIfAbilityIsActive = true;
            }
        }

        if (GalaxyEventsManager.isCollectibleEventActive()) {
            String spawnFrom = levelMap.getSpawnFrom();
            int[] spawnCountArray = levelMap.getCollectibleCountPerWave();
            // Draws a count between the level's minimum and maximum.
            int spawnCount = PlatformService.randomIntRange(spawnCountArray[0], spawnCountArray[1] + 1);
            ArrayList spawnableEnemyArray = new ArrayList();

            // "shooting" draws only from enemies with children and uses all of them; null or
            // "random" draws from every enemy; "blender" leaves the candidate list empty, so no
            // collectibles are assigned and earlier ones are not cleared.
            if (spawnFrom != null && !spawnFrom.equals("random")) {
                if (spawnFrom.equals("shooting")) {
                    spawnCount = enemies.size();
                    spawnableEnemyArray.addAll(enemies);
                    Collections.shuffle(spawnableEnemyArray.list);
                    clearCollectibles(enemies);
                    clearCollectibles(noAbilityEnemies);
                } else if (spawnFrom.equals("blender")) {
                }
            } else {
                spawnableEnemyArray.addAll(enemies);
                spawnableEnemyArray.addAll(noAbilityEnemies);
                Collections.shuffle(spawnableEnemyArray.list);
                clearCollectibles(enemies);
                clearCollectibles(noAbilityEnemies);
            }

            ArrayList itemList = GalaxyEventsManager.getCollectibleEventItems();

            if (itemList != null) {
                for (int i = 0; i < itemList.size(); i++) {
                    // Each item takes up to spawnCount enemies from the front of the shuffled
                    // list, and the list shrinks as it goes: with 5 candidates, a count of 3 and 2
                    // items, the first item gets 3 enemies and the second gets 2.
                    for (int j = 0, n = Math.min(spawnableEnemyArray.size(), spawnCount); j < n; j++) {
                        HUDManager.incrementCollectibleCount();
                        ((EnemyCustomAnim) spawnableEnemyArray.get(0)).collectibleToSpawn = (String) itemList.get(i);
                        spawnableEnemyArray.removeAt(0);
                    }
                }
            }
        }
    }

    public void removeElement(JSONLevelWaveElements ele) {
        elements.remove(ele);
        // Fires once, when the last element leaves, unless skipWave has already advanced past this
        // wave.
        if (elements.size() == 0 && !waveTriggered) {
            levelMap.onWaveComplete();
        }
    }

    public final void assignFormation(JSONLevelWaveElements ele) {
        String formationWithEntry = ele.formation;

        if (formationWithEntry != null) {
            ele.assignBones(loadFormationBones(formationWithEntry, ele.formationWithExit));
        } else {
            ele.assignedBones = ele.defaultBones;
        }

    }

    public void update() {
        for (int i = 0; i < elements.size(); i++) {
            ((JSONLevelWaveElements) elements.get(i)).update();
        }

        if (skeleton != null) {
            // The skeleton is kept at the camera centre, so the bone positions move with the view.
            skeleton.skeleton.setPosition(CameraController.getCenterX(), CameraController.getCenterY());
            skeleton.updateFrame();
        }
    }

    public Bone getBone(String boneName) {
        // A cached miss returns null without searching the skeleton again.
        if (boneCache.containsKey(boneName)) {
            return (Bone) boneCache.get(boneName);
        }

        Bone bone = skeleton.skeleton.findBone(boneName);
        boneCache.put(boneName, bone);

        return bone;
    }

    public void markTriggered() {
        waveTriggered = true;
    }

    public void deallocate() {
        // Only the skeleton is released; boneCache still holds its bones.
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
    }

    public void loadAssets() {
        for (int i = 0; i < elements.size(); i++) {
            ((JSONLevelWaveElements) elements.get(i)).loadAssets();
        }
    }
}
