/*
 * Records the views the player entered as two parallel lists, view ids and their screen objects,
 * always added and removed at the same index. push, pop and getTopView use the shared static
 * instance. When the stack is empty they answer MENU_VIEW, so back from the bottom leads to the
 * menu.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.platform.ArrayList;

/**
 * The views the player went through, so back can return along the same way; the menu clears it.
 */
public class StackOfViewsEntered {
    /**
     * View opened when the stack is empty.
     */
    public static final int MENU_VIEW = 508;

    /**
     * The one instance the static methods use. contains and remove are instance methods, so
     * callers reach them through this field.
     */
    public static StackOfViewsEntered instance = new StackOfViewsEntered();

    public ArrayList<Integer> viewIds = new ArrayList<>();
    public ArrayList<Object> screens = new ArrayList<>();

    /**
     * Both lists grow together. Every other method relies on index i of viewIds belonging to index
     * i of screens.
     */
    public static void push(Object screen, int viewId) {
        instance.viewIds.add(viewId);
        instance.screens.add(screen);
    }

    public static int getTopView() {
        int size = instance.viewIds.size();
        return size == 0 ? MENU_VIEW : instance.viewIds.get(size - 1);
    }

    /**
     * Empty: returns MENU_VIEW and removes nothing. Otherwise it drops the top screen and returns
     * the top id. Example: with ids [3, 7], pop returns 7 and leaves [3].
     */
    public static int pop() {
        int size = instance.viewIds.size();
        if (size == 0) return MENU_VIEW;
        instance.screens.remove(size - 1);
        return instance.viewIds.remove(size - 1);
    }

    public static void clear() {
        instance.viewIds.clear();
        instance.screens.clear();
    }

    public boolean contains(int viewId) {
        for (int i = 0; i < viewIds.size(); i++) {
            if (viewIds.get(i) == viewId) return true;
        }
        return false;
    }

    /**
     * Removes every entry with the id, not just the top one. It walks from the end so that
     * removing index i does not shift entries it has yet to check.
     */
    public void remove(int viewId) {
        for (int i = viewIds.size() - 1; i >= 0; i--) {
            if (viewIds.get(i) == viewId) {
                viewIds.remove(i);
                screens.remove(i);
            }
        }
    }
}
