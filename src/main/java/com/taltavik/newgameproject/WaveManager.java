/*
 * Sequences the waves and spawn points that the map assigns to a manager object. The shared waves
 * and auxObjects dictionaries are set through setWaves and setAuxObjects. onCreatedAllObjects then
 * links wave members once per pair of dictionaries and fills managedWaves and spawnPoints. update
 * starts the manager, ticks the active waves and starts the next wave when nextWaveTimer fires.
 * Waves report back through advanceWave and notifyWaveFinished, and timesRun makes a wave that
 * runs again rebuild its members.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

/**
 * Runs a level's waves one after another. Its waves are the ones its "waves" property lists
 * (comma separated, in order), else every wave whose "waveManager" property names it, else, for
 * a lone manager, all waves in name order. Spawn points are chosen the same way. The manager
 * starts by itself unless "autoStart" is false, in which case a switch starts it ("start" = 1).
 * When a wave is cleared the next one starts after "delayBetweenWaves" seconds; a repeatable
 * manager starts over after the last.
 */
public class WaveManager extends GameObject {
    /**
     * Shared by every manager in the level: waves holds the waves by name, and auxObjects holds
     * the members still waiting to be spawned.
     */
    public static DictionaryKeyValue waves;
    public static DictionaryKeyValue auxObjects;
    /**
     * Makes Wave.linkEntitiesToWaves run once per pair of dictionaries even when there are several
     * managers; setting either dictionary clears it.
     */
    public static boolean waveMembersLinked;

    public ArrayList managedWaves = new ArrayList();
    public ArrayList activeWaves = new ArrayList();
    public ArrayList spawnPoints = new ArrayList();
    public EntityCreatorAlphaGuns2 entityFactory = new EntityCreatorAlphaGuns2();

    public boolean repeatable;
    public boolean boundsInside;
    public boolean autoStart;
    public boolean started;
    public boolean finished;
    public float difficultyPercent;
    public float hpMultiplier;
    public float delayBetweenWaves;
    /**
     * The pause the last wave asked for through advanceWave; notifyWaveFinished waits for the
     * larger of this and delayBetweenWaves.
     */
    public float nextWaveDelay;
    /**
     * Stays -1 until the first wave starts.
     */
    public int currentWaveIndex = -1;
    public int wavesFinished;
    /**
     * Run counts per index, kept parallel to managedWaves and rebuilt by collectWaves.
     */
    public int[] timesRun;
    public Timer nextWaveTimer;
    public boolean isDeallocating;

    public WaveManager(EntityMapInfo entityMapInfo) {
        super(Constants.WAVE_MANAGER_ID, entityMapInfo);
        DictionaryKeyValue<String, String> properties = entityMapInfo.properties;
        repeatable = Boolean.parseBoolean(properties.getOrDefault("repeatable", "false"));
        // With the default of true, areObjectBoundsInsideRect reports true whatever the rect.
        boundsInside = Boolean.parseBoolean(properties.getOrDefault("boundsInside", "true"));
        autoStart = Boolean.parseBoolean(properties.getOrDefault("autoStart", "true"));
        difficultyPercent = Float.parseFloat(properties.getOrDefault("difficultyPercent", "0"));
        hpMultiplier = Float.parseFloat(properties.getOrDefault("hpMultiplier", "0"));
        delayBetweenWaves = Float.parseFloat(properties.getOrDefault("delayBetweenWaves", "1"));
        // notifyWaveFinished sets the duration again before each start, so this initial value is
        // replaced.
        nextWaveTimer = new Timer(delayBetweenWaves);
        isGlobalEntity = true;
    }

    public static void _initStatic() {
        waves = null;
        auxObjects = null;
        waveMembersLinked = false;
        WaveManagerSpawnPoint.resetStatic();
    }

    public static void _deallocateStatic() {
        waves = null;
        auxObjects = null;
        waveMembersLinked = false;
        WaveManagerSpawnPoint.resetStatic();
    }

    public static void setWaves(DictionaryKeyValue wavesByName) {
        waves = wavesByName;
        waveMembersLinked = false;
    }

    /**
     * The objects waiting to be spawned by waves.
     */
    public static void setAuxObjects(DictionaryKeyValue objects) {
        auxObjects = objects;
        waveMembersLinked = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // The first manager to get here links the members; later managers find the flag already
        // set.
        if (!waveMembersLinked && auxObjects != null && waves != null) {
            waveMembersLinked = true;
            Wave.linkEntitiesToWaves(auxObjects);
        }
        collectWaves();
        collectSpawnPoints();
    }

    public final void collectWaves() {
        managedWaves.clear();
        if (waves == null) return;
        String listed = entityMapInfo.properties.get("waves");
        if (listed != null) {
            String[] names = Utility.splitString(listed, ",");
            for (int i = 0; i < names.length; i++) {
                // Names are trimmed and unknown names are skipped, so "w1, w2,missing" gives two
                // waves in the listed order.
                Wave wave = (Wave) waves.get(names[i].trim());
                if (wave != null) managedWaves.add(wave);
            }
        } else {
            Object[] keys = waves.keys();
            // String keys sort as text, so "wave10" comes before "wave2".
            java.util.Arrays.sort(keys);
            for (int i = 0; i < keys.length; i++) {
                Wave wave = (Wave) waves.get(keys[i]);
                String owner = wave.entityMapInfo.properties.get("waveManager");
                // A wave without "waveManager" joins only when there is exactly one manager; a
                // wave that names a manager joins only that one.
                if (owner == null ? countManagers() == 1 : owner.equals(name)) {
                    managedWaves.add(wave);
                }
            }
        }
        // The array is rebuilt, so every wave collected again counts as never run.
        timesRun = new int[managedWaves.size()];
        for (int i = 0; i < managedWaves.size(); i++) {
            ((Wave) managedWaves.get(i)).waveManager = this;
        }
    }

    public final void collectSpawnPoints() {
        spawnPoints.clear();
        String listed = entityMapInfo.properties.get("spawnPoints");
        for (int i = 0; i < WaveManagerSpawnPoint.points.size(); i++) {
            WaveManagerSpawnPoint point = (WaveManagerSpawnPoint) WaveManagerSpawnPoint.points.get(i);
            String owner = point.entityMapInfo.properties.get("waveManager");
            // Wrapping the list and the name in commas matches whole names only: list "a,b"
            // contains ",a," but not ",ab,". These names are not trimmed.
            boolean mine = listed != null ? ("," + listed + ",").contains("," + point.name + ",") : (owner == null ? countManagers() == 1 : owner.equals(name));
            if (mine) spawnPoints.add(point);
        }
    }

    public static int countManagers() {
        int count = 0;
        // With no object table yet, the manager counts as the only one.
        if (Wave.gameObjects == null) return 1;
        Iterator it = Wave.gameObjects.keyIterator();
        while (it.hasNext()) {
            if (Wave.gameObjects.get(it.next()) instanceof WaveManager) count++;
        }
        // Never below 1, so when no manager is found the caller is treated as the only one.
        return Math.max(count, 1);
    }

    public void start() {
        // Ignored while running or when there are no waves; start clears finished, so a finished
        // manager can be started again by a switch.
        if (started || managedWaves.size() == 0) return;
        started = true;
        finished = false;
        startWave(0);
    }

    public void stop() {
        started = false;
        // currentWaveIndex and timesRun are kept, so a later start begins at wave 0 again and
        // rebuilds waves that already ran.
        nextWaveTimer.stop();
        for (int i = 0; i < activeWaves.size(); i++) {
            ((Wave) activeWaves.get(i)).deactivate();
        }
        activeWaves.clear();
    }

    /**
     * A wave that ran before gets fresh copies of its members first.
     */
    public final void startWave(int index) {
        currentWaveIndex = index;
        Wave wave = (Wave) managedWaves.get(index);
        // The first run uses the members as placed on the map; every later run rebuilds them.
        if (timesRun[index] > 0) {
            wave.initializeEntities();
        }
        timesRun[index]++;
        // Clears the remove flag a finished wave kept, so this manager updates it again.
        wave.setRemove(false);
        // The contains check keeps a wave that is restarted while still active from being listed
        // twice.
        if (!activeWaves.contains(wave)) activeWaves.add(wave);
        Debug.logInfo("Wave started: " + wave.name);
        wave.start();
    }

    /**
     * A wave began spawning; delay is the pause it asks for before the next wave.
     */
    public void advanceWave(float delay) {
        nextWaveDelay = delay;
    }

    /**
     * A wave was cleared: the next one is queued, or, after the last, the manager is done
     * (or starts over when repeatable).
     */
    public void notifyWaveFinished() {
        wavesFinished++;
        // Walking backwards keeps removal by index from skipping entries.
        for (int i = activeWaves.size() - 1; i >= 0; i--) {
            Wave wave = (Wave) activeWaves.get(i);
            if (!wave.active || wave.shouldRemove()) activeWaves.remove(i);
        }
        // After the last wave of a non-repeatable manager no timer starts, and finished is set
        // only once no wave is still active.
        if (currentWaveIndex + 1 >= managedWaves.size() && !repeatable) {
            if (activeWaves.size() == 0) {
                finished = true;
                started = false;
            }
            return;
        }
        // The delay is the larger of the two: delayBetweenWaves 1 and a wave asking for 3 gives 3
        // seconds.
        nextWaveTimer.setDuration(Math.max(delayBetweenWaves, nextWaveDelay));
        nextWaveTimer.startIfSet();
    }

    @Override
    public void update() {
        // With autoStart false the manager waits for a switch; the finished flag keeps an
        // auto-start manager from starting itself again.
        if (autoStart && !started && !finished) {
            start();
        }
        // A wave may finish, and leave the list, while it updates.
        Object[] running = activeWaves.toArray();
        for (int i = 0; i < running.length; i++) {
            Wave wave = (Wave) running[i];
            wave.deltaTime = deltaTime;
            wave.update();
            // Waves flagged for removal are deactivated and dropped here.
            if (wave.shouldRemove()) {
                wave.deactivate();
                activeWaves.remove(wave);
            }
        }
        if (nextWaveTimer.advance(deltaTime)) {
            // Stopping the timer keeps it from firing again on the next frame.
            nextWaveTimer.stop();
            int next = currentWaveIndex + 1;
            // Past the last index the next wave wraps to 0, which is how a repeatable manager
            // starts over.
            if (next >= managedWaves.size()) {
                next = 0;
            }
            startWave(next);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 source, String attribute, float value) {
        if (attribute.equalsIgnoreCase("start")) {
            // Any value above 0 starts the manager; 0 or less stops it and deactivates its active
            // waves.
            if (value > 0) {
                start();
            } else {
                stop();
            }
        } else if (attribute.equalsIgnoreCase("repeatable")) {
            repeatable = value > 0;
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Updated every frame, wherever the camera is.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return boundsInside || super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
    }

    @Override
    public void _deallocateClass() {
        // Waves deallocate their manager in turn; the guard stops the loop.
        if (isDeallocating) return;
        isDeallocating = true;
        if (managedWaves != null) {
            managedWaves.clear();
        }
        if (activeWaves != null) {
            activeWaves.clear();
        }
        if (spawnPoints != null) {
            spawnPoints.clear();
        }
        entityFactory = null;
        nextWaveTimer = null;
        super._deallocateClass();
        // The flag is cleared after super returns, so the same object can be deallocated again if
        // it is reused.
        isDeallocating = false;
    }
}
