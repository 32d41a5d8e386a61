/*
 * Cycles a passive ability between an active phase and a cooldown phase using two timers. The
 * ability is equipped through AbilityManager when it becomes active and its entry is removed when
 * it starts cooling down. The constructor starts the active timer without equipping. updateTimers
 * must be called each frame, and it switches phase when the running timer's tick reports true.
 */
package com.taltavik.newgameproject.abilities;

import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Timer;

public class TimedPassiveAbilities {
    public Timer activeTimer;
    public Timer cooldownTimer;
    public String abilityName;

    public TimedPassiveAbilities(AbilityInfo info, float activeTime, float cooldownTime) {
        if (info != null) this.abilityName = info.key;
        this.activeTimer = new Timer(activeTime);
        this.cooldownTimer = new Timer(cooldownTime);
        activeTimer.startIfSet();
    }

    /**
     * Stops the cooldown first, so only the active timer runs while the ability is equipped.
     */
    public void activate() {
        cooldownTimer.stop();
        activeTimer.startIfSet();
        if (abilityName != null) AbilityManager.equipAbilityOnce(abilityName, false);
    }

    public void deactivate() {
        activeTimer.stop();
        cooldownTimer.startIfSet();
        if (abilityName != null) AbilityManager.removeAbilityEntry(abilityName, false);
    }

    /**
     * Re-equips only when AbilityManager still reports this name as timed, independently of either
     * timer.
     */
    public void syncAbilityState() {
        if (AbilityManager.isAbilityTimed(abilityName))
            AbilityManager.equipAbilityOnce(abilityName, false);
    }

    public void updateTimers() {
        // Active expiry is handled before cooldown expiry, so a single call can react to both
        // timers.
        if (activeTimer.tick()) deactivate();
        if (cooldownTimer.tick()) activate();

        if (activeTimer.isRunning())
            DebugScreenDisplay.showValue(abilityName + " Active for :", activeTimer.getRemainingSeconds() + "/" + (int) activeTimer.getDurationSeconds());
        else
            DebugScreenDisplay.showValue(abilityName + " Cooldown for :", cooldownTimer.getRemainingSeconds() + "/" + (int) cooldownTimer.getDurationSeconds());

    }
}
