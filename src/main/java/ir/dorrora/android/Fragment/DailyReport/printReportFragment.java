/*
 * Dialog whose buttons print the total, summary or detail report of the daily-report page
 * currently shown in the activity's ViewPager. Each print button waits 500 ms and finds that page
 * by the "android:switcher:" tag built from the pager id and current position. It then calls
 * doPrint with 1 for total, 3 for summary or 2 for detail. The cancel button and the back key both
 * close the dialog through cancel().
 */
package ir.dorrora.android.Fragment.DailyReport;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.smartpos.R;

public class printReportFragment extends DialogFragment {
    BootstrapButton btn_total;
    BootstrapButton btn_summary;
    BootstrapButton btn_detail;
    BootstrapButton btn_cancel;
    View _view;

    private View.OnClickListener OnclickAccept = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    boolean isForCreateView = true;
    private ViewPager viewPager;

    /**
     * Leaves the dialog cancelable, since the later setCancelable(true) overrides the earlier
     * false, and makes the host activity's window fill the screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //custom the view of DialogFragment
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        getDialog().setCancelable(false);
        _view = inflater.inflate(R.layout.fragment_print_reports, container, false);
        getActivity().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().setCancelable(true);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // On release of the back key it dismisses and returns false, so the event is not
                // consumed and default handling still runs.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            cancel();
                            return false;
                        default:
                            return false;
                    }
                }
                return false;
            }
        });
        initControls();
        return _view;
    }

    /**
     * Binds the four buttons and looks up the ViewPager in the activity's layout, which the print
     * buttons need in order to find the current page.
     */
    private void initControls() {
        btn_total = (BootstrapButton) _view.findViewById(R.id.btn_total);
        btn_summary = (BootstrapButton) _view.findViewById(R.id.btn_summary);
        btn_detail = (BootstrapButton) _view.findViewById(R.id.btn_detail);
        btn_cancel = (BootstrapButton) _view.findViewById(R.id.btn_cancledialog);
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }

        });
        btn_total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printTotal();
            }
        });
        btn_summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printSummary();
            }
        });
        btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printDetail();
            }
        });

        isForCreateView = true;
    }

    private void printDetail() {
        // Taken at the tap: the dialog may be closed before the delayed print runs.
        final FragmentManager fragmentManager = getFragmentManager();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The pager position is read when the delayed task runs, not at the tap, so a page
                // switch during the 500 ms changes which page prints.
                String tag = "android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem();
                AbstractDailyFragment page = (AbstractDailyFragment) fragmentManager.findFragmentByTag(tag);
                // Code 2 comes from the detail button.
                page.doPrint(2);
            }
        }, 500);
    }

    /**
     * Same delayed lookup as printDetail, sending code 3.
     */
    private void printSummary() {

        final FragmentManager fragmentManager = getFragmentManager();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String tag = "android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem();
                AbstractDailyFragment page = (AbstractDailyFragment) fragmentManager.findFragmentByTag(tag);
                page.doPrint(3);
            }
        }, 500);
    }

    /**
     * Same delayed lookup, sending code 1 for the total button.
     */
    private void printTotal() {
        final FragmentManager fragmentManager = getFragmentManager();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String tag = "android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem();
                AbstractDailyFragment page = (AbstractDailyFragment) fragmentManager.findFragmentByTag(tag);
                page.doPrint(1);
            }
        }, 500);
    }


    void enter_complete() {
        getDialog().dismiss();
    }

    /**
     * Dismisses without printing; both the cancel button and the back key call it.
     */
    void cancel() {
        getDialog().dismiss();
    }

    private void showDialogChangeSwitchAlert() {
    }

    /**
     * Shows the localized success string as a success message.
     */
    private void showSuccessMessage() {
        String prosess_isSucces = getResources().getString(R.string.alert_prosess_isSuccess);
        Message.getInstance().showMessage(getActivity(), Message.MessageType.success, prosess_isSucces);
    }

    /**
     * Shows a fixed error text as an error message.
     */
    private void showErrorMessage() {
        Message.getInstance().showMessage(getActivity(), Message.MessageType.error, "مقادیر آی پی یا پورت نامعتبر می باشد .");
    }

}
