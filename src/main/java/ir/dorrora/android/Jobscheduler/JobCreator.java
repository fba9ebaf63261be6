package ir.dorrora.android.Jobscheduler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.smartpos.MyApplication;

/**
 * Runs TransactionJob and WebSocketCheckerJob on the main thread every SettelAndReversTimer ms.
 * The period counts from Run(), and again from Restart() when the terminal clock has been set
 * from field 46.
 */
public class JobCreator {

	private Context _context;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable jobs = new Runnable() {
		@Override
		public void run() {
			try {
				TransactionJob.getInstance(_context).Run();
			} catch (Exception e) {
				CustomLogger.get_Instance().Error("JobCreator", "TransactionJob", e);
			}
			try {
				WebSocketCheckerJob.getInstance(_context).Run();
			} catch (Exception e) {
				CustomLogger.get_Instance().Error("JobCreator", "WebSocketCheckerJob", e);
			}
			handler.postDelayed(this, MyApplication.getInstance().SettelAndReversTimer);
		}
	};

	public JobCreator(Context context) {
		this._context = context;
	}

	public void Run() {
		handler.removeCallbacks(jobs);
		handler.postDelayed(jobs, MyApplication.getInstance().SettelAndReversTimer);
	}

	/**
	 * @param currentTime the terminal time (HHmmss) before the clock was set
	 * @param newTime     the switch time (HHmmss) the clock was set to
	 */
	public void Restart(String currentTime, String newTime) {
		CustomLogger.get_Instance().Info("Controller", "JobCreator", "Action", "Restart", "Message",
				"clock set from " + currentTime + " to " + newTime);
		Run();
	}
}
