/*
 * Runs one countdown per integer type, ticking once a second from 120 and reporting each value and
 * a label to an OnCountdownListener. The static map holds the live Countdown for each type, and
 * mapHandler holds the Handler whose CountDownRaunnable reposts itself every second. The runnable
 * reads the map on each tick, so replacing or removing an entry takes effect on the next tick. The
 * chain drops its handler when the count has finished or the entry is gone.
 */
package com.ct108.usersdk.tools;

import android.os.Handler;
import android.widget.Button;

import com.ct108.usersdk.listener.OnCountdownListener;

import java.util.HashMap;

/**
 * 定时器倒计时器
 * 
 */
public class Countdown {
	public  static final int MAX_SECONDS = 120;
	public  static final int COUNT_FINISH = -1;
	private static HashMap<Integer, Countdown> map = new HashMap<Integer, Countdown>();
	private static HashMap<Integer, Handler> mapHandler = new HashMap<Integer, Handler>();

	private OnCountdownListener listener;// 倒计时回调函数
	private String lastoperationinfo;
	// 倒计时数据
	private int count = COUNT_FINISH;

	private Countdown(OnCountdownListener listener, String lastoperationinfo) {
		this.listener = listener;
		this.lastoperationinfo = lastoperationinfo;
		// A new countdown starts at 120 seconds.
		this.count = MAX_SECONDS;
	}

	public static Countdown get(int type) {
		return map.containsKey(type) ? map.get(type) : null;
	}

	/**
	 * 创建倒计时
	 */
	public static void createCountDown(Button btn, int type,String lastoperation) {
		// Any older countdown of this type is dropped first, so at most one Countdown per type
		// exists.
		destoryCountDown(type);

		if (!mapHandler.containsKey(type)) {
			Handler handler = new Handler();
			mapHandler.put(type, handler);
			handler.postDelayed(new CountDownRaunnable(type), 1000);
		}
	}

	/**
	 * 创建倒计时
	 * 
	 * @param listener
	 *            倒计时回调函数
	 */
	public static void createCountDown(OnCountdownListener listener, int type,String lastoperationinfo) {
		destoryCountDown(type);
		Integer key=Integer.valueOf(type);
		Countdown countdown = new Countdown(listener, lastoperationinfo);
		map.put(key, countdown);

		// If a handler is still listed for this type, its pending runnable picks up the new
		// Countdown on the next tick, so no second chain is posted.
		if (!mapHandler.containsKey(type)) {
			Handler handler = new Handler();
			mapHandler.put(type, handler);
			handler.postDelayed(new CountDownRaunnable(type), 1000);
		}
	}
	public boolean isOverTime(){
		return getCount()==COUNT_FINISH;
	}

	/**
	 * Compares case-insensitively; two nulls count as unchanged, and a null on only one side
	 * counts as changed.
	 */
	public boolean isChangeOperator(String lastoperationinfo) {
		
		if((this.lastoperationinfo==null&&lastoperationinfo!=null)
			||(this.lastoperationinfo!=null&&lastoperationinfo==null)){
			return true;
		}
		if(this.lastoperationinfo==null&&lastoperationinfo==null){
			return false;
		}
		return !(this.lastoperationinfo.equalsIgnoreCase(lastoperationinfo));
	}

	/**
	 * 终止倒计时
	 */
	public static void destoryCountDown(int type) {
		Integer key = type;
		// Only the countdown is removed; the handler entry stays until its pending runnable runs,
		// finds no entry and removes it.
		if (map.containsKey(type)) {
			map.remove(key);
		}
	}
	private static void destoryHanlder(Integer type){
		if (mapHandler.containsKey(type)) {
			mapHandler.remove(type);
		}
	}

	/**
	 * 执行倒计时
	 */
	private static void doCountDown(Countdown countDownItem) {
		// Trace: from 1 a tick reports 0; the next tick sees 0, reports it with the finish label,
		// calls onCountDownFinished and sets -1. From 120 that is 121 ticks.
		if (countDownItem.count <= 0) {
			if (countDownItem.listener != null) {
				countDownItem.listener.onCount(countDownItem.count, "获取验证码");
				countDownItem.listener.onCountDownFinished(); // 结束倒计时
			}
			countDownItem.count = COUNT_FINISH; // 标识倒计时已结束

		} else {
			countDownItem.count--;

			if (countDownItem.listener != null) {
				countDownItem.listener.onCount(countDownItem.count,
						countDownItem.count + "秒后可获取");
			}
		}
	}

	/**
	 * 倒计时回调函数
	 * 
	 */
	static final class CountDownRaunnable implements Runnable {
		private Integer type;

		public CountDownRaunnable(Integer type) {
			this.type = type;
		}

		/**
		 * 倒计时Runnable线程
		 */
		@Override
		public void run() {
			if (!map.containsKey(type)) {
				destoryHanlder(type);
			} else {
				Countdown countDownItem = map.get(type);
				doCountDown(countDownItem); // 执行倒计时
				// A count of -1 ends the chain here, because isOverTime is only true at -1.
				boolean isFinsh = (countDownItem.count == COUNT_FINISH);
				if (isFinsh) {
					destoryHanlder(type);
				} else {
					try {
						Handler handler = mapHandler.get(type);
						handler.postDelayed(this, 1000); // 延时1秒后执行当前Runnable
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void setOnCountDownListener(OnCountdownListener listener) {
		this.listener = listener;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}
	public String getLastOperationInfo(){
		return this.lastoperationinfo;
	}
}
