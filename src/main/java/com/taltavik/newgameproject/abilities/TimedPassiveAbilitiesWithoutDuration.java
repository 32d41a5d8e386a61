/*
 * Keeps the ability equipped from construction onward. The cooldown runs only after an outside
 * deactivate call, and when its tick reports true the ability is equipped again.
 */
package com.taltavik.newgameproject.abilities;

import com.taltavik.debug.DebugScreenDisplay;

public class TimedPassiveAbilitiesWithoutDuration extends TimedPassiveAbilities
{
    public TimedPassiveAbilitiesWithoutDuration(AbilityInfo info, float activeTime, float cooldownTime)
    {
        super(info, activeTime, cooldownTime);
        // Equips right away, unlike the base constructor, which only starts the active timer.
        activate();
    }

    public void activate()
    {
        super.activate();
        if(abilityName != null) AbilityManager.equipAbilityOnce(abilityName,false);
    }

    /**
     * Leaves the active timer alone because this class never ticks it.
     */
    public void deactivate()
    {
        cooldownTimer.startIfSet();
        if (abilityName != null) AbilityManager.removeAbilityEntry(abilityName,false);
    }

    public void updateTimers()
    {
        // Only the cooldown is ticked, so no active duration ever ends the active state.
        if (cooldownTimer.tick()) activate();

        if(cooldownTimer.isRunning()) DebugScreenDisplay.showValue(abilityName + "Cool Down:", cooldownTimer.getRemainingSeconds() + "/" + (int)cooldownTimer.getDurationSeconds());
        else DebugScreenDisplay.showValue(abilityName, "Active");
    }
}
