package com.taltavik.gamemanager.spawnpoints;

public class Respawner {
}
