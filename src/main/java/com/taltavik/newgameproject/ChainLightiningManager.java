/*
 * Drives a chain of lightning bolts. startChain sends the first bolt from the player to a hit
 * enemy. Each chainTimer tick then sends a bolt from the last target to the nearest on-screen
 * enemy not yet hit, until maxBounces bolts have been made. Bolts come from lightningBoltPool, are
 * updated and painted here, and go back to the pool once they report shouldRemove. When the last
 * active bolt is removed, removeBolt resets the chain so a new one can start.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

public class ChainLightiningManager
{
    public String effectName;
    public VFXData vfxData;
    public Timer chainTimer;
    /**
     * With a bounce count of 5, startChain makes bolt 1 and up to four timer ticks add the rest.
     */
    public int maxBounces = 5;
    public int boltCount = 0;
    public ArrayList activeBolts = new ArrayList();
    /**
     * Enemies already struck; the list is passed to the nearest-enemy search so the chain moves on
     * to new targets.
     */
    public ArrayList hitTargets = new ArrayList();
    public GameObject lastTarget;
    public float damage;
    public ChainLightiningManager(String effectName,String effectFilePath,float damage,float duration,int bounceCount)
    {
        this.effectName = effectName;
        vfxData = VFXData.load(effectFilePath);
        chainTimer = new Timer(duration);
        this.maxBounces = bounceCount;
        this.damage = damage;
    }

    public void addBolt(LightningBolt bolt)
    {
        activeBolts.add(bolt);
    }

    public void clearBolts()
    {
        // Loops until the list is empty because removeBolt takes each bolt out; the last removal
        // also resets the chain.
        while(activeBolts.size()>0)
        {

            ((LightningBolt)activeBolts.get(0)).onDestroy();
            lightningBoltPool.reclaimObject( ((LightningBolt) activeBolts.get(0)));
            removeBolt((LightningBolt) activeBolts.get(0));

        }
    }

    public void update()
    {
        // lastTarget is null until startChain succeeds and again after a reset, so ticks do
        // nothing between chains.
        if(chainTimer.tick() && boltCount<maxBounces && lastTarget!=null)
        {
            GameObject target = PolygonMap.getInstance().findNearestEnemyOnScreen(lastTarget,hitTargets);

            if(target!=null)
            {
                LightningBolt bolt = lightningBoltPool.createLightningBolt(lastTarget,target,effectName,vfxData,damage,boltCount);
                // A null bolt changes nothing, and the next tick tries again.
                if(bolt!=null)
                {
                    boltCount++;
                    hitTargets.add(target);
                    lastTarget = target;
                    addBolt(bolt);
                    // The timer stops when five bolts are active at once.
                    if(activeBolts.size()==5)
                    chainTimer.stop();
                }
            }
        }

        for(int i=0;i<activeBolts.size();i++)
        {
            ((LightningBolt)activeBolts.get(i)).update();
            if(((LightningBolt)activeBolts.get(i)).shouldRemove())
            {
                ((LightningBolt) activeBolts.get(i)).onDestroy();
                lightningBoltPool.reclaimObject(((LightningBolt) activeBolts.get(i)));
                removeBolt((LightningBolt) activeBolts.get(i));
                // Steps back because the removal shifts later bolts down one index.
                i--;
            }
        }




    }

    public void paint(PolygonSpriteBatch g,Point cameraPosition)
    {
        for(int i=0;i<activeBolts.size();i++)
        {
            ((LightningBolt)activeBolts.get(i)).paint(g,cameraPosition);
        }
    }

    public void removeBolt(LightningBolt bolt)
    {
        activeBolts.remove(bolt);
        if(activeBolts.size()==0)
        {
            chainTimer.stop();
            lastTarget = null;
            hitTargets.clear();
            boltCount=0;
        }
    }

    public void startChain(GameObject hitTarget)
    {
        // Only one chain runs at a time; a hit while bolts are active is ignored.
        if(activeBolts.size()>0)
            return;

        LightningBolt bolt = lightningBoltPool.createLightningBolt(ViewGameplay.playerQuery.getPlayer(),hitTarget,effectName,vfxData,damage,boltCount);

        if(bolt!=null)
        {
            addBolt(bolt);
            // The timer is started only after a bolt was made, so a failed first bolt leaves the
            // chain idle.
            chainTimer.startIfSet();
            lastTarget = hitTarget;
            hitTargets.add(hitTarget);
            boltCount++;
        }


    }

}
