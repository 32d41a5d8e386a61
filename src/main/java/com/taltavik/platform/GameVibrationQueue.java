/*
 * Keeps a fixed pool of three vibration slots, each in state 1 (free), 2 (running) or 3 (paused).
 * A concurrent addVibration starts the first free slot and pauses every other running slot; when
 * no slot is free, all of them end up paused. A non-concurrent call resets every slot. On each
 * update, updateEvents advances the timers of slots that are not paused. When one elapses, that
 * slot is freed and every paused slot resumes with its remaining time.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Timer;

public class GameVibrationQueue {

	/**
	 * Static, so ids are unique across every queue instance.
	 */
	public static int idCounter = 0;

	public VibrationEvent[] events;

	public GameVibrationQueue() {
		events = new VibrationEvent[3];
		for (int i = 0; i < events.length; i++) {
			events[i] = new VibrationEvent();
		}
	}

	public void render(PolygonSpriteBatch ps_) {
	}

	public final void resetAll() {
		for (int i = 0; i < events.length; i++) {
			int lastState = events[i].state;
			events[i].reset();
		}
	}

	public void updateEvents() {
		for (int i = 0; i < events.length; i++) {
			// Paused slots are not advanced, so their elapsed frame count stays frozen until
			// resume.
			if (events[i].state != 3 && events[i].hasElapsed()) {
				events[i].reset();
				for (int j = 0; j < events.length; j++) {
					events[j].resume();
				}
			}
		}
	}

	public void addVibration(float leftMotor, float rightMotor, int duration, boolean concurrent) {
		if (concurrent) {
			int allowedEvent = -1;
			for (int i = 0; i < events.length; i++) {
				if (events[i].start(leftMotor, rightMotor, duration)) {
					allowedEvent = i;
					break;
				}
			}

			for (int i = 0; i < events.length; i++) {
				if (i != allowedEvent) {
					events[i].pause();
				}
			}
		} else {
			resetAll();
		}
	}

	public class VibrationEvent {
		public Timer timer;
		public float leftMotor;
		public float rightMotor;
		public int id;
		public int state;

		public VibrationEvent() {
			timer = new Timer(1.0f);
			id = ++idCounter;
			state = 1;
		}

		public boolean start(float leftMotor, float rightMotor, int duration) {
			if (state == 1) {
				this.leftMotor = leftMotor;
				this.rightMotor = rightMotor;
				state = 2;
				timer.setDuration(duration / 1000.0f);
				timer.startIfSet();
				return true;
			} else {
				return false;
			}
		}

		public void reset() {
			state = 1;
			leftMotor = 0.0f;
			rightMotor = 0.0f;
			timer.stop();
		}

		public void pause() {
			if (state == 2) {
				state = 3;
			}

		}

		public boolean hasElapsed() {
			return timer.advance(1.0f);
		}

		public boolean resume() {
			if (state == 3) {
				// Remaining time is the duration minus the elapsed frames, divided by 60,
				// converted to whole milliseconds and back to seconds.
				int r = (int) ((((timer.getDuration() - timer.getElapsedFrames()) / 60.0f) * 1000));
				timer.setDuration(r / 1000.0f);
				timer.startIfSet();
				state = 2;
				return true;
			} else {
				return false;
			}
		}

		@Override
		public String toString() {
			if (state == 2) {
				return "ALIVE: " + timer.getElapsedFrames();
			} else if (state == 1) {
				return "DEAD";
			} else if (state == 3) {
				return "SLEEP: " + timer.getElapsedFrames();
			} else {
				return state + "";
			}
		}
	}
}
