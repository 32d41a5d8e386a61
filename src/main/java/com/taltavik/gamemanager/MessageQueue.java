/*
 * Manages a list of floating texts. addMessage copies the position and velocity and converts the
 * duration to frames. update moves each message one step and drops the expired ones. paint draws
 * them centred with the GameFont or, when there is no font, with Bitmap text.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * Short floating texts (rewards, hints): each drifts by its velocity every frame and fades out
 * over the last third of its lifetime.
 */
public class MessageQueue {
    public GameFont font;
    public ArrayList messages = new ArrayList();

    public static class Message {
        public String text;
        public Point position;
        public Point velocity;
        public float lifeFrames;
        public float ageFrames;
    }

    public MessageQueue() {
    }

    public MessageQueue(GameFont font) {
        this.font = font;
    }

    /**
     * durationMs is converted to frames at 60 per second.
     */
    public void addMessage(String text, int durationMs, Point position, Point velocity) {
        Message m = new Message();
        m.text = text;
        m.position = new Point(position);
        m.velocity = velocity == null ? new Point() : new Point(velocity);
        // At 60 frames per second, 1500 ms gives 90 frames. The minimum of one frame means a zero
        // or negative duration never gives a zero lifetime, which also keeps the fade divisor in
        // paint above zero.
        m.lifeFrames = Math.max(1, durationMs * 60 / 1000f);
        messages.add(m);
    }

    public void update() {
        // Walks backwards so that removing an entry does not skip the next one.
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = (Message) messages.get(i);
            m.position.x += m.velocity.x;
            m.position.y += m.velocity.y;
            m.ageFrames++;
            if (m.ageFrames >= m.lifeFrames) messages.remove(i);
        }
    }

    public void paint(PolygonSpriteBatch g) {
        for (int i = 0; i < messages.size(); i++) {
            Message m = (Message) messages.get(i);
            float fadeStart = m.lifeFrames * 2 / 3;
            // With 90 frames the fade starts at frame 60; at age 75, alpha is 255 * 15 / 30 = 127.
            int alpha = m.ageFrames < fadeStart ? 255 : (int) (255 * (m.lifeFrames - m.ageFrames) / (m.lifeFrames - fadeStart));
            if (font != null)
                font.drawTinted(m.text, g, m.position.x - font.measureWidth(m.text) / 2f, m.position.y, alpha, 255, 255, 255, 1);
            else
                Bitmap.drawTextColored(g, m.text, m.position.x, m.position.y, 255, 255, 255, alpha);
        }
    }

    public void deallocate() {
        messages.clear();
        font = null;
    }
}
