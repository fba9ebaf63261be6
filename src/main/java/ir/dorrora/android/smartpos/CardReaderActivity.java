/*
 * Shows an animated card graphic and keeps the payment SDK's Mag input open only while the screen
 * is started: OpenMag runs in onStart and CloseMagExit runs in onStop.
 */
package ir.dorrora.android.smartpos;

import android.os.Bundle;

import ir.dorrora.android.Framework.AndroidHelper.GifImageView;

public class CardReaderActivity  extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_reader);

        GifImageView mGifImageView =findViewById(R.id.GifImageView);
        mGifImageView.setGifImageResource(R.drawable.ic_draw_card_2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opening it here rather than in onCreate means each restart after onStop opens it again.
        MyApplication.getInstance().SDK.getPayment().OpenMag();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.getInstance().SDK.getPayment().CloseMagExit();

    }
}
