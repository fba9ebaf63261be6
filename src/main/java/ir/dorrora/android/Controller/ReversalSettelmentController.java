/*
 * Checks for pending reversal or settlement entries through ReversalController and
 * SettellmentController. isBusy also starts ReversalService or SettelmentService for each
 * non-empty queue, and hasAny only reports. DoWork returns null.
 */
package ir.dorrora.android.Controller;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ir.dorrora.android.Framework.Exception.NetworkException;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Service.ReversalService;
import ir.dorrora.android.Service.SettelmentService;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ReversalSettelmentController extends AbstractTransactionController {
    /**
     * Static, so every instance shares one lock, which guards only isBusy.
     */
    static Lock lock = new ReentrantLock();
    Context context;

    public ReversalSettelmentController(Context context) {
        super(context);
        this.context = context;
    }

    public boolean isBusy() {
        // tryLock does not wait. While another thread is inside isBusy, this call reports busy at
        // once without counting or starting anything.
        if (lock.tryLock()) {
            try {
                // Reversals are checked before settlements, and one call can start both services.
                // For example, 1 reversal and 0 settlements starts only ReversalService and
                // returns true.
                long countRev = new ReversalController(context).GetCount();
                if (countRev > 0) {
                    Log.e("wifi-test", "do revers....");
                    CustomLogger.get_Instance().Debug("Controller", "ReversalSettlementController", "action", "isBusy method.     ** Reversal Service Starting ... (going to send reversal)");
                    Intent internetIntent = new Intent(context, ReversalService.class);
                    context.startService(internetIntent);
                }
                long count = new SettellmentController(context).GetCount();
                if (count > 0) {
                    Log.e("wifi", "do settle....");
                    Intent internetIntent = new Intent(context, SettelmentService.class);
                    CustomLogger.get_Instance().Debug("Controller", "ReversalSettlementController", "action", "isBusy method.     ** Settlement Service Starting ... (going to sent 220)");
                    context.startService(internetIntent);
                }
                if (countRev > 0 || count > 0)
                    return true;
                else
                    return false;

            } finally {
                lock.unlock();

            }
        } else {
            return true;
        }

    }

    /**
     * Uses the same counts as isBusy, without the lock and without starting any service.
     */
    public boolean hasAny() {
        long countRev = new ReversalController(context).GetCount();
        long count = new SettellmentController(context).GetCount();
        if (countRev > 0 || count > 0)
            return true;
        else
            return false;
    }

    @Override
    public Response DoWork(Request Request) throws NetworkException {
        return null;
    }

}
