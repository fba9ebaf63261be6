package ir.dorrora.android.Fragment.Scanner;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.dorrora.android.smartpos.R;
import ir.dorrora.android.smartpos.ScannerActivity;

/**
 * The scanning screen on PAX devices. The scan itself runs in ScannerTester, which reports to
 * ScannerActivity.handler; this screen only offers to cancel, which the handler treats as the
 * scanner closing (code 1).
 */
public class ScanFragment extends Fragment {

    View _view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.fragment_scan, container, false);
        _view.findViewById(R.id.btn_cancel).setOnClickListener(onClickCancel);
        return _view;
    }

    private View.OnClickListener onClickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = "";
            ((ScannerActivity) getActivity()).handler.sendMessage(msg);
        }
    };
}
