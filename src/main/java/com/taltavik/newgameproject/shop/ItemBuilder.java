/*
 * Keeps timed builds of bought items in an in-memory list. The list is mirrored to the Storage key
 * "buildQueue" as "name:index:attribute:finishTime:status" entries, each followed by '|'.
 * startBuild adds a task, saves it and schedules a notification. completeFinishedBuilds hands
 * tasks whose finishTime has passed to InformationCenter.applyPurchase. loadQueue rebuilds the
 * list at start-up and delivers builds that finished while the game was closed. reset or loadQueue
 * must run before any query, because buildQueue starts null.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;

public class ItemBuilder {
    public static ArrayList buildQueue;


    public static void reset() {
        buildQueue = new ArrayList();
    }

    /**
     * Matches on name and index. Since startBuild refuses a pair that is already queued, each pair
     * has at most one task.
     */
    public static boolean isQueued(String itemName, int amount) {
        for (int i = 0; i < buildQueue.size(); i++) {
            BuildQueueTask task = (BuildQueueTask) buildQueue.get(i);
            if (task.itemName.equals(itemName) && task.index == amount) {
                return true;
            }
        }
        return false;
    }

    public static void completeFinishedBuilds() {
        for (int i = 0; i < buildQueue.size(); i++) {
            // The comparison is strict, so a task finishes only once the clock is past its
            // finishTime.
            if (((BuildQueueTask) buildQueue.get(i)).finishTime < PlatformService.getCurrentTime()) {
                BuildQueueTask task = ((BuildQueueTask) buildQueue.get(i));
                buildQueue.remove(i);
                // The stored copy is dropped before the purchase is applied. attribute goes to
                // applyPurchase as currencyType, and status as currency.
                removeFromStorage(task);
                InformationCenter.applyPurchase(task.itemName, task.index, task.attribute, task.status);

            }
        }
    }


    public static void loadQueue() {
        buildQueue = new ArrayList();
        String loadedString = Storage.load("buildQueue", "");
        // An empty string means nothing was saved.
        if (loadedString.length() < 1) {
            return;
        }
        String[] itemStrings = Utility.splitString(loadedString, "\\|");
        for (int i = 0; i < itemStrings.length; i++) {
            BuildQueueTask task = new BuildQueueTask(itemStrings[i]);
            buildQueue.add(task);
            // Restores the "name|amount" entries, so applyPurchase finds them again after a
            // restart.
            InformationCenter.addToQueue(task.itemName, task.index);
        }

        // Builds that finished while the game was closed are delivered right away.
        completeFinishedBuilds();

    }

    /**
     * Cancels the notification, which is keyed by the hashed name. It then sets status to 2 and
     * finishTime to now, so a later completeFinishedBuilds delivers the task.
     */
    public static void markBuilt(String itemName, int amount) {
        for (int i = 0; i < buildQueue.size(); i++) {
            if (((BuildQueueTask) buildQueue.get(i)).itemName.equals(itemName) && ((BuildQueueTask) buildQueue.get(i)).index == amount) {
                NotificationManager.cancelNotification(PlatformService.hashString(itemName));
                ((BuildQueueTask) buildQueue.get(i)).status = 2;
                ((BuildQueueTask) buildQueue.get(i)).finishTime = PlatformService.getCurrentTime();
            }
        }
    }


    /**
     * Rewrites the stored string without the entry whose name and index match. If several entries
     * match, only the last one is left out. 99999999 marks that nothing matched.
     */
    public static void removeFromStorage(BuildQueueTask buildQueueTask) {
        String newQueue = "";
        String loadedString = Storage.load("buildQueue", "");
        if (loadedString.length() < 1) {
            return;
        }

        String[] itemStrings = Utility.splitString(loadedString, "\\|");
        int counter = 0;
        int itemStringSkipped = 99999999;
        for (int i = 0; i < itemStrings.length; i++) {
            String[] parts = Utility.splitString(itemStrings[i], ":");
            String itemName = parts[0];
            int amount = Integer.parseInt(parts[1]);
            if (itemName.equals(buildQueueTask.itemName) && amount == buildQueueTask.index) {
                itemStringSkipped = i;
            }
        }

        while (counter < itemStrings.length) {
            if (counter != itemStringSkipped) {
                newQueue += itemStrings[counter] + "|";
            }
            counter++;
        }
        Storage.save("buildQueue", newQueue);

    }

    public static void saveTask(BuildQueueTask task) {
        String queue = Storage.load("buildQueue", "");
        // Appends the task's toString output plus '|', in the same format that loadQueue splits.
        queue += task + "|";
        Storage.save("buildQueue", queue);
    }

    public static void startBuild(String itemName, int amount, int attribute, long timeToFinish, int status) {
        // A pair that is already queued is ignored. That keeps a second notification and a
        // duplicate stored entry from being created.
        if (isQueued(itemName, amount)) return;

        // Only timed builds get a notification. Its id is hashString of the item name, so
        // markBuilt can cancel it. The time is cast to an int.
        if (timeToFinish != 0) {
            String notificationMsg = "Your " + InformationCenter.getDisplayName(itemName) + " is ready to rock, come and join the battle.";
            Debug.logInfo("BUILD SCHEDULED:::: " + timeToFinish);
            NotificationManager.scheduleNotification(PlatformService.hashString(itemName), (int) timeToFinish, "Alpha Guns 2", notificationMsg, true);
        }

        Debug.logInfo("Started Building " + itemName + " attribute " + attribute + " with build time " + timeToFinish);
        // finishTime is in the same units as PlatformService.getCurrentTime, plus timeToFinish.
        BuildQueueTask task = new BuildQueueTask(itemName, amount, attribute, PlatformService.getCurrentTime() + timeToFinish, status);
        buildQueue.add(task);
        saveTask(task);
    }

    public static class BuildQueueTask {
        public String itemName;
        public int index;
        public int attribute;
        public long finishTime;
        public int status;

        public BuildQueueTask(String itemName, int index, int attribute, long finishTime, int status) {
            this.itemName = itemName;
            this.index = index;
            this.finishTime = finishTime;
            this.attribute = attribute;
            this.status = status;
        }

        @Override
        public String toString() {
            return itemName + ":" + index + ":" + attribute + ":" + finishTime + ":" + status;
        }

        public BuildQueueTask(String loadString) {
            String[] parts = Utility.splitString(loadString, ":");
            itemName = parts[0];
            index = Integer.parseInt(parts[1]);
            attribute = Integer.parseInt(parts[2]);
            finishTime = Long.parseLong(parts[3]);
            // Entries with only four fields leave status at 0.
            if (parts.length > 4) {
                status = Integer.parseInt(parts[4]);
            }
        }
    }

    public static BuildQueueTask getTask(String itemName, int amount) {
        for (int i = 0; i < buildQueue.size(); i++) {
            BuildQueueTask task = (BuildQueueTask) buildQueue.get(i);
            if (task.itemName.equals(itemName) && task.index == amount) return task;
        }
        return null;
    }

    public static boolean isBuilding(String itemName, int amount) {
        return isQueued(itemName, amount);
    }

    /**
     * An upgrade slot (not the buy or unlock step) being built.
     */
    public static boolean isUpgrading(String itemName, int amount) {
        return amount != 100 && amount != 101 && isQueued(itemName, amount);
    }

    public static long getRemainingBuildTime(String itemName, int amount) {
        BuildQueueTask task = getTask(itemName, amount);
        // Never negative. A pair that is not queued gives 0.
        return task == null ? 0 : Math.max(0, task.finishTime - PlatformService.getCurrentTime());
    }
}
