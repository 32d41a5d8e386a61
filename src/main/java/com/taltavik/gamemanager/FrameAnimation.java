/*
 * Drives a time-based frame animation. Each state is a row of sprite frames with per-frame
 * durations in milliseconds. Rows are added one at a time, and setState picks a row and restarts
 * it. update advances frames against the wall clock, scaled by the owner's deltaTime. When
 * loopsLeft counts down to zero, updates stop and the owner is told the state finished.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

public class FrameAnimation extends Animation {
	public int frameDurations[][];
	public long lastFrameTime;
	
	public FrameAnimation(Entity owner){
		super();
		frames = new SpriteFrame[1][];
		frameDurations = new int[1][];
		lastFrameTime = System.currentTimeMillis();
		// A starting value of -1 goes to -2, -3 and so on when decremented and never reaches 0, so
		// the animation loops forever until setLoops or setState sets a positive count.
		loopsLeft = -1;
		this.owner = owner;
	}
	@Override
	public int getHeight(){
		return frames[state][frameIndex].height;
	}
	@Override
	public int getWidth(){
		return frames[state][frameIndex].width;
	}
	public void addFrames(Bitmap images[], int duration){
		// A new row is added only when the last row is already filled, so the first call fills the
		// empty row made by the constructor.
		if (frames[frames.length-1] != null) {
			frames = Utility.growSpriteFrameTable(frames, 1);
			frameDurations = Utility.growIntTable(frameDurations, 1);
		}
		frames [frames.length-1] = toSpriteFrames(images);
		int f[] = new int[images.length];
		// Integer division spreads the duration evenly: 100 ms over 3 images gives 33 ms each, and
		// the remainder is lost.
		for (int i=0; i < images.length; i++)
			f[i] = duration / images.length;
		frameDurations [frameDurations.length - 1] = f;		
	}
	@Override
	public void addSpriteFrames(SpriteFrame images[], int duration){
		if (frames[frames.length-1] != null) {
			frames = Utility.growSpriteFrameTable(frames, 1);
			frameDurations = Utility.growIntTable(frameDurations, 1);
		}
		frames[frames.length-1] = images;
		int f[] = new int[images.length];
		for (int i=0; i<images.length; i++)
			f[i] = duration / images.length;
		frameDurations[frameDurations.length-1] = f;
	}
	public final SpriteFrame[] toSpriteFrames(Bitmap images[]) {
		SpriteFrame[] spriteFrames = new SpriteFrame[images.length];
		for(int i = 0; i < images.length; i++) {
			spriteFrames[i] = new SpriteFrame();
			spriteFrames[i].bitmap = images[i];
			spriteFrames[i].offsetX	= 0;
			spriteFrames[i].offsetY = 0;
			spriteFrames[i].width = images[i].getWidth();
			spriteFrames[i].height = images[i].getHeight();
		}
		return spriteFrames;
	}
	@Override
	public void deallocate() {
		frames = null;
		owner = null;
		frameDurations = null;
	}
	public boolean disposing = false;
	@Override
	public void releaseFrames() {
		if (disposing)
			return;
		disposing = true;
		frameDurations = null;
        super.releaseFrames();
		disposing = false;
	}
	@Override
	public void setState(int state, boolean resetFrameToStart, int loops){

		// The position resets unless the state is unchanged and no reset was asked for.
		if((this.state==state && resetFrameToStart) ||this.state!=state){
			frameIndex = 0;
			loopsLeft = loops;
			lastFrameTime = System.currentTimeMillis();
		}
		this.state = state;
	}
	
	@Override
	public void setLoops(int loops) {
		loopsLeft = loops;
	}

	@Override
	public void tick(int deltaTime) {
		update();
	}

	@Override
	public void tick(boolean withSound) {
		update();
	}

	@Override
	public void update() {
		if(loopsLeft==0) return;
		long time = System.currentTimeMillis();
		float deltaTime = 1;
		if (owner != null) {
			deltaTime = owner.deltaTime;
		}

		// A duration of -1 holds the frame. Otherwise the wait is the duration divided by
		// deltaTime, so a 100 ms frame with deltaTime 2 advances after 50 ms.
		if(frameDurations[state][frameIndex]==-1 || time - lastFrameTime<= frameDurations[state][frameIndex]*(1f/deltaTime)) return;
		frameIndex++;
		lastFrameTime = time;
		if(frameIndex>=frames[state].length){
			frameIndex = 0;
			loopsLeft--;
			if(owner!=null && loopsLeft==0)
				owner.animationStateComplete(state);
		}
	}
}
