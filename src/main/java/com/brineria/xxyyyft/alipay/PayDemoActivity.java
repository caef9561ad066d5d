/*
 * All three server replies come to payHandler on the main thread and move the screen forward one
 * step each. An unpaid order leads straight to a pay-code request; that reply stores tradeno,
 * draws the QR code and shows the check button. tradeno is the only state kept between replies,
 * and each press of the check button sends bookId with the latest tradeno. The back area of the
 * title bar just closes the screen.
 */
package com.brineria.xxyyyft.alipay;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xxyyyft.BaseActivity;
import com.brineria.xxyyyft.R;
import com.brineria.xxyyyft.http.AsyncHttpPost;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import com.gyf.immersionbar.ImmersionBar;
import common.app.core.util.DensityUtil;
import common.app.core.util.ToastUtil;
import qrcode.QrCodeEncoder;

/**
 * Buys the current book: reads its order state and price (108), asks for an Alipay pay code (113)
 * and shows it as a QR code; "已完成支付" asks whether that order is paid (115).
 */
@ContentView(R.layout.activity_spk_pay)
public class PayDemoActivity extends BaseActivity {
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.spk_pay_info_tv)
    private TextView info_tv;
    @ViewInject(R.id.spk_pay_qr_iv)
    private ImageView qr_iv;
    @ViewInject(R.id.spk_pay_state_tv)
    private TextView state_tv;
    @ViewInject(R.id.spk_pay_check_bt)
    private Button check_bt;
    /** The order the shown pay code belongs to. */
    private String tradeno;

    /**
     * Also pads the toolbar below the status bar, on top of the dark status-bar font the base
     * class sets.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.titleBar(R.id.toolbar);
        mImmersionBar.statusBarDarkFont(true);
        mImmersionBar.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("购买课程");
        // Runs after super.onCreate, so myuser and the injected views are ready.
        AsyncHttpPost.getInstance(payHandler).new_aliqueryorder(myuser.bookId);
    }

    @Override
    public void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        check_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is made visible only by the pay-code reply, which sets tradeno just
                // before that.
                AsyncHttpPost.getInstance(payHandler).comfirm_alicodepay(myuser.bookId, tradeno);
            }
        });
    }

    public Handler payHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONArray data;
            // Messages with any other code are ignored.
            switch (msg.what) {
                // [paid 0/1, book title, price]
                case AsyncHttpPost.HTTP_FUNC_ALIQUERYORDER:
                    data = (JSONArray) msg.obj;
                    // For example, title "Grade 3" and price "25.00" show as "Grade 3  ¥25.00".
                    info_tv.setText(data.optString(1) + "  ¥" + data.optString(2));
                    if (data.optInt(0) == 1) {
                        // Already paid, so no pay code is requested.
                        state_tv.setText("已购买");
                    } else {
                        // The price from this reply is sent back unchanged with the pay-code
                        // request.
                        AsyncHttpPost.getInstance(payHandler).getalicode(myuser.bookId, data.optString(2));
                    }
                    break;
                // [trade number, text of the pay code]
                case AsyncHttpPost.HTTP_FUNC_GETALICODE:
                    data = (JSONArray) msg.obj;
                    tradeno = data.optString(0);
                    // The pay-code text is drawn as a QR code 200 dp square, converted to pixels
                    // for this screen.
                    qr_iv.setImageBitmap(QrCodeEncoder.encode(data.optString(1),
                            DensityUtil.dp2px(PayDemoActivity.this, 200), Color.BLACK, null));
                    state_tv.setText("请用支付宝扫码付款");
                    check_bt.setVisibility(View.VISIBLE);
                    break;
                // [paid 0/1]
                case AsyncHttpPost.HTTP_FUNC_COMFIRM_ALIPAY:
                    data = (JSONArray) msg.obj;
                    // Only a 1 ends the purchase; otherwise the user can pay and press the button
                    // again.
                    if (data.optInt(0) == 1) {
                        ToastUtil.showToast("支付成功");
                        finish();
                    } else {
                        state_tv.setText("尚未支付，请付款后再查询");
                    }
                    break;
            }
        }
    };
}
