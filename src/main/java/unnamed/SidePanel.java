/*
 * Drives a timed bar for a GameScreen. It measures elapsed time against a duration chosen by
 * game.combo, turns that into a filled width and writes the remaining percentage to
 * game.bonusCount. update moves the clock, animation frame and warning beeps while the state is 1
 * and not paused, and draw repaints only when dirty. With a nonzero combo, reaching zero calls
 * game.handleFire.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SidePanel extends App {
	/**
	 * Indexed by game.combo, so combo must be 0 to 2. With 180000 ms, combo 2 gives a 90000 ms
	 * clock.
	 */
	private final int[] clockDivisors=new int[] { 1, 1, 2 };
	private final long[] remainingPercents=new long[] { 0, 60, 40 };
	/**
	 * The first three values are thresholds for barColors, and the fourth is the low-warning
	 * limit.
	 */
	private final byte[] bonusLevels=new byte[] { 100, 50, 25, 10 };
	private final int[] barColors=new int[] { 65280, 16776960, 16711680 };
	private static final int[] cycleColors=new int[] { 7722489, 45784, 255, 192, 128 };
	private int duration;
	private GameScreen game;
	private boolean running;
	private int elapsed, filledWidth, lastFilled;
	private long startTime;
	private int barColor;
	private boolean lowWarning;
	private boolean redraw;
	private int frame;
	private long lastFrameTime;
	private long lastBeepTime;
	private Image skull;
	private int skullHalfWidth;

	public SidePanel(final GameScreen _game){
		game=_game;
	}
	
	public final void activate(){
		running=true;
		onResume();
	}
	
	public final void restart(final boolean beep){
		setState((byte)1);
		final long currentTime=System.currentTimeMillis();
		// Back-dates the clock: combo 1 gives 180000*40/100=72000 ms elapsed, and combo 2 gives
		// 90000*60/100=54000 ms.
		if(game.combo!=0) elapsed=(int)(getDuration()*(100-remainingPercents[game.combo])/100); else elapsed=0;
		startTime=currentTime-elapsed;
		if(beep){
			redraw=true;
			App.instance.playSound(4, false);
		}
	}
	
	public final void advanceBy(final int percent){
		// percent*getDuration must fit an int, so percent must stay below about 11900. With a
		// nonzero combo, moving startTime forward lowers the elapsed time; with combo 0 the amount
		// is added to elapsed.
		final int amount=(percent*getDuration())/100; // Percent of the duration, in milliseconds
		final int scratch=App.instance.initialized ? 4 : 1;
		if(game.combo!=0){ // Manipulate the clock directly
			startTime+=amount*scratch;
		}else{
			setElapsed(elapsed+amount*scratch);
		}		
	}
	
	private void setElapsed(final int time){
		elapsed=time;
		final int _half=areaWidth/2;
		// Example: width 100, duration 180000 and elapsed 72000 give 72000*50/90000=40 px and then
		// bonusCount (100-40)*100/100=60. areaWidth must be nonzero.
		filledWidth=elapsed*_half/(getDuration()/2);
		filledWidth=Math.max(Math.min(filledWidth, areaWidth), 0);
		// Combo 0 inverts the width, so bonusCount grows with elapsed time instead of shrinking.
		if(game.combo==0) filledWidth=areaWidth-filledWidth;
		if(filledWidth!=lastFilled || redraw){
			onResume();
			lastFilled=filledWidth;
		}
		final int _width=areaWidth-filledWidth;
		game.bonusCount=(byte)Math.min(Math.max((_width*100)/areaWidth, 0), 100);
		// After restart(true), the fire check and the colour choice are skipped for one pass.
		if(!redraw){
			if(game.bonusCount<=0 && game.combo!=0){
				game.handleFire(); 
			}else{
				// Later thresholds override earlier ones: bonus 60 keeps index 0, 40 picks 1 and
				// 20 picks 2.
				for(int i=0; i<3; ++i){
					if(game.bonusCount<bonusLevels[i]) barColor=barColors[i];
				}
			}
			lowWarning=game.bonusCount<bonusLevels[3];
		}
		redraw=false;
	}
		
	public final void loadResources() throws IOException {
		duration=180000;
		skull=MainCanvas.loadImage("skull.png", false);
		skullHalfWidth=skull.getWidth()/2;
	}
	
	public final void reset(){
		setState((byte)0);
		filledWidth=0;
		barColor=barColors[0];
		// restart sets state 1 again, and with running false a nonzero-combo clock is re-anchored
		// on each update until activate.
		restart(true);
		running=false;
	}
		
	public final void draw(final Graphics g){
		if(super.dirty){
			int color1=barColor, color2;
			// frame stays in 0..4, which matches the five cycleColors.
			color2=lowWarning ? GameScreen.levelColors[frame] : cycleColors[frame];
			if(game.combo==0){
				color1=color2;
				color2=barColors[0];
			}
			// Left of _middle is the empty part in color1 and from it the filled part in color2,
			// with the skull centred on the boundary while running.
			final int _middle=areaX+(areaWidth-filledWidth);
			g.setColor(color1);
			g.fillRect(areaX, areaY, _middle-areaX, areaHeight);
			final int _width=Math.min(filledWidth+1, (areaX+areaWidth)-_middle);
			g.setColor(color2);
			g.fillRect(_middle, areaY, _width, areaHeight);
			final int _h=areaHeight-1;
			g.setColor(4210752);
			g.drawRect(areaX, areaY, areaWidth, _h);
			g.drawRect(_middle, areaY, _width, _h);
			final int _x1=areaX+areaWidth+1, _y1=areaY-1, _y2=areaY+areaHeight;
			g.setColor(0);
			g.drawLine(areaX, _y1, _x1, _y1);
			g.drawLine(areaX, _y2, _x1, _y2);
			final int _skullX=_middle-skullHalfWidth;
			if(running) g.drawImage(skull, _skullX, _y1, Graphics.TOP|Graphics.LEFT);
			super.dirty=false;
		}
	}
		
	public final void update(final long currentTime){
		if(super.state==1 && super.pausedAt==0){
			if(game.combo!=0){
				if(!running) startTime=currentTime-elapsed;
				setElapsed((int)(currentTime-startTime));
			}else{
				setElapsed(elapsed);
			}
			// The colour frame steps through 0..4 every 125 ms, and beeps repeat at most every
			// 1500 ms while needsWarning holds.
			if(currentTime-lastFrameTime>125){
				frame=(frame+1)%5;
				lastFrameTime=currentTime;
				onResume();
			}
			if(needsWarning()){
				if(currentTime-lastBeepTime>1500){
					App.instance.playSound(3, false);
					lastBeepTime=currentTime;
				}
			}
		}
	}
	
	public final boolean needsWarning(){
		if(game.combo!=0 && game.bonusCount<bonusLevels[3] && game.bonusCount>0) return true; else return false;
	}
	
	public final void setPaused(final boolean paused, final long currentTime){
		if(!paused && super.pausedAt!=0){
			// Shifting both clocks by the pause length keeps paused time out of the elapsed count.
			final long _timeOffset=currentTime-super.pausedAt;
			startTime+=_timeOffset;
			lastFrameTime+=_timeOffset;
		}
		super.setPaused(paused, currentTime);
	}
	
	private int getDuration(){
		return duration/clockDivisors[game.combo];
	}
}
