/*
 * Ties the device scan service to the fragment's visible lifetime. onStart registers for the
 * result broadcast and then sends the trigger, and onStop unregisters and sends a stop broadcast,
 * so a scan still running when the screen leaves is ended. Each result broadcast turns into one
 * message to the host activity's scanEventHandler, so the fragment must sit inside a
 * ScannerActivity.
 */
package ir.dorrora.android.Fragment.Scanner;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.dorrora.android.smartpos.R;
import ir.dorrora.android.smartpos.ScannerActivity;

/**
 * The scanning screen on Newland devices. It starts the device's scan service by broadcast and
 * passes its answer to ScannerActivity.scanEventHandler: 1 with the barcode, 2 when the scan
 * failed, 0 when the user cancels.
 */
public class ScannerNewLandfragment extends Fragment {

    private static final String ACTION_SCANNER_TRIG = "nlscan.action.SCANNER_TRIG";
    private static final String ACTION_STOP_SCAN = "nlscan.action.STOP_SCAN";
    private static final String ACTION_SCANNER_RESULT = "nlscan.action.SCANNER_RESULT";

    View _view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.fragment_scan, container, false);
        _view.findViewById(R.id.btn_cancel).setOnClickListener(onClickCancel);
        return _view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered before the trigger is sent, so an immediate answer is not
        // missed.
        IntentFilter filter = new IntentFilter(ACTION_SCANNER_RESULT);
        // The answer comes from the device's scan service, another app.
        if (Build.VERSION.SDK_INT >= 33)
            getActivity().registerReceiver(scanResultReceiver, filter, Context.RECEIVER_EXPORTED);
        else
            getActivity().registerReceiver(scanResultReceiver, filter);
        Intent trigger = new Intent(ACTION_SCANNER_TRIG);
        // seconds, the longest the service allows
        trigger.putExtra("SCAN_TIMEOUT", 9);
        getActivity().sendBroadcast(trigger);
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with the registration in onStart, so the receiver never
        // outlives the visible screen.
        getActivity().unregisterReceiver(scanResultReceiver);
        getActivity().sendBroadcast(new Intent(ACTION_STOP_SCAN));
        super.onStop();
    }

    private BroadcastReceiver scanResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extra names as sent by the scan service; only the first barcode field is read.
            String barcode = intent.getStringExtra("SCAN_BARCODE1");
            String state = intent.getStringExtra("SCAN_STATE");
            Message msg = Message.obtain();
            // A broadcast with state "ok" but no barcode also counts as a failed scan (2).
            if ("ok".equals(state) && barcode != null) {
                Bundle bundle = new Bundle();
                // The barcode is sent as a one-element array under the key held by
                // R.string.msg_barcodes.
                bundle.putStringArray(getString(R.string.msg_barcodes), new String[]{barcode});
                msg.what = 1;
                msg.setData(bundle);
            } else {
                msg.what = 2;
            }
            ((ScannerActivity) getActivity()).scanEventHandler.sendMessage(msg);
        }
    };

    private View.OnClickListener onClickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel only reports 0; stopping the service itself happens in onStop.
            Message msg = Message.obtain();
            msg.what = 0;
            ((ScannerActivity) getActivity()).scanEventHandler.sendMessage(msg);
        }
    };
}
