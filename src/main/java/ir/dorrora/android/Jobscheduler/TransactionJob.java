/*
 * Runs one pass of automatic reversal and settlement handling from a single shared instance. Run
 * logs a start line, calls doAutoReversalAndSettelmant, then logs a stop line. That method returns
 * early with a log entry in four cases: the print screen is current, the POS busy flag is set, no
 * reversal or settlement records are counted, or the connectivity test fails under dial-up. Only
 * after every guard passes does it build a ReversalSettelmentController and call isBusy on it.
 */
package ir.dorrora.android.Jobscheduler;

import android.content.Context;

import ir.dorrora.android.Controller.ReversalController;
import ir.dorrora.android.Controller.ReversalSettelmentController;
import ir.dorrora.android.Controller.SettellmentController;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.Reversal;
import ir.dorrora.android.Model.Settellment;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.Service.DialUpHelper;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.PrintActivity;

import java.util.Queue;
import java.util.concurrent.locks.ReentrantLock;

public class TransactionJob {
	private static final String TAG=TransactionJob.class.getSimpleName();
	private static TransactionJob _instance;

	final ReentrantLock reentrantLockSettelment = new ReentrantLock();
	final ReentrantLock reentrantLockReversal = new ReentrantLock();
	Queue<Reversal> reversalQueue;
	Queue<Settellment> settellmentQueue;

	private Context _context;
	
	private TransactionJob(Context context) {
		this._context=context;
	}
	
	/**
	 * The Context passed on the first call is kept for the life of the instance, and contexts
	 * passed on later calls are ignored.
	 */
	public static TransactionJob getInstance(Context context)
	{
		if(_instance==null)
			_instance=new TransactionJob(context);
		return _instance;
	}

	public void Run() {
		String message;
		message = "Run TransactionJob";
		CustomLogger.get_Instance().Info(message);

		doAutoReversalAndSettelmant();
		
		message = "Stop TransactionJob";
		CustomLogger.get_Instance().Info(message);
	}
	
	void doAutoReversalAndSettelmant()
	{
    	// The printer and busy checks come before isAnything, so no controllers are built to count
    	// records while the terminal is occupied.
    	if(isPrintActivity())
    	{
    		CustomLogger.get_Instance().Info("Controller","TransactionJob.java","Action", "doAutoReversalAndSettelmant","Message"," ** job has ended!  Printer busy");
    		return ;
    	}
    	if(MyApplication.getInstance().posIsBusy)
    	{
    		CustomLogger.get_Instance().Info("Controller","TransactionJob.java","Action", "doAutoReversalAndSettelmant","Message"," ** job has ended!  pos is busy");
    		return;
    	}
    	if(!isAnything())
    	{
    		CustomLogger.get_Instance().Info("Controller","TransactionJob.java","Action", "doAutoReversalAndSettelmant","Message"," ** job has ended!  We don't hav any reversal or settlement");
    		return ;
    	}
    	if(!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context))
    	{
    		if(MyApplication.getInstance().isDialUp)
    		{
    			if(DialUpHelper.getInstance().isConnected()!=DialUpHelper.ModemStatus.DisConect)
    			{
    				CustomLogger.get_Instance().Info("Controller","TransactionJob.java","Action", "doAutoReversalAndSettelmant","Message"," ** job has ended!  No Connection");
    				return;
    			}
    		}
    	}
    	// This point is reached only when every guard above has let the pass continue.
    	ReversalSettelmentController reversalSettelmentController = new ReversalSettelmentController(_context);
    	reversalSettelmentController.isBusy();

	}

	private boolean isAnything()
	{
		ReversalController reversalController = new ReversalController(_context);
		long reveralCount = reversalController.GetCount();
		SettellmentController settellmentController=new SettellmentController(_context);
		long settlementCount=settellmentController.GetCount();
		// The pass is skipped only when both counts are zero or below. For example, 0 reversals
		// and 2 settlements returns true, so the job continues.
		if(reveralCount <= 0 && settlementCount <= 0)
		{
			return false;
		}
		return true;
	}

	private boolean isPrintActivity()
	{
		Context runningActivity = MyApplication.getInstance().context;
		// instanceof is false for a null context, so a missing current context counts as not
		// printing.
		if(runningActivity instanceof PrintActivity)
		{
			return true;
		}
		return false;
	}

}
