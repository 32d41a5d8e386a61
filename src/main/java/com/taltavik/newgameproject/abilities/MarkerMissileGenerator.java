/*
 * Keeps a pool of 20 MarkerMissle objects and hands them out at a given position with owner, speed
 * and homing settings, adding each one to the map. initPool must run before spawn or
 * releaseMissile, and deallocate discards the pool.
 */
package com.taltavik.newgameproject.abilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;

/**
 * Generate and pools a Marker Missile
 */
public class MarkerMissileGenerator
{

    public static ObjectPool missilePool;

    public static MarkerMissle spawn(float targetX, float targetY, float speed, float homingFactor, GameObject owner)
    {

        MarkerMissle marker = (MarkerMissle) missilePool.getObject(MarkerMissle.class);

        // A null result means the pool is empty, so a message is shown and null is returned to the
        // caller.
        if(marker == null)
        {
            Bullet.showBulletPoolEmptyMsg("MarkerMissle");
        }
        else{

            marker.initialize();
            marker.position.x = targetX;
            marker.position.y = targetY;

            marker.initialize(owner, speed, homingFactor);

            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), marker, null, null);
        }

        return marker;
    }



    public static void initPool()
    {
        //load animations
        BitmapCacher.loadMarkerMissileSkeleton();
        //create pool
        try{
            missilePool = new ObjectPool();
            missilePool.createObjects(MarkerMissle.class, 20);
        }catch (Exception e){e.printStackTrace();}

    }



    /**
     * Puts the missile back so that later spawn calls can reuse it.
     */
    public static void releaseMissile(MarkerMissle missile)
    {
        missilePool.returnObject(missile);
    }

    public static void deallocate() {
        if (missilePool != null)
            missilePool.deallocate();
        missilePool = null;
    }

}
