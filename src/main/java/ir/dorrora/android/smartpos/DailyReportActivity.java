/*
 * Shows daily transaction reports in tabs and lets the user filter them, clear the filter, and
 * print the visible tab. The filter lives in a static field that other classes can read through
 * the static getter. A filter returned by FilterActivity is stored and pushed into the current
 * fragment's reload, while the remove button replaces it with an unfiltered All filter. The
 * current fragment is looked up by the tag FragmentPagerAdapter gives its pages,
 * "android:switcher:<pager id>:<position>". onCreate sets the SDK's daily-activity flag, and
 * onDestroy clears that flag and the static filter.
 */
package ir.dorrora.android.smartpos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import ir.dorrora.android.Fragment.DailyReport.AbstractDailyFragment;
import ir.dorrora.android.Fragment.DailyReport.BillPaymentReport;
import ir.dorrora.android.Fragment.DailyReport.ChargeReport;
import ir.dorrora.android.Fragment.DailyReport.DirectChargeReport;
import ir.dorrora.android.Fragment.DailyReport.SaleReport;
import ir.dorrora.android.Fragment.DailyReport.ShenaseReport;
import ir.dorrora.android.Fragment.DailyReport.printReportFragment;
import ir.dorrora.android.Model.DailyDateFilterItems;
import ir.dorrora.android.Model.TransactionStatus;

import java.util.ArrayList;
import java.util.List;

public class DailyReportActivity extends BaseActivity {
    /**
     * Static, so it is shared by every instance and reachable without an activity reference. It is
     * null until a filter is applied or removed, and onDestroy sets it back to null.
     */
    private static DailyDateFilterItems dailyDateFilterItems;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    View inflatedView;
    FloatingActionButton floatingActionButtonPrint;
    FloatingActionButton floatingActionButtonRemove;
    /**
     * Request code 1 is the only code onActivityResult handles.
     */
    private View.OnClickListener onClickFilter = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DailyReportActivity.this, FilterActivity.class);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    };

    private View.OnClickListener onClickPrint = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showDialogFragment();
        }
    };

    private View.OnClickListener onClickFilterRemove = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clearing builds a fresh filter with status All and filtering off, and reloads only
            // the visible tab; the other tabs keep whatever they last loaded. The remove button
            // then hides and the print button shows again.
            dailyDateFilterItems = new DailyDateFilterItems();
            dailyDateFilterItems.setTransactionStatus(TransactionStatus.All);
            dailyDateFilterItems.setIsFiltering(false);
            String tag = "android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem();
            AbstractDailyFragment fragment = (AbstractDailyFragment) getSupportFragmentManager().findFragmentByTag(tag);
            fragment.reload(dailyDateFilterItems);
            floatingActionButtonRemove.setVisibility(View.GONE);
            floatingActionButtonPrint.setVisibility(View.VISIBLE);
        }
    };

    public static DailyDateFilterItems getDailyDateFilterItems() {
        return dailyDateFilterItems;
    }

    public static void setDailyDateFilterItems(DailyDateFilterItems dailyDateFilterItems) {
        DailyReportActivity.dailyDateFilterItems = dailyDateFilterItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_daily_report);
        MyApplication.getInstance().setCurrent_lang_items(1);
        MyApplication.getInstance().SDK.getPayment().setIsDailyActivity(true);
        inflatedView = getLayoutInflater().inflate(R.layout.popup_filter_date, null);
        MyApplication.getInstance().context = DailyReportActivity.this;
        toolbar = findViewById(R.id.toolbar);
        // Posted, so the title is applied after this onCreate has finished, including the
        // setSupportActionBar call below.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                toolbar.setTitle(DailyReportActivity.this.getResources().getString(R.string.lbl_report_page_title));
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_custom)));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow goes to IdleActivity through NextState rather than
                // finishing this activity.
                NextState(IdleActivity.class.getName(), null);
            }
        });

        FloatingActionButton floatingActionButton = findViewById(R.id.filter_button_add);
        floatingActionButton.setOnClickListener(onClickFilter);
        floatingActionButtonRemove = findViewById(R.id.filter_button_remove);
        floatingActionButtonRemove.setOnClickListener(onClickFilterRemove);
        floatingActionButtonRemove.setVisibility(View.GONE);
        floatingActionButtonPrint = findViewById(R.id.filter_button_print);
        floatingActionButtonPrint.setOnClickListener(onClickPrint);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().SDK.getPayment().setIsDailyActivity(false);
        dailyDateFilterItems = null;
        super.onDestroy();
    }

    public void showDialogFragment() {
        FragmentManager fm = getSupportFragmentManager();
        printReportFragment printReportSheetFragment = new printReportFragment();
        printReportSheetFragment.show(fm, "fragment_edit_name");
    }

    /**
     * After a 500 ms delay, finds the visible tab's fragment and calls doPrint(1). Nothing happens
     * if no fragment carries that tag.
     */
    public void printTotal() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String tag = "android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem();
                AbstractDailyFragment fragment = (AbstractDailyFragment) getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    fragment.doPrint(1);
                }
            }
        }, 500);
    }

    /**
     * Same lookup and delay as printTotal, passing 2.
     */
    public void printDetail() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String tag = "android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem();
                AbstractDailyFragment fragment = (AbstractDailyFragment) getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    fragment.doPrint(2);
                }
            }
        }, 500);
    }

    /**
     * Same lookup and delay as printTotal, passing 3.
     */
    public void printSummary() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String tag = "android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem();
                AbstractDailyFragment fragment = (AbstractDailyFragment) getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    fragment.doPrint(3);
                }
            }
        }, 500);
    }

    /**
     * Reacts only to a confirmed filter from FilterActivity. A Failed status makes the print
     * button INVISIBLE, which keeps its layout space, and any other status shows it. The remove
     * button becomes visible, and only the current tab is reloaded with the new filter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            DailyDateFilterItems result = (DailyDateFilterItems) data.getSerializableExtra("result");
            setDailyDateFilterItems(result);
            if (result.getTransactionStatus() == TransactionStatus.Failed) {
                floatingActionButtonPrint.setVisibility(View.INVISIBLE);
            } else {
                floatingActionButtonPrint.setVisibility(View.VISIBLE);
            }
            String tag = "android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem();
            AbstractDailyFragment fragment = (AbstractDailyFragment) getSupportFragmentManager().findFragmentByTag(tag);
            floatingActionButtonRemove.setVisibility(View.VISIBLE);
            fragment.reload(result);

        }
    }

    /**
     * Page count and titles come from the lists filled by addFragment. getItem, which
     * FragmentPagerAdapter calls only when no fragment with a page's tag exists yet, builds a new
     * fragment from its own switch instead of returning the stored instance.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 3 gives ChargeReport; any position past 3 falls back to SaleReport.
            switch (position) {
                case 0:
                    return new SaleReport();
                case 1:
                    return new ShenaseReport();
                case 2:
                    return new BillPaymentReport();
                case 3:
                    return new ChargeReport();
                default:
                    return new SaleReport();
            }
        }

        @Override
        public int getCount() {
            // Equals the number of addFragment calls, four after setupViewPager.
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Adds four pages in order, and their titles become the tab labels once tabLayout is linked to
     * the pager in onCreate. Because getItem creates the fragments it shows, the instances made
     * here only count the pages and supply their titles.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        SaleReport Sale = new SaleReport();
        ShenaseReport ShenasehDar = new ShenaseReport();
        ChargeReport ChargeReport = new ChargeReport();
        DirectChargeReport DirectCharge = new DirectChargeReport();
        adapter.addFragment(Sale, getResources().getString(R.string.lbl_sale));
        adapter.addFragment(ShenasehDar, "خرید شناسه دار");
        adapter.addFragment(ChargeReport, getResources().getString(R.string.billPayment));
        adapter.addFragment(DirectCharge, getResources().getString(R.string.lbl_charge));
        viewPager.setAdapter(adapter);

    }
}
