/*
 * Runs the launch screen. On first launch it shows a consent panel for the privacy policy and
 * license; once consent is stored, it posts a device login through AsyncHttpPost, whose reply
 * arrives in appsHandler. appsHandler copies the reply into myuser and AppConfig and saves a newly
 * assigned user id. For a non-VIP user whose first ad has type 1 and target 0 or 2, it builds a
 * one-page ViewPager, starts the 3 s rotation task and a 10 s AdCountDownTimer. Three delayed
 * paths lead to LoginActivity and each finishes this activity: no ad (1.5 s), closing the ad (2 s)
 * or the timer ending (1 s).
 */
package com.brineria.xxyyyft;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import common.app.core.AppConfig;
import common.app.core.model.AdItem;
import common.app.core.util.ToastUtil;
import common.app.core.util.ChannelUtil;
import common.app.core.util.SpUtil;
import com.brineria.xxyyyft.http.AsyncHttpPost;
import com.brineria.xxyyyft.application.MyApplication;
import com.brineria.xxyyyft.book.Book;
import com.brineria.xxyyyft.user.UserXieyiActivity;
import com.brineria.xxyyyft.user.UserYinsiActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.gyf.immersionbar.ImmersionBar;
import common.app.core.util.JsonUtil;

@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {
    @ViewInject(R.id.llselect)
    private LinearLayout llselect;
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.close_tv)
    private TextView close_tv;
    @ViewInject(R.id.xieyi_rl)
    private RelativeLayout xieyi_rl;
    @ViewInject(R.id.ad_rl)
    private RelativeLayout ad_rl;
    @ViewInject(R.id.iv1)
    private ImageView iv1;
    @ViewInject(R.id.ty_bt)
    private Button ty_bt;
    @ViewInject(R.id.bty_bt)
    private Button bty_bt;
    @ViewInject(R.id.xieyi3_tv)
    private TextView xieyi3_tv;
    @ViewInject(R.id.xieyi4_tv)
    private TextView xieyi4_tv;

    /**
     * Consent state: 0 means unchecked, any other value checked. iv1 flips it in memory, and only
     * ty_bt saves it through SpUtil.saveXieyi.
     */
    private int xieyi;
    /**
     * One inflated page per ad, appended by createPageItems and never cleared; AdPagerAdapter
     * reads pages from this same list by index.
     */
    private List<View> viewList = new ArrayList();
    private ArrayList<AdItem> adsList;
    /**
     * Index of the shown ad page, shared by the delayed start-up runnable (which loads it from
     * SpUtil) and the rotation task.
     */
    private int now_ad_num = 0;
    private ImageOptions imageOptions;
    /**
     * Set when an ad image opens a link; the no-ad redirect checks it before starting
     * LoginActivity.
     */
    private boolean if_click_ad = false;
    private AdCountDownTimer m_counttimer;

    /**
     * Bound to the main looper so the reply can touch views directly;
     * AsyncHttpPost.getInstance(appsHandler) delivers the login result here as msg.what
     * HTTP_FUNC_APPLOGIN with a positional JSONArray in msg.obj.
     */
    public Handler appsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String info;

            if (msg != null) {
                if (msg.what == AsyncHttpPost.HTTP_FUNC_APPLOGIN) {
                    JSONArray params = (JSONArray) msg.obj;

                    if (params != null) {
                        // The reply is positional: 0 id, 1 VIP level, 2 score, 3 token, 4
                        // nickname, 5 VIP flag (true when above 0), 6 ads, 8 base URL and 9 share
                        // URL; absent entries fall back to 0 or "". AppConfig is updated before
                        // the id check, so even a rejected reply changes it.
                        int id = params.optInt(0, 0);
                        myuser.vipLevel = params.optInt(1, 0);
                        myuser.score = params.optInt(2, 0);
                        myuser.token = params.optString(3, "");
                        myuser.nickname = params.optString(4, "");
                        myuser.isVip = params.optInt(5, 0) > 0;
                        JSONArray ads = params.optJSONArray(6);
                        String baseUrl = params.optString(8, "");
                        String shareUrl = params.optString(9, "");
                        AppConfig.baseUrl = baseUrl;
                        AppConfig.shareUrl = shareUrl;

                        // An id of 0 leaves the stored user untouched. A different id while one is
                        // already stored aborts with a toast and no navigation; otherwise the id
                        // is adopted and saved under "UserID", the key onCreate reads.
                        if (id > 0) {
                            if (myuser.userId != id) {
                                if (myuser.userId > 0) {
                                    ToastUtil.showShort("用户信息出错，请退出后重试。");
                                    return;
                                } else {
                                    myuser.userId = id;
                                    SharedPreferences.Editor sp = getSharedPreferences("kaouyu", MODE_PRIVATE).edit();
                                    sp.putInt("UserID", myuser.userId);
                                    sp.apply();
                                }
                            }
                        }

                        // If the user id is still 0 here (for example stored 0 and reply id 0),
                        // control falls through to the "user info error" toast and nothing
                        // navigates.
                        if (myuser.userId > 0) {
                            boolean if_have_ad = false;

                            // Only the first ad entry is shown, but the whole array is saved
                            // through SpUtil.saveAds, which onCreate emptied. Each entry is
                            // positional: 0 file name, 1 link, 2 type, 3 target, 4 image URL.
                            if (!myuser.isVip) {
                                if (ads != null) {
                                    if (ads.length() > 0) {
                                        SpUtil.saveAds(WelcomeActivity.this, ads.toString());
                                        JSONArray ad = ads.optJSONArray(0);
                                        String filename = ad.optString(0, "");
                                        String link = ad.optString(1, "");
                                        int type = ad.optInt(2, 0);
                                        int target = ad.optInt(3, 0);
                                        String imageUrl = ad.optString(4, "");

                                        // A browser link such as ".../wxlink?id=5" becomes
                                        // ".../wxlink?id=5&source=com.brineria.xxyyyft"; the "&"
                                        // relies on the "?" the check requires.
                                        if (target == 0 && link.contains("wxlink?")) {
                                            link += "&source=com.brineria.xxyyyft";
                                        }

                                        // adItem.type stores the target, not the type, because the
                                        // page click handler branches on 0 (browser) or 2
                                        // (market).
                                        if (type == 1) {
                                            if (target == 0 || target == 2) {
                                                adsList = new ArrayList();
                                                AdItem adItem = new AdItem();
                                                adItem.setFileName(filename);
                                                adItem.imageUrl = imageUrl;
                                                adItem.type = target;
                                                adItem.setLink(link);
                                                adsList.add(adItem);
                                                // Built before the adapter is set, because
                                                // instantiateItem passes imageOptions to the image
                                                // loader.
                                                imageOptions =
                                                        new ImageOptions.Builder()
                                                                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                                                                .setLoadingDrawableId(R.mipmap.ic_launcher)
                                                                .setFailureDrawableId(R.mipmap.ic_launcher)
                                                                .build();
                                                createPageItems(adsList);
                                                viewPager.setAdapter(new AdPagerAdapter(viewList, adsList));

                                                // The pager stays hidden for 200 ms, then picks a
                                                // start page from the saved index. It advances and
                                                // saves index+1 only when more than one page lies
                                                // after it; otherwise it resets to 0. With one ad
                                                // and saved 0, 1 - 0 = 1 is not above 1, so page 0
                                                // is shown.
                                                viewPager.setVisibility(View.INVISIBLE);
                                                viewPager.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        viewPager.setVisibility(View.VISIBLE);
                                                        now_ad_num = SpUtil.getNowAdNum(WelcomeActivity.this);
                                                        if (adsList.size() - now_ad_num > 1) {
                                                            SpUtil.saveNowAdNum(WelcomeActivity.this, now_ad_num + 1);
                                                            viewPager.setCurrentItem(now_ad_num + 1, false);
                                                        } else {
                                                            SpUtil.saveNowAdNum(WelcomeActivity.this, 0);
                                                            viewPager.setCurrentItem(0, false);
                                                        }
                                                    }
                                                }, 200);

                                                // Runs the rotation task at once and then every 3 s,
                                                // so it also moves now_ad_num before the delayed
                                                // runnable above reloads it.
                                                handler.post(task);

                                                ad_rl.setVisibility(View.VISIBLE);

                                                // Ten seconds in 1 s ticks: each tick relabels
                                                // close_tv, and onFinish hides the ad and opens
                                                // login a second later.
                                                m_counttimer = new AdCountDownTimer(1000 * 10, 1000);
                                                m_counttimer.start();

                                                if_have_ad = true;
                                            }
                                        }
                                    }
                                }
                            }

                            // Without an ad, login opens after 1.5 s unless an ad click happened
                            // first.
                            if (!if_have_ad) {
                                Handler delayHandler = new Handler();
                                delayHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (!if_click_ad) {
                                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                }, 1500);
                            }

                            // Returning here skips the error toast below for every valid user.
                            return;
                        }

                        info = "用户信息出错";
                    } else {
                        info = "解析登录信息错误";
                    }
                } else {
                    // Any other message code is shown as a request-service error that includes the
                    // numeric code.
                    info = "请求服务错误：" + msg.what;
                }

                ToastUtil.showShort(info);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        llselect.setVisibility(View.VISIBLE);

        // Restores user and book ids from the same preferences file appsHandler writes. When a
        // user is known, a Book holding only the book id is saved as JSON through SpUtil.saveBook.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        myuser.userId = sp.getInt("UserID", 0);
        myuser.bookId = sp.getInt("CurBook", 0);
        myuser.loadData(187);
        if (myuser.userId > 0) {
            Book curBook = new Book();
            curBook.setId(String.valueOf(myuser.bookId));
            SpUtil.saveBook(WelcomeActivity.this, JsonUtil.toJson(curBook));
        }
        // The saved ads are emptied on every launch, so only this launch's login reply fills them
        // again.
        SpUtil.saveAds(WelcomeActivity.this, "");

        // Without stored consent, the panel is brought to the front and login waits for ty_bt.
        // With consent, the channel is filled into extraInfo if it is empty and login starts at
        // once.
        xieyi = SpUtil.getXieyiState(this);
        if (xieyi == 0) {
            iv1.setImageResource(R.mipmap.radio);
            xieyi_rl.setVisibility(View.VISIBLE);
            xieyi_rl.bringToFront();
        } else {
            if (TextUtils.isEmpty(MyApplication.getInstance().extraInfo)) {
                MyApplication.getInstance().extraInfo = ChannelUtil.getChannel(getApplicationContext());
            }
            iv1.setImageResource(R.mipmap.radio2);
            xieyi_rl.setVisibility(View.GONE);

            // Login is keyed by the device id; its result is handled by appsHandler.
            AsyncHttpPost.getInstance(appsHandler).transform_login(MyApplication.deviceId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling stops onFinish from starting LoginActivity after this screen is gone, and
        // removing the task ends the 3 s ad loop.
        if (m_counttimer != null) {
            m_counttimer.cancel();
        }
        handler.removeCallbacks(task);
    }

    @Override
    public void setListener() {
        close_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing the ad leads to login after 2 s; the count-down no longer does.
                ad_rl.setVisibility(View.GONE);
                if (m_counttimer != null) {
                    m_counttimer.cancel();
                }

                // This local Handler shadows the field, so the rotation task keeps running until
                // onDestroy removes it.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 2000);
            }});

        // Accept is refused while the checkbox is unchecked. Otherwise it repeats onCreate's
        // consented path and saves consent, so the next launch skips the panel.
        ty_bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (xieyi == 0) {
                    ToastUtil.showLong("请先阅读《隐私政策》和《许可协议》，并勾选“同意”。");
                } else {
                    if (TextUtils.isEmpty(MyApplication.getInstance().extraInfo)) {
                        MyApplication.getInstance().extraInfo = ChannelUtil.getChannel(getApplicationContext());
                    }
                    SpUtil.saveXieyi(WelcomeActivity.this, 1);
                    xieyi_rl.setVisibility(View.GONE);

                    AsyncHttpPost.getInstance(appsHandler).transform_login(MyApplication.deviceId());
                }
            }});

        xieyi3_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserYinsiActivity.class);
                startActivity(intent);
            }});

        xieyi4_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserXieyiActivity.class);
                startActivity(intent);
            }});

        // Declining shows a toast, finishes this screen and exits the application.
        bty_bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ToastUtil.showLong("您将无法继续使用本软件！");
                finish();
                MyApplication.getInstance().exitApp();
            }});

        // Toggles the checkbox image and the in-memory state only; nothing is saved until ty_bt.
        iv1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (xieyi == 0) {
                    iv1.setImageResource(R.mipmap.radio2);
                    xieyi = 1;
                } else {
                    iv1.setImageResource(R.mipmap.radio);
                    xieyi = 0;
                }
            }});
    }

    /**
     * Drives the 10 s ad countdown started in appsHandler; it works on the outer activity's views
     * and fields.
     */
    public class AdCountDownTimer extends CountDownTimer {
        public AdCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Hides the ad and opens login after 1 s. Cancelling the already finished timer keeps
            // this path in line with the close button's.
            ad_rl.setVisibility(View.GONE);
            if (m_counttimer != null) {
                m_counttimer.cancel();
            }

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    goLoginActivity();
                }
            }, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated: 9400 ms until finish shows "9".
            close_tv.setText(" 关闭推荐 " + millisUntilFinished/1000);
        }
    }

    /**
     * Serves the pre-inflated pages from viewList, with positions aligned to ads; instantiateItem
     * returns the page view itself, so isViewFromObject compares identity.
     */
    public class AdPagerAdapter extends PagerAdapter {
        public final List<View> pageViews;
        public final List<AdItem> ads;

        public AdPagerAdapter(List<View> pageViews, List<AdItem> ads) {
            this.pageViews = pageViews;
            this.ads = ads;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaching the reused page lets a later instantiateItem add it again, since addView
            // rejects a view that still has a parent.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            ImageView imageView = view.findViewById(R.id.image_view);

            // use the cached file if present, otherwise load through the proxy
            String fileName = MyApplication.videoCacheDir + myuser.userId + "_" + ads.get(position).getFileName();
            File file = new File(fileName);
            String newUrl;
            if (!file.exists()) {
                newUrl = MyApplication.getProxy().getProxyUrl(ads.get(position).imageUrl + "&filename=" + ads.get(position).getFileName());
            } else {
                newUrl = fileName;
            }

            x.image().bind(imageView, newUrl, imageOptions, null);
            TextView tv = view.findViewById(R.id.text_view);
            // Page counter label, for example "1/1" for the single ad.
            tv.setText(String.valueOf(position + 1) + "/" + ads.size());

            container.addView(view);

            // Type 0 opens the link in a browser and type 2 opens the market page for the link as
            // an application id; other types do nothing. The catch shows a toast when no market
            // app can take the intent.
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AdItem ad = ads.get(position);

                    if (ad.type == 0) {
                        if_click_ad = true;
                        //使用浏览器在线打开
                        Uri issuesUrl = Uri.parse(ad.getLink());
                        Intent intent = new Intent(Intent.ACTION_VIEW, issuesUrl);
                        startActivity(intent);
                    } else if (ad.type == 2) {
                        try {
                            if_click_ad = true;
                            Uri uri = Uri.parse("market://details?id=" + ad.getLink());
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(it);
                        } catch (Exception e) {
                            ToastUtil.showShort("您的手机没有安装Android应用市场");
                            e.printStackTrace();
                        }
                    }
                }
            });

            return view;
        }
    }

    /**
     * Appends one viewpage_item per ad, inflated without a parent so that the adapter can attach
     * it later.
     */
    public void createPageItems(List<AdItem> adsList) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < adsList.size(); i++) {
            View vItem = inflater.inflate(R.layout.viewpage_item, null);
            viewList.add(vItem);
        }
    }

    /**
     * Posts the rotation task; onDestroy removes the task through this same instance.
     */
    private final Handler handler = new Handler();

    private final Runnable task = new Runnable() {
        public void run() {
            // Reschedules before advancing, so the loop keeps running every 3 s until onDestroy. It
            // wraps to 0 after the last ad, and with one ad it stays on 0.
            handler.postDelayed(this, 3000);//设置延迟时间，此处是3秒
            if (now_ad_num < adsList.size() - 1) {
                now_ad_num = now_ad_num + 1;
            } else {
                now_ad_num = 0;
            }
            viewPager.setCurrentItem(now_ad_num, false);
        }
    };

    /**
     * Used by the countdown's onFinish; finishing removes this screen from the back stack.
     */
    private void goLoginActivity() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Registers the toolbar as ImmersionBar's title bar so it sits below the status bar, and
     * requests dark status-bar icons.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar statusBar = ImmersionBar.with(this);
        statusBar.titleBar(R.id.toolbar);
        statusBar.statusBarDarkFont(true);
        statusBar.init();
    }
}
