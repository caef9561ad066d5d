package com.brineria.xxyyyft.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.brineria.xxyyyft.R;
import com.brineria.xxyyyft.TestServer;
import com.brineria.xxyyyft.application.MyApplication;
import com.brineria.xxyyyft.http.AsyncHttpPost;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import common.app.core.AppConfig;
import common.app.core.model.Exercise;
import common.app.core.model.UnitInfo;
import common.app.core.util.JsonUtil;

@RunWith(RobolectricTestRunner.class)
public class BankTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void unit() {
        MyApplication.userInfo.userId = 3001;
        AppConfig.currentUnit = JsonUtil.fromJson("[{\"id\":101,\"name\":\"Unit 1 My day\"}]", UnitInfo.class).get(0);
    }

    private static View row(BankSubListActivity list, int i) {
        return list.listview.getAdapter().getView(i, null, list.listview);
    }

    private static int background(View view, int id) {
        return shadowOf(view.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void sectionAnsweredSubmittedScoredAndFavourited() throws Exception {
        BankSubListActivity list = Robolectric.buildActivity(BankSubListActivity.class).setup().get();
        TestServer.waitFor(() -> list.listview.getAdapter() != null);
        assertEquals("现在进行时(3)", Pages.text(row(list, 1), R.id.tv));
        row(list, 0).findViewById(R.id.ll).performClick();
        TestServer.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        ArrayList<Exercise> exercises = AppConfig.exercises;
        assertEquals(4, exercises.size());

        BankExerciseActivity exe = Robolectric.buildActivity(BankExerciseActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        for (int i : new int[] {0, 1, 3}) {
            Pages.answer(exe, exe.viewPager, i, exercises.get(i), i != 0);
        }
        exe.findViewById(R.id.result_bt).performClick();
        assertEquals("还有第3题没有完成！", ShadowToast.getTextOfLatestToast());
        Pages.answer(exe, exe.viewPager, 2, exercises.get(2), true);
        exe.findViewById(R.id.right_tv).performClick();
        TestServer.waitFor(() -> "已加入收藏！".equals(ShadowToast.getTextOfLatestToast()));
        exe.findViewById(R.id.result_bt).performClick();
        assertEquals("75", Pages.text(exe.getWindow().getDecorView(), R.id.score_tv));
        assertEquals(View.VISIBLE, exe.findViewById(R.id.ll_main_answer).getVisibility());
        ListAdapter grid = ((GridView) exe.findViewById(R.id.gridView_answer)).getAdapter();
        assertEquals(R.mipmap.testing_submited_error_img_, background(grid.getView(0, null, null), R.id.rb));
        assertEquals(R.mipmap.testing_submited_right_img_, background(grid.getView(1, null, null), R.id.rb));

        // the server now lists the section's last score and the favourite
        BankSubListActivity again = Robolectric.buildActivity(BankSubListActivity.class).setup().get();
        TestServer.waitFor(() -> again.listview.getAdapter() != null);
        assertEquals("上次得分:75", Pages.text(row(again, 0), R.id.tv2));
        JSONArray[] favourites = new JSONArray[1];
        AsyncHttpPost.getInstance(new Handler(msg -> (favourites[0] = (JSONArray) msg.obj) != null)).FavoriteExers("101");
        TestServer.waitFor(() -> favourites[0] != null);
        assertEquals(1, favourites[0].length());
        assertEquals(exercises.get(2).getId(), favourites[0].getJSONArray(0).getString(0));
    }

    @Test
    public void scoreBandsColourTheSections() throws Exception {
        BankSubListActivity list = Robolectric.buildActivity(BankSubListActivity.class).setup().get();
        JSONArray rows = new JSONArray("[[1,'a','',1,0,5,4,80,'','4'],[2,'b','',1,0,5,2,59,'','2'],[3,'c','',1,0,5,3,60,'','3'],[4]]");
        list.banksHandler.handleMessage(Message.obtain(list.banksHandler, 159, rows));
        assertEquals(R.drawable.ripple_green_bg, background(row(list, 0), R.id.ll));
        assertEquals(R.drawable.ripple_red_bg, background(row(list, 1), R.id.ll));
        assertEquals(R.drawable.ripple_blue_bg, background(row(list, 2), R.id.ll));
        assertEquals("", Pages.text(row(list, 3), R.id.tv2));
    }

    @Test
    public void questionTypesAreMappedForThePages() throws Exception {
        BankSubListActivity list = Robolectric.buildActivity(BankSubListActivity.class).setup().get();
        JSONArray rows = new JSONArray("[[1,1],[2,3],[3,9,'I ___ home.','went','','go/went'],[4,11],[5,2]]");
        list.testHandler.handleMessage(Message.obtain(list.testHandler, 160, rows));
        StringBuilder types = new StringBuilder();
        for (Exercise e : AppConfig.exercises) {
            types.append(e.getType());
        }
        assertEquals("12552", types.toString());
        assertEquals("I ________ home.", AppConfig.exercises.get(2).getQuestion());
        assertEquals("go", AppConfig.exercises.get(2).getHint());
        assertTrue(shadowOf(list).getNextStartedActivity().getComponent().getClassName().endsWith("BankExerciseActivity"));
    }
}
