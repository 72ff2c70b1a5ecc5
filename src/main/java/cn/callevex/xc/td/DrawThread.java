/*
 * Runs the render loop, pacing frames to at least sleepTime milliseconds. Each pass locks the
 * canvas, clears it to black and paints under the surfaceHolder lock, then posts the canvas in
 * finally. The loop runs while isViewOn is true.
 */
package cn.callevex.xc.td;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class DrawThread extends Thread {

	boolean flag;
	long frameStart;
	long lastFrameStart;
	long elapsed ;
	long curTime ;
	long lastTime;
	int sleepTime = 50;
	SurfaceHolder surfaceHolder;
	GCanvas father;
	boolean isViewOn;
	
	public DrawThread(GCanvas father, SurfaceHolder surfaceHolder) {
		this.father = father;
		this.surfaceHolder = surfaceHolder;
		flag = true;
	}
	
	
	@Override
	public void run() {
		Canvas canvas = null;
		
		while (isViewOn) {
			// A frame that fails before lockCanvas must not post the last frame's canvas again.
			canvas = null;
			try {
				curTime = System.currentTimeMillis();
				elapsed = curTime - lastTime;
				lastTime = curTime;
				// The thread sleeps off the rest of the 50 ms frame and moves lastTime forward by
				// the time slept. For example, a 20 ms gap sleeps 30 ms.
				if(elapsed < sleepTime) {
					Thread.sleep(sleepTime - elapsed);
					lastTime += (sleepTime - elapsed);
				}
				lastFrameStart = frameStart;
				frameStart = lastTime;
				
				canvas = surfaceHolder.lockCanvas();
				canvas.drawColor(0xff000000);
				GMIDlet.gameIndex ++;
				synchronized (surfaceHolder) {
					father.paint(canvas);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
		
	}

}
