/*
 * Models a screen element that is blank, a single bitmap, a frame animation or a text box, chosen
 * by type. It is positioned by its centre, with left, right, top and bottom derived from width,
 * height and scale. The static factories build each kind on top of createBlank. Each drawWithAlpha
 * call first runs update, which counts down the short shrink started by animatePress and then
 * restores the saved scale. Touch tests use the derived bounds. onPressed and performClick notify
 * the listener.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;

/**
 * GUIObject will contain common GUIObject properties.
 */
public class GUIObject implements SelectableButton {
	public short type; // 0 blank, 1 bitmap, 2 animation, 3 text
	public float centerX;
	public float centerY;
	public Bitmap bitmaps[];
	public int frameIndex;
	public int width, height;
	public int id;

	public String text;
	
	// Position.
	public float left, right, top, bottom;
	public float scaleX = 1;
	public float scaleY = 1;
	public float scale = 1;
	public float heightScale = 1;
	public float alpha=1;
	public int state;
	public boolean enabled = true;
	public boolean selected;
	public int pressFrames;
	/**
	 * These hold the scale to restore when a press animation ends.
	 */
	private float restScaleX = 1, restScaleY = 1;

    /**
     * A blank object starts invisible; the bitmap factories later set visible to true.
     */
    public static GUIObject createBlank(int id, float centerX, float centerY, float width, float height){
        GUIObject object = new GUIObject( id);
        object.width = (int)width;
        object.height = (int)height;
        object.setPosition(centerX, centerY);
        object.type = 0;
        object.visible  =false;
        return object;
    }

    public static GUIObject createFromBitmap(int id, float centerX, float centerY, Bitmap bitmap){
		return createFromBitmapSized(id, centerX, centerY, bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

	public static GUIObject createFromBitmapSized(int id, float centerX, float centerY, Bitmap bitmap, float width, float height){
		GUIObject object = createBlank(id, centerX, centerY, width, height);
		object.bitmaps = new Bitmap[] {
			bitmap
		};
		object.frameIndex = 0;
		object.type = 1;
		object.visible = true;
		return object;
	}

	public static GUIObject createText(int id, String text, int centerX, int centerY, int width, int height) {
		return createScaledText(id, text, centerX, centerY, width, height, 1.0f);
	}
	
	/**
	 * Width and height are multiplied by scale: 200 by 40 at 0.5 gives 100 by 20.
	 */
	public static GUIObject createScaledText(int id, String text, int centerX, int centerY, int width, int height, float scale){
		GUIObject object = new GUIObject( id);
		object.scale = scale;
		object.width = (int) (width*scale);
		object.height = (int) (height*scale);
        object.setPosition(centerX, centerY);
		object.type = 3;
		object.visible = true;
		object.text = text;
		return object;
	}
	
	public static GUIObject createAnimation(int id, int centerX, int centerY, Bitmap[] frames){
		// The size comes from the first frame, so frames must hold at least one bitmap.
		GUIObject object = createFrames(id, centerX, centerY, frames, frames[0].getWidth(), frames[0].getHeight());
		object.scale = 1;
		return object;
	}
	
	public static GUIObject createFrames(int id, int centerX, int centerY, Bitmap[] frames, float width, float height){
		// Built as a null-bitmap object and then given the frame array, keeping visible set to
		// true.
		GUIObject object = createFromBitmapSized(id, centerX, centerY, null, width, height);
		object.bitmaps = frames;
		object.frameIndex = 0;
		object.type = 2;
		return object;
	}

	public GUIObject(int id) {
		super();
		this.id = id;
		listener = null;
	}
	public float getBottom() {
		return bottom;
	}
	public float getCenterX() {
		return centerX;
	}
	public float getCenterY() {
		return centerY;
	}
	public int getId() {
		return id;
	}
	public float getLeft() {
		return left;
	}
	public float getRight() {
		return right;
	}
	public float getTop() {
		return top;
	}
	public void onTouched() {
	}
	public void draw(PolygonSpriteBatch g) {
		drawWithAlpha(g, 255);
	}
	
	public void drawWithAlpha(PolygonSpriteBatch g, float alpha) {
		update();
		// update has already run here, so the press countdown advances even for hidden or blank
		// objects.
		if(type == 0 || !visible)return;		
		if (type == 3) {
			drawText(g);
			return;
		}
		// The frame is placed by the bitmap's own size, not the width and height fields, with its
		// origin at half size so scaling happens about the centre. The alpha used is the
		// parameter, not the field.
		Bitmap.drawBitmapAlpha(g, bitmaps[frameIndex],(int)centerX - bitmaps[frameIndex].getWidth()/2, (int) centerY - bitmaps[frameIndex].getHeight() / 2,
				bitmaps[frameIndex].getWidth()/2, bitmaps[frameIndex].getHeight()/2,
				0, scaleX, scaleY, alpha);
	}
	/**
	 * Unlike drawWithAlpha, this does not call update, so an active press countdown does not
	 * advance.
	 */
	public void drawScaled(PolygonSpriteBatch g, float scaleF) {
		if(type == 0 || !visible)return;		
		if (type == 3) {
			drawText(g);
			return;
		}
		Bitmap.drawBitmapAlpha(g, bitmaps[frameIndex],(int)centerX - bitmaps[frameIndex].getWidth()/2, (int) centerY - bitmaps[frameIndex].getHeight() / 2,
				bitmaps[frameIndex].getWidth()/2, bitmaps[frameIndex].getHeight()/2,
				0, scaleF, scaleF, 255);
		
	}
	public void setListener(GUIObjectEventListener listener) {
		this.listener = listener;
	}
	public void setPosition(float scrX, float scrY) {
		this.centerX = scrX;
		this.centerY = scrY;
		// setScale does not touch the bounds. Callers such as createScaledButton call updateBounds
		// after it.
		updateBounds();
	}
	public void setScale(float scale){
		this.scaleX = scale;
		this.scaleY = scale;
	}
	public void setText(String text, float scale) {
		this.text = text;
		// The width becomes scale times this.scale, and left and right also include heightScale.
		// With 100, 1 and 1, the width is 100 and left is centerX - 50. Top and bottom stay as
		// they were.
		width = (int) (scale*this.scale);
		left = centerX - scale * this.scale * this.heightScale/2;
		right = centerX + scale * this.scale * this.heightScale/2;
		
	}
	public boolean visible;
	public GUIObjectEventListener listener;
	/**
	 * For text, frameIndex toggles between 0 and 1, which drawText reads to draw the filled
	 * rectangle. Animations wrap through their frames, and bitmaps do not change.
	 */
	public void nextFrame() {
		if(type == 3){
			frameIndex++;
			if(frameIndex>1)frameIndex = 0;
		}
		if(type != 2) return;
		{
			frameIndex++;
			if(frameIndex>=bitmaps.length)frameIndex = 0;
		}
	}
	
	@Override
	public void activate() {
	}
	@Override
	public float getHeight() {
		// The height and width come from the bounds, so they include scale, unlike the raw height
		// and width fields.
		return getBottom()- getTop();
	}
	@Override
	public float getWidth() {
		return getRight() - getLeft();
	}
	@Override
	public void setAlpha(float a) {
		alpha = a;
	}
	@Override
	public float getRotation() {
		return 0;
	}
	@Override
	public boolean isLocked() {
		return false;
	}
	@Override
	public float getPositionY() {
		return centerY;
	}
	@Override
	public boolean isSelectable() {
		return true;
	}
	@Override
	public float getPositionX() {
		return centerX;
	}
	@Override
	public boolean isHidden() {
		return  !visible;
	}
	public void deallocate() {
		// An exception ends the loop early and is ignored, but bitmaps is still set to null
		// afterwards.
		try {
			if(bitmaps!=null)
			for (int i = 0 ; i < bitmaps.length; i++){
				bitmaps [i].dispose();
			}
		}catch (Exception e){
			
		}
		bitmaps = null;
	}
	public boolean disposing = false;
	public void disposeImages(){
		// The disposing flag stops reentrant calls. Unlike deallocate, this also clears the
		// listener.
		if (disposing)
			return;
		disposing = true;
		if(bitmaps!=null)
		for (int i = 0 ; i < bitmaps.length; i++){
			bitmaps [i].dispose();
		}
		bitmaps = null;
		listener = null;
		disposing = false;
	}
	@Override
	public void setSelected(boolean select) {
		alpha = 1;
	}
	
	public void updateBounds() {
		// The int casts truncate: centerX 100, width 50 and scaleX 1.5 give left 62 (from 62.5)
		// and right 137.
		left = (int) (centerX - width*scaleX / 2);
		right = (int) (centerX + width*scaleX / 2);
		top  =  (int) (centerY - height*scaleY  / 2);
		bottom = (int) (centerY + height*scaleY  / 2);
	}

	public boolean isInside(int touchX, int touchY) {
		// The comparisons are strict, so a point on an edge counts as outside, and an invisible
		// object never contains a point.
		if(visible && touchX > left && touchX<right && touchY>top && touchY<bottom)return true;
		return false;
	}
	public boolean isInsideBounds(int touchX, int touchY) {
		if (visible && touchX > left && touchX < right && touchY > top && touchY < bottom)
			return true;
		return false;
	}
	@Override
	public void release() {
		
	}
	public final void drawText(PolygonSpriteBatch g){
		
		// When nextFrame has set frameIndex to 1, a filled rectangle over the bounds is drawn
		// before the text.
		if(frameIndex>0){
			Bitmap.drawRect(g, left, top, right - left,
					bottom - top, 0, 255, 0, 255);
		}
		float textWidth = Bitmap.font.measureWidth(text);
		float textHeight = Bitmap.font.getLineHeight();
		// Scale is applied twice: at scale 0.5 the text is drawn and centred at 0.25 size.
		Bitmap.drawString(g, text, centerX - textWidth*scale * scale / 2, centerY - textHeight*scale  * scale / 2,
				scale*scale);
		
		// The four lines trace the outline of the bounds.
		Bitmap.drawLine(g, left, top, right, top, 1, 255, 0, 0,255);
		Bitmap.drawLine(g, right, top, right, bottom, 1, 255, 0, 0,255);
		Bitmap.drawLine(g, left, top, left, bottom, 1, 255, 0, 0,255);
		Bitmap.drawLine(g, left, bottom, right, bottom, 1, 255, 0, 0,255);
		}
		
	@Override
	public String toString() {
		return super.toString() + " ID : " + id;
	}

	// A framed button that carries the name of what it stands for in text, scaled on each axis.
	public static GUIObject createNamedButton(int id, String name, int centerX, int centerY, Bitmap[] frames, float scaleX, float scaleY) {
		GUIObject object = createAnimation(id, centerX, centerY, frames);
		object.text = name;
		object.scaleX = scaleX;
		object.scaleY = scaleY;
		// updateBounds runs after the axis scales are set, so the touch area matches the scaled
		// size.
		object.updateBounds();
		return object;
	}

	public static GUIObject createScaledButton(int id, int centerX, int centerY, Bitmap[] frames, float scale) {
		GUIObject object = createAnimation(id, centerX, centerY, frames);
		object.setScale(scale);
		object.updateBounds();
		return object;
	}

	/**
	 * Shrinks the object briefly, as feedback for a press; update restores it.
	 */
	public void animatePress() {
		// The rest scale is saved only when no press is running, so repeated presses never store
		// 0.9 as the scale to return to.
		if (pressFrames == 0) { restScaleX = scaleX; restScaleY = scaleY; }
		pressFrames = 6;
		// setScale does not update the bounds, so the touch area keeps its full size during the
		// press.
		setScale(0.9f);
	}

	public void playClickAnimation() {
		animatePress();
	}

	public void update() {
		// pressFrames counts drawWithAlpha calls, so the shrink lasts six draws before the saved
		// scale returns.
		if (pressFrames > 0 && --pressFrames == 0) { scaleX = restScaleX; scaleY = restScaleY; }
	}

	/**
	 * Plays the press feedback and tells the listener the object was pressed.
	 */
	public void onPressed() {
		animatePress();
		if (listener != null) listener.onGUIObjectPressed(this);
	}

	/**
	 * Plays the press feedback and tells the listener the object was clicked (released on it).
	 */
	public void performClick() {
		animatePress();
		if (listener != null) listener.onGUIObjectReleased(this);
	}
}
