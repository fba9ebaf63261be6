/*
 * When the payment SDK is in third-party mode and the request's type is Reprint, the request is
 * handed back with RESULT_OK. Otherwise no result is set. In both cases the activity finishes at
 * once.
 */
package ir.dorrora.android.smartpos;

import android.content.Intent;
import android.os.Bundle;

import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.TransactionType;

// Returns reprint requests from third-party apps to the caller

public class ThirdPartyReprintActivity extends BaseActivity {


    Intent intent;
    Request request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_reprint);

        intent = getIntent();

        request = (Request) getIntent().getSerializableExtra("request");

        if (MyApplication.getInstance().SDK.getPayment().getIsThridParty() && request.getTransactionType() == TransactionType.Reprint) {
            intent.putExtra("request",request);
            setResult(RESULT_OK, intent);

        }
        finish();
    }
}
