/*
 * Tells whether a shop item is a skill by fetching its Information and testing category 5; a null
 * id, or a lookup before InformationCenter.informationMap exists, answers false.
 */
package com.taltavik.newgameproject.shop;

/**
 * Shop items that are player skills (shop category 5, "Utilities") rather than things.
 */
public class SkillsTracker {

    public static boolean isSkill(String itemId) {
        Information info = itemId == null || InformationCenter.informationMap == null ? null : InformationCenter.getInformation(itemId);
        return info != null && info.category == 5;
    }
}
