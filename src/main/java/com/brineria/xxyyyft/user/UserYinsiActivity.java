/*
 * Shows the user privacy policy as HTML text and reuses the agreement screen's layout. onCreate
 * sets the title, turns on scrolling in the text view and requests the file named by
 * R.string.file_policy through AsyncHttpPost. policyHandler runs on the main looper and renders
 * element 0 of the returned JSON array with Html.fromHtml. Tapping the back area finishes the
 * screen.
 */
package com.brineria.xxyyyft.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xxyyyft.BaseActivity;
import com.brineria.xxyyyft.R;
import com.brineria.xxyyyft.http.AsyncHttpPost;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import com.gyf.immersionbar.ImmersionBar;

@ContentView(R.layout.activity_user_xieyi)
public class UserYinsiActivity extends BaseActivity {

	@ViewInject(R.id.left_ll)
	private LinearLayout left_ll;
	@ViewInject(R.id.title_tv)
	private TextView title_tv;
	@ViewInject(R.id.tvView)
	private TextView tvView;
	
	@Override
	public void initImmersionBar() {
		ImmersionBar mImmersionBar=ImmersionBar.with(this);
		mImmersionBar.titleBar(R.id.toolbar);
		mImmersionBar.statusBarDarkFont(true);//状态栏字体是深色
		mImmersionBar.init();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("用户隐私政策");
        
        // Without this movement method a long policy would be cut off instead of scrolling inside
        // the TextView.
        tvView.setMovementMethod(ScrollingMovementMethod.getInstance());
        
        AsyncHttpPost.getInstance(policyHandler).gethtml(getString(R.string.file_policy));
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
	}
 
	public Handler policyHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				if (msg.what == AsyncHttpPost.HTTP_FUNC_GETHTML) {
					JSONArray data = (JSONArray) msg.obj;
					if (data != null) {
						// An absent first element gives an empty string and a blank view; only
						// HTTP_FUNC_GETHTML messages change the text.
						String htmlString = data.optString(0, "");
						tvView.setText(Html.fromHtml(htmlString));
					}
				}

			}
		}
	};
}
