/*
 * Hosts a five-tab bottom bar that swaps fragments inside one container, R.id.main_flyt_content.
 * Each tab click opens a transaction in ft and records the tab in chooseIndex. It then calls
 * tabBgChange, which recolours the labels, creates that tab's fragment once, and either adds it as
 * the first fragment or lets switchContent hide the visible one and add or show the new one. The
 * shared transaction is committed on that path. On recreation, the saved chooseIndex and a flag
 * come back through the state bundle, and onResume rebuilds the chosen tab. A second back press
 * within one second exits the app.
 */
package com.brineria.xxyyyft;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brineria.xxyyyft.application.MyApplication;

import androidx.fragment.app.FragmentTransaction;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import com.gyf.immersionbar.ImmersionBar;
import modules.app.ui.fragment.BankFragment;
import modules.app.ui.fragment.CtkFragment;
import modules.app.ui.fragment.MyFragment;
import modules.app.ui.fragment.ScjFragment;
import modules.app.ui.fragment.SpkFragment;
import common.app.core.util.ToastUtil;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /**
     * Shown or hidden in onCreate depending on the has_gh extra; when hidden, the bank tab is the
     * starting tab.
     */
    @ViewInject(R.id.kyu_spk)
    public LinearLayout kyu_spk;
    @ViewInject(R.id.kyu_bank)
    public LinearLayout kyu_bank;

    /**
     * Only the text colour of these labels marks the selected tab; tabBgChange sets one to the
     * chosen colour and the other four to the unchosen one.
     */
    @ViewInject(R.id.kyu_spk_tv)
    public TextView kyu_spk_tv;
    @ViewInject(R.id.kyu_bank_tv)
    public TextView kyu_bank_tv;
    @ViewInject(R.id.kyu_ctk_tv)
    public TextView kyu_ctk_tv;
    @ViewInject(R.id.kyu_scj_tv)
    public TextView kyu_scj_tv;
    @ViewInject(R.id.kyu_my_tv)
    public TextView kyu_my_tv;

    /**
     * Shared between the click handlers, tabBgChange and switchContent: a handler begins it, and
     * the fragment branch commits it. A committed transaction cannot be committed again, so a
     * fresh one is begun before every tab change.
     */
    private FragmentTransaction ft;

    /**
     * The fragment currently visible in the container; null until the first tab is shown, which
     * makes tabBgChange add instead of switch.
     */
    private Fragment mfragment;
    /**
     * Each tab fragment is created once and then kept, so switching hides and shows instances
     * rather than recreating them.
     */
    private SpkFragment homeSpkFragment;
    private BankFragment homeBankFragment;
    private CtkFragment homeCtkFragment;
    private ScjFragment homeScjFragment;
    private MyFragment homeMyFragment;

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long firstTime = 0;

    /**
     * Starts at -1 so that no tab matches and the first call of any tab handler passes its
     * inequality check.
     */
    private int chooseIndex = -1;//在fragment状态中应该记录当前的选中项

    /**
     * Set only from the restored bundle, so it is true only for an instance rebuilt from saved
     * state.
     */
    private boolean isRecycle = false;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Light status-bar icons (dark font off), with the navigation bar left out of ImmersionBar's
     * handling.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(false);
        immersionBar.navigationBarEnable(false);
        immersionBar.init();
    }


    /**
     * Tapping the tab that is already selected leaves everything unchanged; the transaction begun
     * here is then never committed.
     */
    @Event(value = R.id.kyu_spk)
    private void kyu_spk(View view){
        ft = getSupportFragmentManager().beginTransaction();
        if (chooseIndex != 0){
            chooseIndex = 0;
            tabBgChange(chooseIndex);
        }
    }

    @Event(value = R.id.kyu_bank)
    private void kyu_bank(View view){
        ft = getSupportFragmentManager().beginTransaction();
        if (chooseIndex != 1){
            chooseIndex = 1;
            tabBgChange(chooseIndex);
        }
    }

    @Event(value = R.id.kyu_ctk)
    private void kyu_ctk(View view){
        ft = getSupportFragmentManager().beginTransaction();
        if (chooseIndex != 2){
            chooseIndex = 2;
            tabBgChange(chooseIndex);
        }
    }

    @Event(value = R.id.kyu_scj)
    private void kyu_scj(View view){
        ft = getSupportFragmentManager().beginTransaction();
        if (chooseIndex != 3){
            chooseIndex = 3;
            tabBgChange(chooseIndex);
        }
    }

    @Event(value = R.id.kyu_my)
    private void kyu_my(View view){
        ft = getSupportFragmentManager().beginTransaction();
        if (chooseIndex != 4){
            chooseIndex = 4;
            tabBgChange(chooseIndex);
        }
    }

    /**
     * Values outside 0..4, such as the initial -1, match no case and change nothing.
     */
    private void tabBgChange(int position){
        switch (position){
            case 0:
                kyu_spk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_choose));
                kyu_bank_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_ctk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_scj_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_my_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));

                // Lazily created, so a tab that is never opened never gets a fragment.
                if (homeSpkFragment == null) {
                    homeSpkFragment = new SpkFragment();
                }
                // With no visible fragment there is nothing to hide, so the new one is simply
                // added and committed.
                if (mfragment == null){
                    ft.add(R.id.main_flyt_content,homeSpkFragment);
                    ft.commit();
                    mfragment = homeSpkFragment;
                }else {
                    switchContent(mfragment,homeSpkFragment);
                }
                break;
            case 1:
                kyu_spk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_bank_tv.setTextColor(getResources().getColor(R.color.kyu_tab_choose));
                kyu_ctk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_scj_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_my_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));

                if (homeBankFragment == null) {
                    homeBankFragment = new BankFragment();
                }
                if (mfragment == null){
                    ft.add(R.id.main_flyt_content,homeBankFragment);
                    ft.commit();
                    mfragment = homeBankFragment;
                }else {
                    switchContent(mfragment,homeBankFragment);
                }

                break;
            case 2:
                kyu_spk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_bank_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_ctk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_choose));
                kyu_scj_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_my_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));

                if (homeCtkFragment == null) {
                    homeCtkFragment = new CtkFragment();
                }
                if (mfragment == null){
                    ft.add(R.id.main_flyt_content,homeCtkFragment);
                    ft.commit();
                    mfragment = homeCtkFragment;
                }else {
                    switchContent(mfragment,homeCtkFragment);
                }
                break;
            case 3:
                kyu_spk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_bank_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_ctk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_scj_tv.setTextColor(getResources().getColor(R.color.kyu_tab_choose));
                kyu_my_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));

                if (homeScjFragment == null) {
                    homeScjFragment = new ScjFragment();
                }
                if (mfragment == null){
                    ft.add(R.id.main_flyt_content,homeScjFragment);
                    ft.commit();
                    mfragment = homeScjFragment;
                }else {
                    switchContent(mfragment,homeScjFragment);
                }
                break;
            case 4:
                kyu_spk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_bank_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_ctk_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_scj_tv.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_my_tv.setTextColor(getResources().getColor(R.color.kyu_tab_choose));

                if (homeMyFragment == null) {
                    homeMyFragment = new MyFragment();
                }
                if (mfragment == null){
                    ft.add(R.id.main_flyt_content,homeMyFragment);
                    ft.commit();
                    mfragment = homeMyFragment;
                }else {
                    switchContent(mfragment,homeMyFragment);
                }
                break;
        }
    }

    /**
     * Example: from Spk to Bank for the first time, Bank is not added yet, so Spk is hidden and
     * Bank is added in one commit. Going back later hides Bank and shows the already-added Spk.
     */
    public void switchContent(Fragment from, Fragment to) {
        // If to is already visible, nothing is queued or committed. Repeated calls of tabBgChange
        // for the same tab therefore only reset label colours.
        if (mfragment != to) {
            mfragment = to;
            if (!to.isAdded()) { // 先判断是否被add过
                ft.hide(from); // 隐藏当前的fragment，add下一个到Activity中
                ft.add(R.id.main_flyt_content,to);
                ft.commit();
            } else {
                ft.hide(from); // 隐藏当前的fragment，显示下一个
                ft.show(to);
                ft.commit();
            }

        }
    }

    @Override
    public void setListener() {

    }

    /**
     * Example: the first press finds firstTime 0, so the difference is far above 1000; it shows
     * the hint and stores the time. A second press 600 ms later gives 600, which is not above
     * 1000, so the app exits.
     */
    @Override
    public void onBackPressed() {
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 1000) {
            ToastUtil.show("再按一次退出"+getString(R.string.app_name));
            firstTime = secondTime;
        } else {// 完全退出
            MyApplication.getInstance().exitApp();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // has_gh arrives as a string. A non-numeric value makes Integer.parseInt throw a
        // NumberFormatException, and an empty or absent one selects the else branch.
        String has_gh = getIntent().getStringExtra("has_gh");
        if (!TextUtils.isEmpty(has_gh) && Integer.parseInt(has_gh) > 0){
            kyu_spk.setVisibility(View.VISIBLE);
            // Initial tab selection happens only on a fresh start; after recreation the restored
            // chooseIndex is applied in onResume instead.
            if (savedInstanceState == null){
                kyu_spk(kyu_spk);
            }
        }else {
            kyu_spk.setVisibility(View.GONE);
            if (savedInstanceState == null){
                kyu_bank(kyu_bank);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // onRestoreInstanceState runs before onResume, so the flag and index are already set here.
        if (isRecycle){
            // ft is a plain field and starts null in a recreated instance, so a transaction must
            // exist before the fragments are removed and tabBgChange adds one.
            if (ft == null){
                ft = getSupportFragmentManager().beginTransaction();
            }
            // mfragment is null after recreation: the restored tab fragments are removed in the
            // same transaction that adds the saved tab's fragment; if chooseIndex was saved as -1
            // no case matches and nothing is shown.
            if (mfragment == null){
                for (Fragment f : getSupportFragmentManager().getFragments()){
                    if (f.getId() == R.id.main_flyt_content) ft.remove(f);
                }
            }
            // On later resumes mfragment already equals the chosen tab's fragment, so
            // switchContent does nothing and only the label colours are reapplied.
            tabBgChange(chooseIndex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is what tells the recreated instance to rebuild its tab in onResume.
        outState.putBoolean("isRecycle",true);
        outState.putInt("chooseIndex",chooseIndex);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Called only when a saved bundle exists, so these reads always see the values written in
        // onSaveInstanceState.
        isRecycle = savedInstanceState.getBoolean("isRecycle");
        chooseIndex = savedInstanceState.getInt("chooseIndex");
    }
}
