/*
 * Base for enemy states that release their enemy with themselves. deallocate ignores nested calls,
 * frees the enemy, clears the reference and runs the parent cleanup.
 */
package com.taltavik.newgameproject.enemies;

public abstract class EnemyState extends State {

    public Enemy enemy;
    public boolean deallocating;

    @Override
    public void deallocate() {

        if (deallocating) {
            return;
        }
        deallocating = true;


        if (enemy != null) {
            enemy._deallocateClass();
        }
        enemy = null;

        super.deallocate();
        deallocating = false;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
