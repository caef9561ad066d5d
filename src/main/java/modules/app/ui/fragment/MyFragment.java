/*
 * Shows the signed-in user's name and id on the My tab, and opens the orders, cache-clearing and
 * app-market screens. xUtils inflates the layout and fills the annotated fields in onCreateView.
 * It also binds each @Event method to a click on its view id, so the fields are usable from
 * onViewCreated on.
 */
package modules.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brineria.xxyyyft.R;
import com.brineria.xxyyyft.application.MyApplication;
import com.brineria.xxyyyft.set.ClearActivity;
import com.brineria.xxyyyft.user.AppMarketActivity;
import com.brineria.xxyyyft.user.UserOrderActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import library.core.base.user.UserInfo;

/** My: the signed-in user, the orders, clearing the cache and the app market. */
@ContentView(R.layout.shell_fragment_my)
public class MyFragment extends Fragment {
    @ViewInject(R.id.shell_name_tv)
    public TextView name_tv;
    @ViewInject(R.id.shell_user_tv)
    public TextView user_tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared UserInfo is read only when the view is created, so later changes show only
        // after the view is rebuilt.
        UserInfo myuser = MyApplication.userInfo;
        name_tv.setText(myuser.nickname);
        // The VIP flag chooses the suffix, so user 42 without VIP reads "用户ID：42  普通用户".
        user_tv.setText("用户ID：" + myuser.userId + (myuser.isVip ? "  VIP会员" : "  普通用户"));
    }

    @Event(R.id.shell_order_tv)
    private void orders(View view) {
        startActivity(new Intent(getActivity(), UserOrderActivity.class));
    }

    @Event(R.id.shell_clear_tv)
    private void clear(View view) {
        startActivity(new Intent(getActivity(), ClearActivity.class));
    }

    @Event(R.id.shell_market_tv)
    private void market(View view) {
        startActivity(new Intent(getActivity(), AppMarketActivity.class));
    }
}
