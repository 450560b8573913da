/*
 * Draws a scrolling bar graph of microphone loudness onto a SurfaceView while a MediaRecorder is
 * recording. start() schedules a daemon Timer whose printTask reads the recorder's peak amplitude
 * every draw_time ms, writes a scaled value into the ring buffer inBuf and posts message 100. The
 * Handler then runs simpleDraw on its own thread to repaint every bar, oldest first. isRuning
 * gates both the timer task and the drawing, and pause(), stop() and destroy() end the cycle.
 */
package com.valdevio.im.widget.audio;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class ClsOscilloscope {
	private SurfaceView sfv;

	private MediaRecorder mediaRecorder;

	private Timer timer;

	private int dataSize = 70;

	//编号
	private int dateIndex = 0;

	/**
	 * Ring of dataSize bar heights. dateIndex is the next slot to write, so once the ring has
	 * wrapped it also points at the oldest sample.
	 */
	private int[] inBuf;

	private Paint mPaint;

	public float rateY = 0; // Y轴缩小的比例

	public int baseLine = 0; // Y轴基线

	private float divider = 0;

	private int backgroudColor = Color.BLACK;

	private boolean isRuning = false;

	private boolean firstRun = true;

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this object, so
	 * simpleDraw runs there. Only what == 100 triggers a redraw.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100)
				simpleDraw();
		}
	};

	//采样频率
	int sampleRateInHz = 44100;

	//绘画间隔
	int draw_time = 500;

	public ClsOscilloscope(SurfaceView sfv) {
		this.sfv = sfv;
		inBuf = new int[dataSize];
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2);
	}

	public void setPaintColor(int color) {
		mPaint.setColor(color);
	}

	/**
	 * A second start while running only replaces the recorder. The background is cleared once, on
	 * the first start only, so a resume after pause() keeps the old frame until the next tick.
	 */
	public void start(MediaRecorder m) {
		this.mediaRecorder = m;
		if (!isRuning) {
			isRuning = true;
			if (firstRun) {
				firstRun = false;
				drawBg();
			}

			// Daemon timer: the first read comes draw_time ms after start, then one every
			// draw_time ms.
			timer = new Timer(true);
			timer.schedule(new printTask(), draw_time, draw_time);
		}
	}

	/**
	 * Unlike pause(), this also discards the collected bars. dateIndex is kept, so new samples
	 * continue from the same slot.
	 */
	public void stop() {
		isRuning = false;
		stopTimer();
		inBuf = new int[dataSize];
	}

	public void destroy() {
		this.stop();
		sfv = null;
		mediaRecorder = null;
	}

	public void pause() {
		isRuning = false;
		stopTimer();
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private class printRunable implements Runnable {
		@Override
		public void run() {
			while (isRuning) {
				int value = mediaRecorder.getMaxAmplitude();

				if(value>1){
					value=value/1000;
				}

				if (value < 1) {
					value = 1;
				}

				bufMove();
				inBuf[inBuf.length - 1] = value;

				if (isRuning) {
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
				}

				try {
					Thread.sleep(draw_time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	void simpleDraw() {

		if (!isRuning) {
			return;
		}

		// rateY == 0 marks the layout as not yet measured, and these values are computed once
		// only. Example: a 720×400 view gives rateY 4, baseLine 200 and divider 720 / 71 ≈ 10.14.
		if (rateY == 0) {
			rateY = (float) sfv.getHeight() / 100; // 100是缩小的正负范围
			baseLine = sfv.getHeight() / 2; // 基线
			int width = sfv.getWidth();
			divider = (float) width / (inBuf.length + 1);
		}

		float temp = 0; // 临时坐标

		Canvas canvas = sfv.getHolder().lockCanvas(
				new Rect(0, 0, sfv.getWidth(), sfv.getHeight())); // 关键:获取画布

		if (canvas != null) {
			canvas.drawColor(backgroudColor);
			// Bars are the gap between them minus 4 px, about 6 px with the numbers above.
			mPaint.setStrokeWidth(divider - 4);
			canvas.drawLine(0, baseLine, temp - divider, baseLine, mPaint);// 最左侧基线

			// 从最旧的数据开始环形读取
			int j = dateIndex;
			// Starting at dateIndex and wrapping to 0 draws the oldest value at the left and the
			// newest at the right. With dateIndex 3, the order is slots 3 … 69, then 0, 1, 2.
			for (int i = 0; i < inBuf.length; i++, j++) { // 有多少画多少
				if (j >= inBuf.length) {
					j = 0;//归零
				}

				temp += divider;

				if (inBuf[j] > 0) {
					// Each bar is mirrored around a 4 px gap at baseLine. Value 12 with rateY 4
					// spans 202 to 250 below and 198 to 150 above.
					float data = inBuf[j] * rateY;//缩小100倍
					canvas.drawLine(temp, baseLine + 2, temp, baseLine + data+2,
							mPaint);// 基线下方
					canvas.drawLine(temp, baseLine - 2, temp, baseLine - data-2,
							mPaint);// 基线上方
				}
			}

			sfv.getHolder().unlockCanvasAndPost(canvas); // 解锁画布，提交画好的图像
		}
	}


	private void bufMove() {
		int lenght = inBuf.length - 1;
		for (int i = 0; i < lenght; i++) {
			inBuf[i] = inBuf[i + 1];
		}
	}

	private void drawBg() {
		Canvas canvas = sfv.getHolder().lockCanvas(
				new Rect(0, 0, sfv.getWidth(), sfv.getHeight()));
		if (canvas != null) {
			canvas.drawColor(backgroudColor);
			sfv.getHolder().unlockCanvasAndPost(canvas);
		}
	}

	private class printTask extends TimerTask {
		@Override
		public void run() {

			if (!isRuning) {
				return;
			}

			try {
				// getMaxAmplitude returns the peak since the previous call, so each tick covers
				// the preceding interval. Example: 12345 becomes 12, 500 becomes 0 and is raised
				// to 1, and 0 becomes 1, so every written slot is at least 1 and draws a bar.
				int value = mediaRecorder.getMaxAmplitude();

				if(value>1){
					value=value/1000;
				}

				if (value < 1) {
					value = 1;
				}

				// Wraps the write position so the ring keeps exactly dataSize samples.
				if(dateIndex>=inBuf.length){
					dateIndex=0;
				}

				inBuf[dateIndex] = value;

				dateIndex++;

				if (isRuning) {
					Message message = new Message();
					message.what = 100;
					handler.sendMessage(message);
				}

			} catch (Exception e) {
				// Any failure during a tick, such as a recorder that is no longer usable, ends
				// sampling and clears the bars.
				stop();
			}

		}

	}

	public int getBackgroudColor() {
		return backgroudColor;
	}

	public void setBackgroudColor(int backgroudColor) {
		this.backgroudColor = backgroudColor;
	}

}
