package com.taltavik.gamemanager.sound;

public class MusicNode {
}
