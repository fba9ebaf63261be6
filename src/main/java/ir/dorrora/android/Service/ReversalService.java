/*
 * Drains the stored reversals in one background pass per start. A worker thread takes a
 * process-wide lock, reads every reversal through ReversalController.SelectAll and hands each
 * session id to doReversal with false as its second argument. Overlap is settled by tryLock rather
 * than by waiting, and each thread stops the service with its own start id.
 */
package ir.dorrora.android.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import ir.dorrora.android.Controller.ReversalController;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.Reversal;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Started by ReversalSettelmentController when reversals are pending. Sends every stored 0420,
 * oldest first, through ReversalController.doReversal on a worker thread, then stops. A start that
 * comes while a pass is running is dropped.
 */
public class ReversalService extends Service {

    /**
     * The lock is static, so it is shared by every instance of this service and every worker
     * thread it starts. Together with tryLock it keeps at most one pass running.
     */
    private static final ReentrantLock reentrantLockReversal = new ReentrantLock();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // tryLock returns at once; a thread that misses the lock does no work and goes
                // straight to stopSelf.
                if (reentrantLockReversal.tryLock()) {
                    try {
                        ReversalController reversalController = new ReversalController(context);
                        List<Reversal> reversalList = reversalController.SelectAll();
                        if (reversalList != null) {
                            Queue<Reversal> reversalQueue = new LinkedList<>(reversalList);
                            while (reversalQueue.size() > 0) {
                                Reversal reversal = reversalQueue.poll();
                                // An exception thrown here ends the whole pass, because the catch
                                // wraps the loop. The reversals not yet sent are left for the next
                                // start.
                                reversalController.doReversal(reversal.getSessionId(), false);
                            }
                        }
                    } catch (Exception e) {
                        CustomLogger.get_Instance().Error("ReversalService", "onStartCommand", e);
                    } finally {
                        // The lock is released in finally, so a failed pass does not block later
                        // starts.
                        reentrantLockReversal.unlock();
                    }
                }
                // stopSelf with this start id stops the service only if no newer start has arrived
                // since, so a later start's thread is not cut off.
                stopSelf(startId);
            }
        }).start();
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed; nothing runs until the service is started again.
        return START_NOT_STICKY;
    }
}
