/*
 * Restarts the app's local WebSocket server when it is marked active but its recorded connectivity
 * status is closed. Run wraps doCheck in start and stop log lines. doCheck skips the work while
 * the print screen is current or the POS busy flag is set. Otherwise it stops any existing server,
 * starts a new one on a fixed port and resets the shared transaction state on MyApplication.
 */
package ir.dorrora.android.Jobscheduler;

import android.content.Context;
import android.widget.Toast;

import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.PrintActivity;
import ir.dorrora.android.smartpos.WBServer;

import java.net.UnknownHostException;

public class WebSocketCheckerJob {

	private static WebSocketCheckerJob _instance;
	private Context _context;

	public static WebSocketCheckerJob getInstance(Context context) {
		if(_instance==null)
			_instance=new WebSocketCheckerJob(context);
		return _instance;
	}

	private WebSocketCheckerJob(Context context) {
		this._context=context;
	}

	public void Run() {
		String message;
		message = "Run WebSocketCheckerJob";
		CustomLogger.get_Instance().Info(message);

		doCheck();

		message = "Stop WebSocketCheckerJob";
		CustomLogger.get_Instance().Info(message);
	}

	private void doCheck()
	{
    	if(isPrintActivity())
    	{
    		CustomLogger.get_Instance().Info("Controller","WebSocketCheckerJob.java","Action", "doCheck","Message"," ** job has ended!  Printer busy");
    		return ;
    	}
    	if(MyApplication.getInstance().posIsBusy)
    	{
    		CustomLogger.get_Instance().Info("Controller","WebSocketCheckerJob.java","Action", "doCheck","Message"," ** job has ended!  pos is busy");
    		return ;
    	}
		// Nothing happens unless the server is meant to be active and its status text is "closed"
		// in any letter case, so a server in any other state is left as it is.
		if(MyApplication.getInstance().webSocketStatus== IBussines.WebSocketStatus.Active)
		{
			if(MyApplication.getInstance().webSocketConnectivityStatus.equalsIgnoreCase("closed"))
			{
				CustomLogger.get_Instance().Info("Controller","WebSocketCheckerJob.java","Action", "doCheck","Message", " ** job started");
				try {
					// Restart the websocket server from scratch
					if(MyApplication.getInstance().server!=null)
					{
						// Because server is set to null after stopping, a failure while
						// constructing the new server leaves MyApplication with no server rather
						// than a stopped one.
						MyApplication.getInstance().server.stop();
						MyApplication.getInstance().server=null;

					}
					MyApplication.getInstance().server = new WBServer(1372,MyApplication.getInstance().context);
					// This is set before start so the new server can bind the same port again soon
					// after the previous one on it was stopped.
					MyApplication.getInstance().server.setReuseAddr(true);
					MyApplication.getInstance().server.start();
					// Resets the transaction state to Wait and clears any stored response, so
					// nothing received before the restart is read afterwards.
					MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Wait;
					MyApplication.getInstance().webSocketResponse=null;
				} catch (UnknownHostException e) {
					e.printStackTrace();
					Toast.makeText(MyApplication.getInstance().context, e.getMessage(),
							Toast.LENGTH_LONG).show();
					CustomLogger.get_Instance().Info("Controller","WebSocketCheckerJob.java","Action", "doCheck","Message", e.getMessage());
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}
	}

	private boolean isPrintActivity()
	{
		Context runningActivity = MyApplication.getInstance().context;
		if(runningActivity instanceof PrintActivity)
		{
			return true;
		}
		return false;
	}

}
