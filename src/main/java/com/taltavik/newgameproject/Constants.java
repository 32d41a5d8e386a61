/*
 * Central table of constants and id predicates. Animation ids are computed once at class load by
 * hashing names, so each depends only on its string, and nested classes hashing the same name (for
 * example idle in MACHINE_GUN and LOOT_CARD) hold equal values. The predicates classify object ids
 * for the game's systems, and several of them return false for every id. GUI_VIEW_INITIAL_SETTINGS
 * maps view ids to GUI map paths in a static block and answers empty for any other id.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * Ids shared across the game. Animation ids are the hashes of the Spine animation names, object
 * ids are the ids the map objects are built with.
 */
public class Constants {
    /**
     * Lever and light states of a switch; the lever has both transition and idle animation ids.
     */
    public static final int SWITCH_LEVER_ON = PlatformService.hashString("leverOn");
    public static final int SWITCH_LEVER_OFF = PlatformService.hashString("leverOff");
    public static final int SWITCH_LEVER_ON_IDLE = PlatformService.hashString("leverOnIdle");
    public static final int SWITCH_LEVER_OFF_IDLE = PlatformService.hashString("leverOffIdle");
    public static final int SWITCH_LIGHT_ON = PlatformService.hashString("lightOn");
    public static final int SWITCH_LIGHT_OFF = PlatformService.hashString("lightOff");

    /**
     * Shake animation ids in a normal and a heavy variant, plus two hurt shakes.
     */
    public static final int SHAKE_ANIM_NORMAL = PlatformService.hashString("shake");
    public static final int SHAKE_ANIM_HEAVY = PlatformService.hashString("shakeHeavy");
    public static final int HURT_SHAKE_BIG = PlatformService.hashString("hurtShakeBig");
    public static final int HURT_SHAKE = PlatformService.hashString("hurtShake");

    /**
     * Dialog and purchase request codes, consecutive values 1001 to 1003 so that none collide.
     */
    public static final int QUIT_DIALOG_ID = 1001;
    public static final int DIALOG_INSUFFICIENT_CREDITS = 1002;
    public static final int PURCHASE_REQUEST_CODE = 1003;

    /**
     * String key for the level cap setting.
     */
    public static final String LEVEL_CAP_KEY = "levelCap";

    // Object ids (see the constructors of the map objects)
    public static final int PLAYER_ID = 100;
    /**
     * Each id here must equal the id the matching map object passes to its constructor, because
     * the predicates below and checks such as BombSite's onCollision compare against these values.
     */
    public static final int PARACHUTE_ID = 111;
    public static final int REWARD_BASKET_ID = 113;
    public static final int ENEMY_ID = 432;
    public static final int BULLET_SPAWNER_ID = 353;
    public static final int OBJECT_SPAWNER_ID = 345;
    public static final int ENEMY_DAMAGING_OBJECT_ID = 351;
    public static final int SMALL_HEALTH_BAR_ID = 357;
    public static final int CHECKPOINT_ID = 358;
    public static final int SNIPER_MARKER_ID = 315;
    public static final int SNIPER_MARKER_CREATOR_ID = 336;
    public static final int EMPTY_OBJECT_ID = 8999;
    public static final int CAMERA_OBJECT_ID = 9000;
    public static final int SWITCH_ID = 9992;
    public static final int SIMPLE_OBJECT_ID = 9999;
    public static final int WAVE_MANAGER_ID = 9993;
    public static final int SPAWN_POINT_ID = 9994;
    public static final int POWER_UP_ID = 114;
    public static final int BOSS_ID = 1010;

    /**
     * Views that play a level need the gameplay sounds, VFX and inventory.
     */
    public static boolean requiresGameplayAssets(int initCode) {
        // Only init codes 500 and 514 qualify; 514 is also the survival view's layout id in
        // GUI_VIEW_INITIAL_SETTINGS.
        return initCode == 500 || initCode == 514;
    }

    public static boolean isBossId(int id) {
        // There is a single boss id, so every boss is matched by the same value.
        return id == BOSS_ID;
    }

    // Objects that take no side in a fight and give no kill
    public static boolean isNeutralId(int id) {
        // Example: SWITCH_ID 9992 is neutral while ENEMY_ID 432 is not, so only the enemy can give
        // a kill.
        return id == SIMPLE_OBJECT_ID || id == EMPTY_OBJECT_ID || id == CAMERA_OBJECT_ID || id == SWITCH_ID || id == REWARD_BASKET_ID;
    }

    // Parents that hold their children in place: the children get no gravity
    public static boolean isFixedParent(int id) {
        // Overlaps isNeutralId: empty, camera and simple objects are both neutral and fixed, while
        // switches and reward baskets are neutral only.
        return id == EMPTY_OBJECT_ID || id == CAMERA_OBJECT_ID || id == SIMPLE_OBJECT_ID;
    }

    // Parents a child falls off when gravity takes over
    public static boolean isDetachableParent(int id) {
        // Only enemies and bosses, so no id is both a fixed and a detachable parent.
        return id == ENEMY_ID || id == BOSS_ID;
    }

    // Wave members kept as they are when the wave runs again, instead of being rebuilt
    public static boolean isPersistent(int id) {
        // Checkpoints, camera, empty and simple objects, and small health bars; checkpoints and
        // health bars are the only ones here that are not also fixed parents.
        return id == CHECKPOINT_ID || id == CAMERA_OBJECT_ID || id == EMPTY_OBJECT_ID || id == SIMPLE_OBJECT_ID || id == SMALL_HEALTH_BAR_ID;
    }

    // Vehicles that carry enemies on top; the ships here carry only their bullet spawners
    public static boolean isCarrier(int id) {
        // Always false, whatever the id, so no object is treated as a carrier.
        return false;
    }

    public static boolean isCrushable(int id) {
        // Always false for every id.
        return false;
    }

    public static boolean isPole(int id) {
        // Only SIMPLE_OBJECT_ID counts as a pole, so every pole is also neutral, fixed and
        // persistent.
        return id == SIMPLE_OBJECT_ID;
    }

    public static boolean isStaticType(int id) {
        // Spawners and the sniper marker creator; the sniper marker itself (315) is not static.
        return id == BULLET_SPAWNER_ID || id == OBJECT_SPAWNER_ID || id == SNIPER_MARKER_CREATOR_ID;
    }

    public static boolean isFlyingType(int id) {
        // Same ids as isDetachableParent: enemies and bosses are both flying and detachable.
        return id == ENEMY_ID || id == BOSS_ID;
    }

    public static boolean isSwimmingType(int id) {
        // Always false.
        return false;
    }

    public static class PlayerDrone {
        /**
         * Drone animation ids; DIE hashes the same name as in SMALL_TANK, MOTHER_BOT and
         * HELICOPTER, so those ids are equal.
         */
        public static final int STAND = PlatformService.hashString("stand");
        public static final int ATTACK = PlatformService.hashString("attack");
        public static final int DIE = PlatformService.hashString("die");
    }

    public static class MACHINE_GUN {
        /**
         * Machine gun states; IDLE equals the other idle ids because it hashes the same name.
         */
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int SHOOT = PlatformService.hashString("shoot");
    }

    public static class SMALL_TANK {
        /**
         * Tank animation ids in three groups sharing action names: unprefixed, small_ and mid_;
         * only the unprefixed group has DIE.
         */
        public static final int STAND = PlatformService.hashString("stand");
        public static final int MOVE_FORWARD = PlatformService.hashString("moveForward");
        public static final int MOVE_BACKWARD = PlatformService.hashString("moveBackward");
        public static final int SHOOT = PlatformService.hashString("shoot");
        public static final int HURT = PlatformService.hashString("hurt");
        public static final int DIE = PlatformService.hashString("die");
        public static final int TURN = PlatformService.hashString("turn");
        public static final int TURN_LOOP = PlatformService.hashString("turnLoop");
        public static final int ENTER = PlatformService.hashString("enter");
        public static final int EXIT = PlatformService.hashString("exit");
        public static final int SMALL_STAND = PlatformService.hashString("small_stand");
        public static final int SMALL_MOVE_FORWARD = PlatformService.hashString("small_moveForward");
        public static final int SMALL_MOVE_BACKWARD = PlatformService.hashString("small_moveBackward");
        public static final int SMALL_SHOOT = PlatformService.hashString("small_shoot");
        public static final int SMALL_HURT = PlatformService.hashString("small_hurt");
        public static final int SMALL_TURN = PlatformService.hashString("small_turn");
        public static final int SMALL_TURN_LOOP = PlatformService.hashString("small_turnLoop");
        public static final int SMALL_ENTER = PlatformService.hashString("small_enter");
        public static final int SMALL_EXIT = PlatformService.hashString("small_exit");
        public static final int MID_STAND = PlatformService.hashString("mid_stand");
        public static final int MID_MOVE_FORWARD = PlatformService.hashString("mid_moveForward");
        public static final int MID_MOVE_BACKWARD = PlatformService.hashString("mid_moveBackward");
        public static final int MID_SHOOT = PlatformService.hashString("mid_shoot");
        public static final int MID_HURT = PlatformService.hashString("mid_hurt");
        public static final int MID_TURN = PlatformService.hashString("mid_turn");
        public static final int MID_TURN_LOOP = PlatformService.hashString("mid_turnLoop");
        public static final int MID_ENTER = PlatformService.hashString("mid_enter");
        public static final int MID_EXIT = PlatformService.hashString("mid_exit");
    }

    public static class MOTHER_BOT {
        /**
         * Same names as the unprefixed SMALL_TANK group, so each of these ids equals its
         * SMALL_TANK counterpart.
         */
        public static final int STAND = PlatformService.hashString("stand");
        public static final int MOVE_FORWARD = PlatformService.hashString("moveForward");
        public static final int MOVE_BACKWARD = PlatformService.hashString("moveBackward");
        public static final int SHOOT = PlatformService.hashString("shoot");
        public static final int HURT = PlatformService.hashString("hurt");
        public static final int DIE = PlatformService.hashString("die");
        public static final int TURN = PlatformService.hashString("turn");
        public static final int TURN_LOOP = PlatformService.hashString("turnLoop");
        public static final int ENTER = PlatformService.hashString("enter");
        public static final int EXIT = PlatformService.hashString("exit");
    }

    public static class SUBMARINE_2 {
        /**
         * Lower-case fields, unlike most groups; names are unprefixed here and sub3_-prefixed in
         * SUBMARINE_3, so the two sets hash different names.
         */
        public static final int idle = PlatformService.hashString("idle");
        public static final int shoot = PlatformService.hashString("shoot");
        public static final int hurt = PlatformService.hashString("hurt");
        public static final int die = PlatformService.hashString("die");
        public static final int turn = PlatformService.hashString("turn");
        public static final int turnLoop = PlatformService.hashString("turnLoop");
        public static final int enter = PlatformService.hashString("enter");
        public static final int exit = PlatformService.hashString("exit");
    }

    public static class SUBMARINE_3 {
        /**
         * Same actions as SUBMARINE_2, with the sub3_ prefix on every name.
         */
        public static final int idle = PlatformService.hashString("sub3_idle");
        public static final int shoot = PlatformService.hashString("sub3_shoot");
        public static final int hurt = PlatformService.hashString("sub3_hurt");
        public static final int die = PlatformService.hashString("sub3_die");
        public static final int turn = PlatformService.hashString("sub3_turn");
        public static final int turnLoop = PlatformService.hashString("sub3_turnLoop");
        public static final int enter = PlatformService.hashString("sub3_enter");
        public static final int exit = PlatformService.hashString("sub3_exit");
    }

    public static class HELICOPTER {
        /**
         * Helicopter ids; enterLoop, getOut and land appear only here.
         */
        public static final int FLY = PlatformService.hashString("fly");
        public static final int DIE = PlatformService.hashString("die");
        public static final int EXIT = PlatformService.hashString("exit");
        public static final int ENTER_LOOP = PlatformService.hashString("enterLoop");
        public static final int GET_OUT = PlatformService.hashString("getOut");
        public static final int HURT = PlatformService.hashString("hurt");
        public static final int LAND = PlatformService.hashString("land");
    }

    public static class HUMAN_JUMP {
        /**
         * Seven single-word ids come first, then the jump and roll phases, each in start, loop,
         * end order, then landBlend; the roll fields hash rollJump names, not their field names.
         */
        public static final int bazooka = PlatformService.hashString("bazooka");
        public static final int chaser = PlatformService.hashString("chaser");
        public static final int heavy = PlatformService.hashString("heavy");
        public static final int pistol = PlatformService.hashString("pistol");
        public static final int shield = PlatformService.hashString("shield");
        public static final int knife = PlatformService.hashString("knife");
        public static final int knifeShield = PlatformService.hashString("knifeShield");
        public static final int jumpStart = PlatformService.hashString("jumpStart");
        public static final int jumpLoop = PlatformService.hashString("jumpLoop");
        public static final int jumpEnd = PlatformService.hashString("jumpEnd");
        public static final int rollStart = PlatformService.hashString("rollJumpStart");
        public static final int rollLoop = PlatformService.hashString("rollJumpLoop");
        public static final int rollEnd = PlatformService.hashString("rollJumpEnd");
        public static final int landBlend = PlatformService.hashString("landBlend");
    }

    public static class LOOT_CRATE {
        /**
         * Three rarities, each with closed, opening and opened ids named rarity_state.
         */
        public static final int COMMON_CLOSED = PlatformService.hashString("common_closed");
        public static final int COMMON_OPENING = PlatformService.hashString("common_opening");
        public static final int COMMON_OPENED = PlatformService.hashString("common_opened");
        public static final int RARE_CLOSED = PlatformService.hashString("rare_closed");
        public static final int RARE_OPENING = PlatformService.hashString("rare_opening");
        public static final int RARE_OPENED = PlatformService.hashString("rare_opened");
        public static final int LEGENDARY_CLOSED = PlatformService.hashString("legendary_closed");
        public static final int LEGENDARY_OPENING = PlatformService.hashString("legendary_opening");
        public static final int LEGENDARY_OPENED = PlatformService.hashString("legendary_opened");
    }

    public static class LOOT_CARD {
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int FLIP = PlatformService.hashString("flip");
    }

    public static class pauseAnimConstants {
        /**
         * Field names and hashed names mostly match, but resumeEnd hashes "countdown"; the rest
         * cover entry, resume, buttons and on/off toggles for music, sound and vibration.
         */
        public static final int idle = PlatformService.hashString("idle");
        public static final int entry = PlatformService.hashString("entry");
        public static final int resumeEntry = PlatformService.hashString("resumeEntry");
        public static final int resumeEnd = PlatformService.hashString("countdown");
        public static final int offer = PlatformService.hashString("offer");
        public static final int animIn = PlatformService.hashString("animIn");
        public static final int animInFromPause = PlatformService.hashString("animInFromPause");
        public static final int animOut = PlatformService.hashString("animOut");
        public static final int resume = PlatformService.hashString("resume");
        public static final int restart = PlatformService.hashString("restart");
        public static final int exit = PlatformService.hashString("exit");
        public static final int buttonStyle1 = PlatformService.hashString("buttonStyle1");
        public static final int buttonStyle2 = PlatformService.hashString("buttonStyle2");
        public static final int customStyle = PlatformService.hashString("customStyle");
        public static final int musicOn = PlatformService.hashString("musicOn");
        public static final int musicOff = PlatformService.hashString("musicOff");
        public static final int soundOn = PlatformService.hashString("soundOn");
        public static final int soundOff = PlatformService.hashString("soundOff");
        public static final int vibrationOn = PlatformService.hashString("vibrationOn");
        public static final int vibrationOff = PlatformService.hashString("vibrationOff");
        public static final int toggleIdle = PlatformService.hashString("toggleIdle");
    }

    public static class gameOverAnimation {
        /**
         * Game-over ids; idle and resume equal the pause ids of the same names.
         */
        public static final int idle = PlatformService.hashString("idle");
        public static final int resume = PlatformService.hashString("resume");
        public static final int levelSelect = PlatformService.hashString("levelSelect");
    }

    public static class EXPLOSIVE_OBJECT {
        /**
         * EXPLODE_ANIM equals BombSite.EXPLODE, since both hash explode.
         */
        public static final int EXPLODE_ANIM = PlatformService.hashString("explode");
    }

    public static class BulletState {
        /**
         * A bullet state id, hashed like the animation ids.
         */
        public static final int SNIPER_MARKER = PlatformService.hashString("sniperMarker");
    }

    public static class TUTORIAL {
        /**
         * Tutorial id, hashed from its name like the animation ids.
         */
        public static final int id = PlatformService.hashString("tutorial");
    }

    // Palette indexes of an animated GUI button
    public static class GUI_PALLETTE_ANIM {
        /**
         * Plain indexes from 0, not hashes, so they can index a palette directly.
         */
        public static final int IDLE = 0;
        public static final int PRESSED = 1;
        public static final int RELEASED = 2;
        public static final int HOVER = 3;
    }

    public static class SOUND {
        /**
         * Sound ids are plain numbers, not hashes.
         */
        public static final int VICTORY = 901;
        public static final int LEVEL_CLEAR = 902;
    }

    // Camera text effect ids
    public static class CAM_SHAKE {
        /**
         * A small shake is 1; no other sizes are defined.
         */
        public static final int SMALL = 1;
    }

    public static class ObjectID {
        /**
         * Plain object ids from 420 to 429, with gaps at 423 and 426 to 428, all below ENEMY_ID
         * 432.
         */
        public static final int COLLECTIBLE = 420;
        public static final int MARKER_MISSILE = 421;
        public static final int ROTATING_SHIELD = 422;
        public static final int ROTATING_LASER_SHIELD = 424;
        public static final int tetherPowerUp = 425;
        public static final int targetedThunder = 429;
    }

    /**
     * The GUI map each menu view lays out, the actions run when it opens, and the cinematics it
     * plays.
     */
    public static class GUI_VIEW_INITIAL_SETTINGS {
        /**
         * Filled once in the static block below; views missing from it get no layout.
         */
        public static DictionaryKeyValue<Integer, String> layouts;

        static {
            layouts = new DictionaryKeyValue<>();
            // Five views have layouts, each mapped to one GUI .map path.
            layouts.put(505, "maps/GUI/LevelSelectScreen/LevelSelectScreen.map");
            layouts.put(508, "maps/GUI/ViewMenu/ViewMenu.map");
            layouts.put(514, "maps/GUI/ViewSurvival/ViewSurvival.map");
            layouts.put(524, "maps/GUI/ViewGunTry/ViewGunTry.map");
            layouts.put(526, "maps/GUI/ViewCrateSelect/ViewCrateSelect.map");
        }

        public static String[] get(int viewId) {
            String layout = layouts.get(viewId);
            // Returns a one-element array holding the layout path, or an empty array for an
            // unknown id, never null; e.g. 508 gives the ViewMenu map and 500 an empty array.
            return layout == null ? new String[0] : new String[]{layout};
        }

        public static String[] getScreenSettings(int viewId) {
            // Same result as get.
            return get(viewId);
        }

        public static String getActions(int viewId) {
            // Every view gets an empty action string, whatever its id.
            return "";
        }

        public static String getButtonActions(int viewId) {
            // Also empty for every view.
            return "";
        }

        public static String[] getCinematics(int viewId) {
            // No view has cinematics: always a fresh empty array.
            return new String[0];
        }
    }
}
