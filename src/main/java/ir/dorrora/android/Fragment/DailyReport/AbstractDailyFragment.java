/*
 * Base for daily report tabs: subclasses supply generate, which loads rows for a date filter, and
 * three print variants. This class maps a numeric print type to those variants and builds a
 * date-only copy of a filter. It passes printer results to the hosting DailyReportActivity as a
 * toast, and refill lets a reloaded list replace rows without swapping the adapter's list
 * instance.
 */
package ir.dorrora.android.Fragment.DailyReport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.List;

import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Model.DailyDateFilterItems;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.smartpos.BaseActivity;
import ir.dorrora.android.smartpos.DailyReportActivity;
import ir.dorrora.android.smartpos.R;

public abstract class AbstractDailyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.fragment_alltransaction, container, false);

        // reload runs generate with a fresh filter before the view is returned, so a subclass's
        // generate runs while this view is still being built.
        reload(new DailyDateFilterItems());
        return _view;
    }

    public void reload(DailyDateFilterItems dailyDateFilterItems) {
        generate(dailyDateFilterItems);
    }

    public void doPrint(int _printType) {
        // Type 1 prints the plain report, 2 the detail report and 3 the summary; any other value
        // does nothing.
        switch (_printType) {
            case (1):
                print();
                break;
            case (2):
                printDetail();
                break;
            case (3):
                printSummary();
                break;
        }
    }

    public DailyDateFilterItems generateTime(DailyDateFilterItems dailyDateFilterItems) {
        // Only the year, month and day of both range ends are passed on; hour, minute, second and
        // other filter settings of the input are not copied.
        return new DailyDateFilterItems(
                dailyDateFilterItems.getYear(),
                dailyDateFilterItems.getMonth(),
                dailyDateFilterItems.getDay(),
                dailyDateFilterItems.getYear_To(),
                dailyDateFilterItems.getMonth_To(),
                dailyDateFilterItems.getDay_To());

    }

    /**
     * Casts the host activity to DailyReportActivity, so this only works while the fragment is
     * attached to that activity.
     */
    public void printerMessage(PrintController printController, int responseCode) {
        ((DailyReportActivity)getActivity()).printerMessage(BaseActivity.MessageShowType.toast, printController, responseCode);
    }

    /**
     * Moves the rows of a reloaded list into the list the adapter already shows and returns that
     * list, so the adapter and the tab keep one list. A null or the same list comes back as it is.
     */
    protected static List<Transactions> refill(List<Transactions> shown, List<Transactions> loaded) {
        if (loaded != null && loaded != shown) {
            // Example: shown holds 3 rows and loaded holds 5, so shown is emptied, then takes
            // those 5, and the instance the adapter already has is returned.
            shown.clear();
            shown.addAll(loaded);
            return shown;
        }
        return loaded;
    }

    protected abstract void generate(DailyDateFilterItems dailyDateFilterItems);

    protected abstract void print();

    protected abstract void printDetail();

    protected abstract void printSummary();
}
