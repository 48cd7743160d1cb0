package com.elvoro.stealthmobile.record;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 录像，每秒进行一次操作
 * 观察者模式，注册监听者时若定时器未启动则启动定时器，定时器每1S进行一次回调
 * 监听者全部注销后，结束定时器
 */
class RecordTimer implements Runnable {
	/**
	 * Lazily created under getInstance's class lock, and it lives for the whole process.
	 */
	static RecordTimer mInstance = null; //定时器单例
	private Thread mThread = null;  //定时器线程
	/**
	 * Read by the timer thread without a lock, and it is not volatile.
	 */
	private boolean mQuitFlag = false;  //线程结束标志
	private LinkedList<IRecordTimerCallback> mObServerList = new LinkedList<IRecordTimerCallback>(); //观察者队列
	
	/**
	 * 单例模式，获取定时器唯一实例
	 * @return             定时器实例
	 */
	public synchronized static RecordTimer getInstance() {
		if(mInstance == null) {
			mInstance = new RecordTimer();
		}
		return mInstance;
	}
	
	/**
	 * 注册定时器，如果没有启动定时器，启动定时器
	 * @param observer     监听者实例
	 */
	public synchronized void registerRecordTimerCallback(IRecordTimerCallback observer) {
		synchronized (mObServerList) {
			mObServerList.add(observer);
		}
		//启动定时器
		if(mThread == null) {
			// Reset before starting, so a thread launched after a stop does not exit at once.
			mQuitFlag = false;
			mThread = new Thread(this);
			mThread.start();
		}
	}
	
	/**
	 * 删除定时器，如果所有定时器都删除完毕，停止定时器
	 * @param observer     监听者
	 */
	public synchronized void unregisterRecordTimerCallback(IRecordTimerCallback observer) {
		synchronized (mObServerList) {
			mObServerList.remove(observer);
		}
		
		//停止定时器
		if(mObServerList.isEmpty()) {
			mQuitFlag = true;
			//在定时器线程内注销时不能等待自身结束
			if(mThread != Thread.currentThread()) {
				try {
					mThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mThread = null;
		}
	}

	/**
	 * 定时器线程函数
	 */
	@Override
	public void run() {
		while(!mQuitFlag)	{
			try {
				// The first callback comes about one second after registration, and the quit flag
				// is checked only after each sleep and tick.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Callbacks run on a copy taken under the list lock, not while holding it: a callback
			// takes its manager's lock, which another thread may hold while it waits for this lock.
			Iterator<IRecordTimerCallback> iter;
			synchronized (mObServerList) {
				iter = new LinkedList<IRecordTimerCallback>(mObServerList).iterator();
			}
			while(iter.hasNext()) {
				iter.next().OnRecordTimerCallback();
			}
		}
	}
	
	
	/**
	 * 录像定时器回调函数
	 *
	 */
	public interface IRecordTimerCallback {
		void OnRecordTimerCallback();
	}

}
