/*
 * Plays a timed frame animation by clipping one frame-sized region of a sprite sheet into its
 * screen area. begin stamps the start time, update turns elapsed milliseconds into a frame index,
 * and draw shows that frame. begin must run before update so that timing counts from it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class plays a frame animation taken from a sprite sheet.
 */
public final class MessageDialog2 extends App {
	private Image sheet;
	private int texX, texY, frameWidth, frameHeight;
	private long startTime;
	private long frameDuration;
	private byte frameCount, frame;
	private boolean loop;
	
	public MessageDialog2(final Image _sheet, final int _x, final int _y, final int _w, final int _h, final byte _frameCount, final int _texX, final int _texY, final int _frameWidth, final int _frameHeight, final long _frameDuration, final boolean _loop){
		sheet=_sheet;
		texX=_texX;
		texY=_texY;
		frameWidth=_frameWidth;
		frameHeight=_frameHeight;
		frameCount=_frameCount;
		frameDuration=_frameDuration;
		loop=_loop;
		super.setArea(_x, _y, _w, _h);
	}
	
	public final boolean isFinished(){
		if(frame>=frameCount) return true; else return false;
	}
	
	/**
	 * frameDuration and frameCount must be positive. Example: duration 100, count 5 and 730 ms
	 * elapsed give 7; looping wraps that to 2, otherwise it clamps to 5, so isFinished turns true.
	 */
	public final void update(final long currentTime){
		super.update(currentTime);
		if(loop) frame=(byte)(((currentTime-startTime)/frameDuration)%frameCount); else frame=(byte)Math.min((int)((currentTime-startTime)/frameDuration), frameCount);
	}
	
	public final void begin(){
		super.begin();
		frame=0;
		startTime=System.currentTimeMillis();
	}

	public final void draw(final Graphics g){
		// Clamping keeps the last frame on screen once a non-looping run reaches frameCount; each
		// frame shifts the source by frameWidth across and frameHeight down.
		final int _frame=Math.min(frame, frameCount-1);
		MainCanvas.drawClipped(g, sheet, areaX, areaY, areaWidth, areaHeight, texX+_frame*frameWidth, texY+_frame*frameHeight);
	}
}
