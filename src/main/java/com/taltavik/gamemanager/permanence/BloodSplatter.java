package com.taltavik.gamemanager.permanence;

public class BloodSplatter {
}
