package com.taltavik.gamemanager.permanence;

public class PermanenceParticle {
}
