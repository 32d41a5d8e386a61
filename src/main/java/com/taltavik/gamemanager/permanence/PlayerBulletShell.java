package com.taltavik.gamemanager.permanence;

public class PlayerBulletShell {
}
