/*
 * A HUD image that shows itself and its children only while the weapon slot named by its "data"
 * attribute reports "low" ammo. On each update it first hides everything when there is no current
 * level and the game mode is missing or has id 1001. Otherwise it checks only the slot that
 * matches indicatorType ("lowPrimary1", "lowPrimary2", "lowPistol" or "lowMelee") and shows or
 * hides the whole group. Any other indicatorType always falls through to hiding.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIDecoImages;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class LowGadgetIndicator extends GUIDecoImages {
    public String indicatorType;
    public boolean isDisposing = false;

    public LowGadgetIndicator(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        // update calls equals on this value, so the "data" attribute must be present.
        indicatorType = entityMapInfo.attributes.get("data");
    }

    @Override
    public void deallocate(){
        // A nested call made during super.deallocate returns at once; the flag is reset
        // afterwards.
        if(isDisposing)
            return;

        isDisposing = true;
        super.deallocate();
        isDisposing = false;
    }

    @Override
    public void paint(PolygonSpriteBatch graphics, Point cameraPos){
        super.paint(graphics, cameraPos);
    }

    @Override
    public void update(){
        super.update();

        Level lvl = LevelInfo.getCurrentLevel();
        // With no level loaded, the indicator is hidden only when the mode is absent or has id
        // 1001; any other mode falls through to the ammo checks.
        if((lvl == null) && (LevelInfo.currentGameMode==null || LevelInfo.currentGameMode.id== 1001)){
            if(children!=null){
                for (int i = 0; i< children.size(); i++){
                    children.get(i).hidden = true;
                }
            }
            hidden = true;
            return;
        }

        // Each branch checks that the slot is not null before reading its name. Showing requires
        // the status string to equal exactly "low"; any other status reaches the final else and
        // hides the group.
        if(indicatorType.equals("lowPrimary1") && GunSlotAndEquip.getPrimaryAt(0) != null && GunSlotAndEquip.getAmmoStatus(GunSlotAndEquip.getPrimaryAt(0).name).equals("low")){
            if(children!=null){
                for (int i = 0; i< children.size(); i++){
                    children.get(i).hidden = false;
                }
            }
            hidden = false;
        }else if(indicatorType.equals("lowPrimary2") && GunSlotAndEquip.getPrimaryAt(1) != null && GunSlotAndEquip.getAmmoStatus(GunSlotAndEquip.getPrimaryAt(1).name).equals("low")){
            if(children!=null){
                for (int i = 0; i< children.size(); i++){
                    children.get(i).hidden = false;
                }
            }
            hidden = false;

        }else if(indicatorType.equals("lowPistol") && GunSlotAndEquip.getPistolAt(0) != null && GunSlotAndEquip.getAmmoStatus(GunSlotAndEquip.getPistolAt(0).name).equals("low")){
            hidden = false;
            if(children!=null){
                for (int i = 0; i< children.size(); i++){
                    children.get(i).hidden = false;
                }
            }
        }else if(indicatorType.equals("lowMelee") && GunSlotAndEquip.getMeleeGunName() != null && GunSlotAndEquip.getAmmoStatus(GunSlotAndEquip.getMeleeGunName()).equals("low")){
            hidden = false;
            if(children!=null){
                for (int i = 0; i< children.size(); i++){
                    children.get(i).hidden = false;
                }
            }
        }else{
            // Hiding the children as well as this image keeps them from showing on their own.
            if(children!=null){
                for (int i = 0; i< children.size(); i++){
                    children.get(i).hidden = true;
                }
            }
            hidden = true;
        }

    }
}
