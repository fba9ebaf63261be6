/*
 * Drains the stored settlements in one background pass per start. A worker thread takes a
 * process-wide lock, reads every settlement through SettellmentController.SelectAll and passes
 * each session id to doSettlement. A thread that finds the lock taken skips the work, and each
 * thread ends by stopping the service with its own start id.
 */
package ir.dorrora.android.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import ir.dorrora.android.Controller.ReversalController;
import ir.dorrora.android.Controller.SettellmentController;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.Settellment;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Started by ReversalSettelmentController when settlements are pending. Sends every stored 0220,
 * oldest first, through SettellmentController.doSettlement on a worker thread, then stops. A start
 * that comes while a pass is running is dropped.
 */
public class SettelmentService extends Service {

    /**
     * Static, so it is shared by every instance and worker thread of this service. It is separate
     * from the reversal lock, so a settlement pass and a reversal pass can run at the same time.
     */
    private static final ReentrantLock reentrantLockSettelment = new ReentrantLock();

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
                // Returns at once without waiting; a thread that loses the race does no work but
                // still calls stopSelf.
                if (reentrantLockSettelment.tryLock()) {
                    try {
                        SettellmentController settellmentController = new SettellmentController(context);
                        List<Settellment> settellmentList = settellmentController.SelectAll();
                        if (settellmentList != null) {
                            Queue<Settellment> settellmentQueue = new LinkedList<>(settellmentList);
                            while (settellmentQueue.size() > 0) {
                                Settellment settellment = settellmentQueue.poll();
                                // A new ReversalController is built for every settlement and
                                // handed to doSettlement along with the session id. Any exception
                                // ends the rest of the pass through the catch below.
                                settellmentController.doSettlement(new ReversalController(context), settellment.getSessionId());
                            }
                        }
                    } catch (Exception e) {
                        CustomLogger.get_Instance().Error("SettelmentService", "onStartCommand", e);
                    } finally {
                        // Released in finally, so a failed pass still lets the next start run.
                        reentrantLockSettelment.unlock();
                    }
                }
                // Stops the service only if this is the latest start id, so a newer start keeps
                // the service alive for its own thread.
                stopSelf(startId);
            }
        }).start();
        // The service is not recreated after its process is killed; the next pass waits for an
        // explicit start.
        return START_NOT_STICKY;
    }
}
