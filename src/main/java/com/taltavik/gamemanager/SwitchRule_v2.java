/*
 * Plain bean for one switch rule, exposing each field through a getter and a setter that perform
 * no checks.
 */
package com.taltavik.gamemanager;

/**
 * One rule of a Switch_v2: which actor, which attribute, and the value range (or strings) set
 * when the switch activates and deactivates.
 */
public class SwitchRule_v2 {
    /**
     * actorName and entity are set independently; nothing in this class resolves one from the
     * other.
     */
    public String actorName;
    public Entity entity;
    public String attribute;
    /**
     * Nothing here enforces that minValue is no greater than maxValue.
     */
    public float minValue;
    public float maxValue;
    /**
     * The string pair is stored alongside the numeric pair; both can be set at the same time.
     */
    public String minString;
    public String maxString;

    public String getActorName() {
        return actorName;
    }

    public void setActorName(String actorName) {
        this.actorName = actorName;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public String getMinString() {
        return minString;
    }

    public void setMinString(String minString) {
        this.minString = minString;
    }

    public String getMaxString() {
        return maxString;
    }

    public void setMaxString(String maxString) {
        this.maxString = maxString;
    }
}
