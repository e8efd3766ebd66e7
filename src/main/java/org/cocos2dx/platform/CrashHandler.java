package org.cocos2dx.platform;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to crash-<time>.log in the app's files folder,
 * then hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler sInstance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	/**
	 * Synchronized so that two threads cannot create two instances.
	 */
	public static synchronized CrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new CrashHandler();
		}
		return sInstance;
	}

	private CrashHandler() {
	}

	public void init(Context context) {
		mContext = context;
		// Installed once; a second init must not take itself as the previous handler.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The millisecond timestamp keeps file names apart, unless two crashes fall in the same
		// millisecond.
		File file = new File(mContext.getFilesDir(), "crash-" + System.currentTimeMillis() + ".log");
		// If writing fails, the error is printed and the exception is still handed on below.
		try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
			ex.printStackTrace(writer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Handing on keeps the earlier handler's behaviour once the log is written.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
