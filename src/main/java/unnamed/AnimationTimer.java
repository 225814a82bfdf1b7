package unnamed;

import java.util.TimerTask;

/**
 * Timed animation: a background thread asks for repaints every 50 ms while update draws the
 * progress.
 */
public class AnimationTimer extends TimerTask {

	/**
	 * timings[0] indexes the step duration, the second-last entry is a scale and the last is the
	 * end time in ms.
	 */
	public void start(int[] timings) {
		this.timings = timings;
		startTime = GameLoop.platform.getTime();
		phase = 1;
		active = true;
		// Restarting while the thread runs resets timing; after phase 2 a new thread starts,
		// and one still asleep ends when it wakes, as run loops only in the latest thread.
		if(!running) {
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	public void onStep(Graphics2 graphics, int progress) {
	}
	
	private int computeProgress() {
		if(timings != null) {
			int elapsed = (int)(GameLoop.platform.getTime() - startTime);
			int stepIndex = timings[0];
			// An index of 0 means no step, so progress stays at 0.
			if(stepIndex == 0) return 0;
			int stepTime = timings[stepIndex];
			int scale = timings[timings.length-2];
			int minDuration = timings[timings.length-1] << 8;
			// The 16.16 and 24.8 shifts keep integer precision; for example, elapsed 500 with step
			// 1000 and scale 2 gives 32768, which the 24.8 floor can raise.
			int duration = ((elapsed << 16) / (stepTime << 8)) * scale;
			if(duration < minDuration) duration = minDuration;
			return (((elapsed << 16) / duration) * 100) >> 8;
		}
		return 0;
	}

	public final void update(Graphics2 graphics) {
		// Phases: 1 animates, 2 stops the repaint thread and moves to 3, 3 waits for the end
		// time, 4 has finished.
		if(phase != 1) {
			if(phase == 2) {
				running = false;
				phase = 3;
				return;
			}
			if(phase != 3) return;
			boolean done;
			if(timings != null) {
				int lastTime = timings[timings.length-1];
				int delta = (int)(GameLoop.platform.getTime() - startTime);
				done = delta - lastTime >= 0;
			}
			else done = true;
			if(done) {
				active = false;
				// A final call with 100 makes sure the last step is drawn at full progress even
				// when ticks fall between frames.
				onStep(graphics, 100);
				phase = 4;
				return;
			}
		}
		onStep(graphics, computeProgress());
	}

	public void run() {
		while(running && thread == Thread.currentThread()) {
			GameLoop.canvas.repaint();
			try {
				Thread.sleep(50);
			}
			catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private long startTime;
	private int[] timings;
	public int phase;
	public boolean active;
	private volatile Thread thread;
	private volatile boolean running;
}
