/*
 * Lists orders fetched from the server and lets the user switch to an order's course. onCreate
 * asks AsyncHttpPost for the order list and passes it myorderHandler. The handler runs on the main
 * looper, turns each row of the returned JSON array into an OrderItem and keeps them in
 * userOrders. OrderAdapter binds those items to row views through OrderViewHolder. Tapping a row
 * whose course id is above zero asks for confirmation, then records the course, clears saved user
 * info, closes the open activities and opens the login screen.
 */
package com.brineria.xxyyyft.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xxyyyft.BaseActivity;
import com.brineria.xxyyyft.LoginActivity;
import com.brineria.xxyyyft.R;
import com.brineria.xxyyyft.http.AsyncHttpPost;
import com.brineria.xxyyyft.application.MyApplication;
import com.brineria.xxyyyft.view.ListViewForScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import com.gyf.immersionbar.ImmersionBar;
import common.app.core.adapter.BaseListAdapter;
import common.app.core.model.OrderItem;
import common.app.core.util.SpUtil;
import common.app.core.util.DialogUtil;
import common.app.core.util.ToastUtil;

@ContentView(R.layout.activity_userorder_list)
public class UserOrderActivity extends BaseActivity {

	@ViewInject(R.id.left_ll)
	private LinearLayout left_ll;
	@ViewInject(R.id.title_tv)
	public TextView title_tv;
	@ViewInject(R.id.listview)
	public ListViewForScrollView listview;
	
	/**
	 * Null until the first order-list reply arrives, and rebuilt from scratch on each later one
	 * rather than appended to.
	 */
	public ArrayList<OrderItem> userOrders;
	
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
		title_tv.setText("我的订单");
		
		// The reply comes back through myorderHandler, which is built on the main looper so it can
		// update the list view directly.
		AsyncHttpPost.getInstance(myorderHandler).new_myorder();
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

	/**
	 * Only HTTP_FUNC_ORDERLIST replies are parsed, but the display step below runs for every
	 * message; if no orders have been parsed, any message shows the empty-orders toast.
	 */
	public Handler myorderHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				if (msg.what == AsyncHttpPost.HTTP_FUNC_ORDERLIST) {
					JSONArray data = (JSONArray) msg.obj;
					if (data != null) {
						userOrders = new ArrayList<OrderItem>();
						for (int i = 0; i < data.length(); i++) {
							OrderItem item = new OrderItem();
							// Each row is itself an array read by position, and optString fills
							// any absent column with an empty string.
							JSONArray itemData = data.optJSONArray(i);
							// The title joins columns 0 and 1 with a space, so "Math" and "Book 2"
							// give "Math Book 2"; if both are missing the title is a single space.
							item.setTitle(itemData.optString(0, "")+ " "+ itemData.optString(1, ""));
							item.setPurchaseDate(itemData.optString(2, ""));
							item.setOrderNo(itemData.optString(3, ""));
							item.setPayment(itemData.optString(4, ""));
							item.expiry = itemData.optString(5, "");
							// Columns 6 and 7 are not read; a missing column 8 gives type -1.
							item.setType(itemData.optInt(8, -1));
							// A missing column 9 becomes course id "0", and tapping such a row
							// does nothing because only ids above zero open the switch dialog.
							item.setCourseId(String.valueOf(itemData.optInt(9, 0)));
							userOrders.add(item);
						}
					}
				}

				if (userOrders != null && userOrders.size() > 0) {
					// A new adapter and click listener are set on every message that finds orders,
					// replacing the earlier ones.
					listview.setAdapter(new OrderAdapter(getBaseContext(), userOrders));
					
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								final int position, long id) {
							if (parent == null) {
								return;
							}

							final OrderItem oi = (OrderItem) parent.getItemAtPosition(position);
							if (oi == null) {
								return;
							}

							// For items built in this handler, courseId comes from String.valueOf
							// of an int, so the parseInt below always gets digits.
							final String courseId = oi.getCourseId();
							final String title = oi.getTitle();
							
							// 订单带有课本时，可切换到该课本并重新登录
							if (Integer.parseInt(courseId) > 0) {
								DialogUtil.buildDialog(
										UserOrderActivity.this, 
										"切换课本",
										"确定切换到课本“" + title + "”吗？",
										null,
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();

												// The chosen course is set on myuser first. Then
												// saved user info is cleared, every open activity is
												// closed through MyApplication, and the login screen
												// is launched.
												myuser.setCurrentCourseId(Integer.parseInt(courseId));

												SpUtil.clearUserInfo(UserOrderActivity.this, "");
												MyApplication.getInstance().finishAllActivities();

												startActivity(new Intent(getApplicationContext(), LoginActivity.class));
											}
										},
										"取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}
										).show();
							}
						}
					});
					
				} else {
					ToastUtil.showToast("暂无订单记录");
				}
			}
		}
	};

	/**
	 * Holds the five text views of one row, so a recycled row skips the findViewById lookups.
	 */
	public static class OrderViewHolder {
		public TextView titleView;
		public TextView paymentView;
		public TextView orderNoView;
		public TextView dateView;
		public TextView expiryView;
		
		public OrderViewHolder(TextView title, TextView payment, TextView orderNo, TextView date, TextView expiry) {
			this.titleView = title;
			this.paymentView = payment;
			this.orderNoView = orderNo;
			this.dateView = date;
			this.expiryView = expiry;
		}
	}
	
	public static class OrderAdapter extends BaseListAdapter<OrderItem> {

		public OrderAdapter(Context context, ArrayList<OrderItem> list) {
			super(context, list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderViewHolder mHolder = null;
			// A row is inflated and its holder stored as the tag only when no recycled view is
			// offered; otherwise the tag set here is read back.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.order_list_item, parent, false);
				TextView title = convertView.findViewById(R.id.tv);
				TextView payment = convertView.findViewById(R.id.tv1);
				TextView orderNo = convertView.findViewById(R.id.tv2);
				TextView date = convertView.findViewById(R.id.tv3);
				TextView expiry = convertView.findViewById(R.id.tv4);
				mHolder = new OrderViewHolder(title, payment, orderNo, date, expiry);
				convertView.setTag(mHolder);
			} else {
				mHolder = (OrderViewHolder) convertView.getTag();
			}

			final OrderItem item = items.get(position);
			
			mHolder.titleView.setText(item.getTitle());
			mHolder.paymentView.setText("支付方式："+item.getPayment());
			mHolder.orderNoView.setText("订单号："+item.getOrderNo());
			mHolder.dateView.setText("购买日期："+item.getPurchaseDate());
			// Each label gets a fixed Chinese prefix, so an empty field still shows the prefix on
			// its own.
			mHolder.expiryView.setText("有效期："+item.expiry);
			
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}
	}
 
}
