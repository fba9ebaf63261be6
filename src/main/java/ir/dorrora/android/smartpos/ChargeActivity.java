/*
 * This is the first charge screen. The user picks a ChargeType by button, and the matching charge
 * groups from terminal config are stored in the Request passed to the next screen. The Request
 * arrives as the "request" extra, and without it the screen goes straight back to IdleActivity.
 * Back, by key or by floating button, stops the timeout timer and returns to IdleActivity. The
 * Topup choice is disabled when terminal info says so.
 */
package ir.dorrora.android.smartpos;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.dorrora.android.Controller.TerminalConfigController;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeType;
import ir.dorrora.android.Model.TerminalConfigModel.TerminalInfoModel;

import java.util.ArrayList;
import java.util.List;

public class ChargeActivity extends BaseActivityWithTimeOut {

    Request request;
    LinearLayout lin_topup;
    LinearLayout lin_pin;
    TextView lbl_topup_disable;
    FloatingActionButton btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_charge);

        // The early return below skips initControls, so no view field is set when the extra is
        // missing.
        request = (Request) getIntent().getSerializableExtra("request");
        if (request == null) {
            stopTimer();
            CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "Oncreate", "Message", "Request object is empty");
            NextState(IdleActivity.class.getName(), null);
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
        // Back is handled first, and the key event still reaches the superclass afterwards.
        return super.onKeyUp(keyCode, event);
    }

    private void back() {
        stopTimer();
        NextState(IdleActivity.class.getName(), null);
    }

    public void click(View view) {
        stopTimer();
        Intent intent = null;

        // Each button's tag is a decimal string used as an index into ChargeType.values(), so tag
        // "0" selects the first declared constant. A non-numeric tag throws NumberFormatException.
        ChargeType type = ChargeType.values()[Integer.parseInt((String) view.getTag())];
        // The filtered groups replace the request's list before it is passed on, so the next
        // screen sees only groups of this type.
        request.setChargeGroupModels(filterChargeGroupModel(type));

        switch (type) {
            case Pin:
                intent = new Intent(this, ChargeOperatorActivity.class);
                break;
            case Topup:
                // The application-wide flag is set only on the Topup path.
                MyApplication.getInstance().isChargeTopupActivity = true;
                intent = new Intent(this, ChargeTopupActivity.class);
                break;
        }

        intent.putExtra("request", request);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);

    }

    /**
     * Loads every charge group from terminal config on each call. It keeps those whose
     * getChargeType() equals type.getValue(), matching the enum's value rather than its ordinal.
     * An empty config yields an empty list.
     */
    private List<ChargeGroupModel> filterChargeGroupModel(ChargeType type) {

        List<ChargeGroupModel> filterChargeGroupModel = new ArrayList<>();
        TerminalConfigController terminalConfigController = new TerminalConfigController(this);

        List<ChargeGroupModel> chargeListGroupModel = terminalConfigController.GetChargeGroupModel();

        for (ChargeGroupModel item :
                chargeListGroupModel) {
            if (item.getChargeType() == type.getValue()) {
                filterChargeGroupModel.add(item);
            }
        }
        return filterChargeGroupModel;
    }

    private void initControls() {
        lin_pin = (LinearLayout) findViewById(R.id.lin_pin);
        lin_topup = (LinearLayout) findViewById(R.id.lin_topup);
        btnBack = (FloatingActionButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();

            }
        });
        lbl_topup_disable = (TextView) findViewById(R.id.lbl_topup_disable);

        TerminalConfigController terminalController = new TerminalConfigController(getBaseContext());
        TerminalInfoModel terminalInfo = terminalController.GetTerminalInfo();
        // A null terminal info leaves Topup enabled. Only an explicit disabled flag disables the
        // layout and shows the notice label.
        if (terminalInfo != null && (!terminalInfo.isTopupEnabled())) {
            lin_topup.setEnabled(false);
            lbl_topup_disable.setVisibility(View.VISIBLE);
        }
    }

    private void setAnimate(LinearLayout myImageView, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        TranslateAnimation anim = new TranslateAnimation(fromXDelta,
                toXDelta, fromYDelta, toYDelta);
        anim.setDuration(1000);
        anim.setFillAfter(true);
        myImageView.startAnimation(anim);

    }

}
