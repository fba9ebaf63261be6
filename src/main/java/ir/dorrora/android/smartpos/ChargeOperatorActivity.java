/*
 * Lets the user pick an operator and one charge from the charge groups carried in the incoming
 * Request, then routes the narrowed request onward. Each group with a recognised English title
 * becomes a radio button in a SegmentedGroup. Checking a button rebuilds a RecyclerView of that
 * group's charges and recolours the header. For Topup requests the first selection is chosen from
 * the phone number prefix; otherwise one fixed operator type is auto-clicked. OnClick rebuilds the
 * request around the chosen charge and then returns it to the caller, opens the swipe-card screen
 * or opens a PIN screen chosen by device, while cancel paths return RESULT_CANCELED.
 */
package ir.dorrora.android.smartpos;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beardedhen.androidbootstrap.BootstrapWell;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import info.hoang8f.android.segmented.SegmentedGroup;

import ir.dorrora.android.Adapter.ListViewChargeAdapter;
import ir.dorrora.android.Controller.ChargeController;
import ir.dorrora.android.Controller.TerminalConfigController;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeType;
import ir.dorrora.android.Model.TerminalConfigModel.OperatorType;
import ir.dorrora.android.SDK.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class ChargeOperatorActivity extends BaseActivityWithTimeOut {
    Request request;
    LinearLayout linearLayoutSubMenu;
    SegmentedGroup segmentedGroup;

    FloatingActionButton btnBack;
    LinearLayout lin_main;
    BootstrapWell bootstrapWell;
    private List<ChargeModel> mChargeModels = new ArrayList<>();
    private ListViewChargeAdapter mUserAdapter;
    private RecyclerView mRecyclerView;

    /**
     * These fields are scroll bookkeeping for loadList's listener. isLoading becomes true once the
     * last visible position is within visibleThreshold of the item count.
     */
    private int lastVisibleItem, totalItemCount;
    private int visibleThreshold = 2;
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_charge_operator);
        // CloseMag runs on entry, before the request check, so it runs on every path, including
        // the early exits.
        MyApplication.getInstance().SDK.getPayment().CloseMag();
        request = (Request) getIntent().getSerializableExtra("request");



        if (request == null) {
            stopTimer();

            CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "Oncreate", "Message", "Request object is empty");
            // Without a request, a standalone launch goes back to IdleActivity. A third-party
            // caller instead gets RESULT_FIRST_USER, with "State" set to the InternalCallToSupport
            // id and the RspCode_105 text as "result".
            if (!MyApplication.getInstance().SDK.getPayment().getIsThridParty()) {
                NextState(IdleActivity.class.getName(), null);
            } else {
                Intent intent = new Intent();
                intent.putExtra("State", IBussines.CustomErrorCode.InternalCallToSupport.getId());
                intent.putExtra("result", this.getString(R.string.RspCode_105));
                setResult(RESULT_FIRST_USER, intent);
                finish();

            }

            return;
        }

        initControls();
        checkKeyboardA80(btnBack);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyUp(keyCode, event);
    }

    private void back() {
        stopTimer();
        Intent intent = new Intent();
        // The State and result extras are added only for third-party callers whose first charge
        // group is not Topup; otherwise the intent goes back without extras. get(0) expects the
        // request to hold at least one group.
        if (MyApplication.getInstance().SDK.getPayment().getIsThridParty() && (request.getChargeGroupModels().get(0).getChargeType() != ChargeType.Topup.getValue())) {
            intent.putExtra("State", IBussines.CustomErrorCode.CancelByUser.getId());
            intent.putExtra("result", this.getString(R.string.RspCode_118));

        }
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);

    }

    private void initControls() {
        btnBack = (FloatingActionButton) findViewById(R.id.btn_back);
        lin_main = (LinearLayout) findViewById(R.id.lin_main);
        bootstrapWell = findViewById(R.id.well_title);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();

            }
        });


        // createView reads request, which onCreate guarantees is non-null by returning early
        // otherwise.
        createView();
    }

    /**
     * Called on every operator change. It drops the previous RecyclerView from lin_main, then adds
     * a new one with the fixed id Id_charge_recyclerview that shows listModel through
     * ListViewChargeAdapter.
     */
    private void loadList(OperatorType type, final List<ChargeModel> listModel) {

        clearRecyclerView(lin_main);
        mChargeModels = new ArrayList<>();
        mRecyclerView = new RecyclerView(this);
        mRecyclerView.setId(R.id.Id_charge_recyclerview);
        lin_main.addView(mRecyclerView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mUserAdapter = new ListViewChargeAdapter(this, listModel, type);
        mRecyclerView.setAdapter(mUserAdapter);

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView
                .getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager
                        .findLastVisibleItemPosition();
                // Example: with 10 items and last visible position 8, the test 10 <= 8 + 2 holds,
                // so isLoading turns true. The !isLoading check means it only flips once.
                if (!isLoading
                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    isLoading = true;
                }

            }
        });
    }


    // Removes every RecyclerView child, one per pass, until none is left
    private void clearRecyclerView(ViewGroup g) {
        boolean c = false;
        while (!c) {
            int count = g.getChildCount();
            int i;
            for (i = 0; i < count; i++) {
                View child = g.getChildAt(i);

                if (child instanceof RecyclerView) {
                    g.removeView(child);
                    break;
                }
            }

            // A removal shifts later children down, so the scan restarts after each one. The loop
            // ends only when a full pass reaches i == count without a match, and an empty group
            // ends on the first pass.
            if (i == count) c = true;
        }

    }


    private void createView() {
        // With fewer than 4 groups, a LinearLayout wraps a HorizontalScrollView that holds the
        // SegmentedGroup. With 4 or more the nesting is reversed: the scroll view wraps a
        // LinearLayout around the group.
        if (request.getChargeGroupModels().size() < 4) {
            LinearLayout linearLayout = createLinearLayout();

            HorizontalScrollView horizontalScrollView = createHorizontalScrollView();
            segmentedGroup = createSegmentedGroup();
            horizontalScrollView.addView(segmentedGroup);
            linearLayout.addView(horizontalScrollView);
            lin_main.addView(linearLayout);
        } else {
            HorizontalScrollView horizontalScrollView = createHorizontalScrollView();
            LinearLayout linearLayout = createLinearLayout();
            segmentedGroup = createSegmentedGroup();
            linearLayout.addView(segmentedGroup);
            horizontalScrollView.addView(linearLayout);
            lin_main.addView(horizontalScrollView);
        }
        // segmentedGroup must be assigned before this call, because setOperationForTopup reads the
        // field rather than this parameter.
        createOperaotr(segmentedGroup);
    }

    private void addButton(SegmentedGroup segmentedGroup, int drawable, final String tag, final int id) {
        // Each button is inflated from radio_button_item with no parent. It is tagged with the
        // OperatorType name, which the checked-change listener later maps back to the enum.
        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button_item, null);
        rb.setButtonDrawable(drawable);
        rb.setTag(tag);
        rb.setId(id);
        segmentedGroup.addView(rb);
        segmentedGroup.updateBackground();        // This is important after adding radio buttons
        // Topup requests stop here, because their first selection comes from setOperationForTopup
        // after all buttons exist.
        if (request.getChargeGroupModels().get(0).getChargeType() == ChargeType.Topup.getValue()) {
            return;
        }
        OperatorType type = OperatorType.getEnumByName(tag);
        // post defers the clicks until the button is attached. The first performClick checks the
        // button and fires OnCheckedChangeOperator to load its list; a RadioButton that is already
        // checked stays checked on the second click.
        if (type == OperatorType.mci || type == OperatorType.mci_topup)
            rb.post(new Runnable() {
                @Override
                public void run() {
                    rb.performClick();
                    rb.performClick();
                }
            });
    }

    private void createOperaotr(SegmentedGroup segmentedGroup) {

        // Adds one button per group, in the groups' order. A group whose OperatorType has no case
        // in the switch adds no button.
        for (ChargeGroupModel chargeGroupModel :
                request.getChargeGroupModels()) {
            switch (OperatorType.getEnumByName(chargeGroupModel.getTitleEn())) {

                case rightel:
                    addButton(segmentedGroup, R.drawable.ic_raitel, OperatorType.rightel.toString(), R.id.Id_rightel);
                    break;
                case irancell:
                    addButton(segmentedGroup, R.drawable.ic_irancel, OperatorType.irancell.toString(), R.id.Id_irancell);
                    break;
                case mci:
                    addButton(segmentedGroup, R.drawable.ic_mci, OperatorType.mci.toString(), R.id.Id_mci);
                    break;
                case samantel:
                    addButton(segmentedGroup, R.drawable.ic_samantel, OperatorType.samantel.toString(), R.id.Id_samantel);
                    break;
                case rightel_topup:
                    addButton(segmentedGroup, R.drawable.ic_raitel, OperatorType.rightel_topup.toString(), R.id.Id_rightel_topup);
                    break;
                case irancell_topup:
                    addButton(segmentedGroup, R.drawable.ic_irancel, OperatorType.irancell_topup.toString(), R.id.Id_irancell_topup);
                    break;
                case mci_topup:
                    addButton(segmentedGroup, R.drawable.ic_mci, OperatorType.mci_topup.toString(), R.id.Id_mci_topup);
                    break;
                case samanTel_topup:
                    addButton(segmentedGroup, R.drawable.ic_samantel, OperatorType.samanTel_topup.toString(), R.id.Id_samantel_topup);
                    break;

            }
        }
        // Whether the request is Topup is read from the first group only.
        if (request.getChargeGroupModels().get(0).getChargeType() == ChargeType.Topup.getValue()) {
            setOperationForTopup();
        }


    }

    private void setOperationForTopup() {

        int operator;
        // The prefix tests run in order: three three-digit prefixes, then two four-digit ones,
        // then one more, and anything else falls to the last id. For example, "09221234567" fails
        // the first test and matches "0922" in the second.
        if (request.getPhoneNumber().startsWith("093") || request.getPhoneNumber().startsWith("090") || request.getPhoneNumber().startsWith("094"))
            operator = R.id.Id_irancell;
        else if (request.getPhoneNumber().startsWith("0921") || request.getPhoneNumber().startsWith("0922"))
            operator = R.id.Id_rightel;
        else if (request.getPhoneNumber().startsWith("0999"))
            operator = R.id.Id_samantel;
        else
            operator = R.id.Id_mci;
        // The prefix-based id is kept only if that operator's group has charges; otherwise
        // defineDefaultIndex substitutes the first operator that has some.
        operator = defineDefaultIndex(operator);
        int count = segmentedGroup.getChildCount();

        for (int i = 0; i < count; i++) {
            final RadioButton radioButton = (RadioButton) segmentedGroup.getChildAt(i);
            // Buttons are matched by view id, so only a button created with one of the four ids
            // used above can be picked. The posted runnable enables the button and then clicks it,
            // which fires the checked-change listener.
            if (radioButton.getId() == operator) {
                radioButton.post(new Runnable() {
                    @Override
                    public void run() {
                        radioButton.setEnabled(true);
                        radioButton.performClick();

                    }
                });
            }
        }
    }

    /**
     * Collects, in group order, the ids of groups whose trimmed English title exactly matches one
     * of the four case-sensitive strings and that hold at least one charge. It returns
     * defaultIndex if that id is in the list, otherwise the first listed id; for example, a
     * preferred id absent from [X, Y] returns X. With an empty list, get(0) throws
     * IndexOutOfBoundsException.
     */
    private int defineDefaultIndex(int defaultIndex) {
        ArrayList<Integer> enableButton = new ArrayList<>();
        for (int i = 0; i < request.getChargeGroupModels().size(); i++) {

            switch (request.getChargeGroupModels().get(i).getTitleEn().trim()
            ) {
                case "Irancell":
                    if (request.getChargeGroupModels().get(i).getCharges().size() > 0)
                        enableButton.add(R.id.Id_irancell);
                    break;
                case "Rightel":
                    if (request.getChargeGroupModels().get(i).getCharges().size() > 0)
                        enableButton.add(R.id.Id_rightel);
                    break;
                case "MCI":
                    if (request.getChargeGroupModels().get(i).getCharges().size() > 0)
                        enableButton.add(R.id.Id_mci);
                    break;
                case "SamanTel":
                    if (request.getChargeGroupModels().get(i).getCharges().size() > 0)
                        enableButton.add(R.id.Id_samantel);
                    break;
            }
        }
        for (Integer id :
                enableButton) {
            if (defaultIndex == id)
                return defaultIndex;
        }
        return enableButton.get(0);

    }

    /**
     * Runs when a charge is chosen for an operator. The request is rebuilt to hold a single group
     * containing that single charge, so later screens see only this selection.
     */
    public void OnClick(OperatorType operatorType, ChargeModel chargeModel) {
        stopTimer();
        List<ChargeGroupModel> chageGroups = new ArrayList<>();
        ChargeGroupModel chargeGroupModel = new ChargeGroupModel();
        List<ChargeModel> chageListModel = new ArrayList<>();
        chageListModel.add(chargeModel);
        chargeGroupModel.setCharges(chageListModel);

        // The title comes from ChargeController, looked up by the operator's value, not taken from
        // the selected group.
        chargeGroupModel.setTitleFa(new ChargeController(this).getTitleOperatorType(operatorType.getValue()));
        TerminalConfigController terminalConfigController = new TerminalConfigController(this);
        List<ChargeGroupModel> chargeListGroupModel = terminalConfigController.GetChargeGroupModel();

        try {
            // Takes operatorId from the first configured group with the same ChargeGroupID and
            // getChargeType() == 1. Any exception is printed and ignored, which leaves operatorId
            // unset.
            for (ChargeGroupModel item :
                    chargeListGroupModel) {
                if (item.getChargeGroupID() == chargeModel.getChargeGroupID()) {
                    if (item.getChargeType() == 1) {

                        chargeGroupModel.setOperatorId(item.getOperatorId());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The charge type is copied from the original first group before that list is replaced
        // three lines below.
        chargeGroupModel.setChargeType(request.getChargeGroupModels().get(0).getChargeType());
        chageGroups.add(chargeGroupModel);
        // The amount becomes a long by turning it into text and parsing that text, so this
        // succeeds only when the text is a plain integer.
        request.setAmount(Long.parseLong(String.valueOf(chargeModel.getAmount())));
        request.setChargeGroupModels(chageGroups);
        // The swipe-card flag takes precedence and opens SwipeCardActivity even for third-party
        // calls. A third-party call without that flag returns the rebuilt request with RESULT_OK.
        if (MyApplication.getInstance().SDK.getPayment().getIsThridParty() || MyApplication.getInstance().SDK.getPayment().getIsSwipeCardActivity()) {
            if (MyApplication.getInstance().SDK.getPayment().getIsSwipeCardActivity())
                NextState(SwipeCardActivity.class.getName(), request);
            else {
                Intent intent = new Intent();
                intent.putExtra("request", request);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {

            // Otherwise the PIN screen depends on the device: the brand check comes first, then a
            // case-insensitive check of the device name.
            if (MyApplication.getInstance().terminalInfo.getDeviceBrand() == DeviceType.Newland) {
                NextState(Pin_newLand_Activity.class.getName(), request);
            } else if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80")) {

                // The conditions short-circuit, so PP_Test_PinPad_Module is called only when the
                // merchant pinpad is Active and isPinPadEnable is set. If it returns -2, the flow
                // falls back to PinActivity.
                if (MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active && MyApplication.getInstance().isPinPadEnable && MyApplication.getInstance().pinPad.PP_Test_PinPad_Module() != -2)
                    NextState(PinActivityExPinPad.class.getName(), request);
                else
                    NextState(PinActivity.class.getName(), request);
            } else {
                NextState(PinActivity.class.getName(), request);
            }
        }
    }

    private SegmentedGroup createSegmentedGroup() {

        SegmentedGroup segmentedGroup = new SegmentedGroup(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        segmentedGroup.setLayoutParams(layoutParams);
        segmentedGroup.setOrientation(LinearLayout.HORIZONTAL);
        // OnCheckedChangeOperator is a field initializer, assigned during construction before
        // onCreate runs, so it is non-null here.
        segmentedGroup.setOnCheckedChangeListener(OnCheckedChangeOperator);
        return segmentedGroup;
    }

    private LinearLayout createLinearLayout() {

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return linearLayout;
    }

    private HorizontalScrollView createHorizontalScrollView() {
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParam.gravity = Gravity.CENTER;
        horizontalScrollView.setLayoutParams(linearLayoutParam);
        return horizontalScrollView;
    }

    private TextView createTextView(String tag) {

        TextView textView = new TextView(this);
        textView.setText(tag);
        return textView;
    }

    private RadioGroup.OnCheckedChangeListener OnCheckedChangeOperator = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            {
                stopTimer();
                // Stopping and then starting the timer restarts the timeout on every operator
                // switch.
                startTimer();
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                OperatorType type = OperatorType.getEnumByName(radioButton.getTag().toString());
                List<ChargeModel> chargeModels = null;
                for (int i = 0; i < request.getChargeGroupModels().size(); i++) {
                    // Titles are matched trimmed and case-insensitively against the enum name, and
                    // setting i to the size ends the loop at the first match. If no group matches,
                    // chargeModels stays null and is passed to loadList as is.
                    if (request.getChargeGroupModels().get(i).getTitleEn().trim().toLowerCase().equals(type.toString().trim().toLowerCase())) {
                        chargeModels = request.getChargeGroupModels().get(i).getCharges();
                        i = request.getChargeGroupModels().size();
                    }
                }
                loadList(type, chargeModels);

                // Each operator and its _topup counterpart share one colour, which is applied to
                // both the segment tint and the header well.
                switch (type) {
                    case mci:
                    case mci_topup:
                        segmentedGroup.setTintColor(getResources().getColor(R.color.charge_mci));
                        bootstrapWell.setBackgroundColor(getResources().getColor(R.color.charge_mci));
                        break;
                    case rightel:
                    case rightel_topup:
                        segmentedGroup.setTintColor(getResources().getColor(R.color.charge_rithel));
                        bootstrapWell.setBackgroundColor(getResources().getColor(R.color.charge_rithel));

                        break;
                    case samantel:
                    case samanTel_topup:
                        segmentedGroup.setTintColor(getResources().getColor(R.color.charge_samantel));
                        bootstrapWell.setBackgroundColor(getResources().getColor(R.color.charge_samantel));

                        break;
                    case irancell:
                    case irancell_topup:
                        bootstrapWell.setBackgroundColor(getResources().getColor(R.color.charge_irancell));
                        segmentedGroup.setTintColor(getResources().getColor(R.color.charge_irancell));
                        break;

                }
            }
        }
    };

}
