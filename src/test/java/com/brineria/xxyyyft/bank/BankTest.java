package com.brineria.xxyyyft.bank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.*;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.brineria.xxyyyft.*;
import com.brineria.xxyyyft.application.MyApplication;
import com.brineria.xxyyyft.ctk.CtkMainActivity;
import com.brineria.xxyyyft.http.AsyncHttpPost;
import com.brineria.xxyyyft.scj.ScjMainActivity;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Locale;
import java.util.function.Consumer;

import common.app.core.AppConfig;
import common.app.core.fragment.BaseExerciseFragment;
import common.app.core.model.*;
import common.app.core.util.*;

/** The bank (BankSubList, BankExercise), the error book (Ctk) and the favourites (Scj) on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BankTest {
    /**
     * Two exercises in lenient single-quoted JSON: a type 1 choice answered B and a type 5
     * fill-in. They serve both as the server's records and as the locally saved copy.
     */
    private static final String SAVED = "[{id:'50101',type:'1',question:'She ___ to school.',answer:'B',extra:'go|goes|going'},"
            + "{id:'50103',type:'5',question:'My father ________ the paper.',answer:'reads'}]";

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int background(View view, int id) {
        // Compares the resource id the background was loaded from rather than its pixels.
        return shadowOf(view.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static BankSubListActivity sections(boolean load) throws Exception {
        // Unit 101 is set before the activity is built; every request in these tests uses "101" as
        // well.
        AppConfig.currentUnit = JsonUtil.fromJson("[{id:101,name:'Unit 1'}]", UnitInfo.class).get(0);
        BankSubListActivity list = Robolectric.buildActivity(BankSubListActivity.class).setup().get();
        // With load false this returns at once; those tests then feed the handlers their own rows.
        TestServer.waitFor(() -> !load || list.listview.getAdapter() != null);
        return list;
    }

    private static View row(BankSubListActivity list, int i) {
        return list.listview.getAdapter().getView(i, null, list.listview);
    }

    /** The page shown (ImmersionBar adds a fragment too; a rebuilt pager leaves detached ones). */
    private static View page(FragmentActivity activity, ViewPager pager, int i) {
        pager.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Skips ImmersionBar's fragment and detached pages by taking only an attached exercise
            // fragment that is visible to the user.
            if (f instanceof BaseExerciseFragment && !f.isDetached() && f.getUserVisibleHint()) {
                return f.getView();
            }
        }
        throw new AssertionError("no page");
    }

    private static void answer(FragmentActivity activity, ViewPager pager, int i, Exercise e, boolean right) {
        View page = page(activity, pager, i);
        if (e.getType().equals("1")) {
            RadioGroup options = page.findViewById(R.id.bank_options_rg);
            // The child index is the answer letter minus 'A', plus 1 when a wrong reply is wanted,
            // wrapped by the option count. With answer B and three options, right is child 1 and
            // wrong child 2; a wrong reply to C wraps to child 0.
            options.getChildAt((e.getAnswer().charAt(0) - 'A' + (right ? 0 : 1)) % options.getChildCount()).performClick();
        } else if (e.getType().equals("2")) {
            // Clicks the true button when its label matching the answer agrees with the wanted
            // outcome, and the false button otherwise.
            page.findViewById(text(page, R.id.bank_true_bt).equals(e.getAnswer()) == right ? R.id.bank_true_bt : R.id.bank_false_bt).performClick();
        } else {
            ((EditText) page.findViewById(R.id.bank_answer_et)).setText(right ? e.getAnswer() : "x");
            page.findViewById(R.id.bank_confirm_bt).performClick();
        }
    }

    private static JSONArray call(Consumer<AsyncHttpPost> request) throws Exception {
        JSONArray[] reply = new JSONArray[1];
        // The one-element array lets the lambda store the reply. The callback returns true once
        // msg.obj has been cast into it.
        request.accept(AsyncHttpPost.getInstance(new Handler(msg -> (reply[0] = (JSONArray) msg.obj) != null)));
        TestServer.waitFor(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void sectionAnsweredSubmittedScoredAndFavourited() throws Exception {
        MyApplication.userInfo.userId = 3001;
        BankSubListActivity list = sections(true);
        assertEquals("现在进行时(3)", text(row(list, 1), R.id.tv));
        row(list, 0).findViewById(R.id.ll).performClick();
        // The row click starts the exercise screen only after the section's exercises arrive,
        // hence the wait on the started intent.
        TestServer.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        ArrayList<Exercise> exercises = AppConfig.exercises;
        BankExerciseActivity exe = Robolectric.buildActivity(BankExerciseActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Four of the seven are right: the score is 57, not 0.57 * 100 cut to 56.
        for (int i : new int[] {0, 1, 3, 4, 5, 6}) {
            // Odd indices are right, so 1, 3 and 5 are right and 0, 4 and 6 wrong. Index 2 is left
            // for later and is then answered right, giving 4 of 7.
            answer(exe, exe.viewPager, i, exercises.get(i), i % 2 == 1);
        }
        exe.findViewById(R.id.result_bt).performClick();
        // The toast names the third question because index 2 is still unanswered.
        assertEquals("还有第3题没有完成！", ShadowToast.getTextOfLatestToast());
        answer(exe, exe.viewPager, 2, exercises.get(2), true);
        exe.findViewById(R.id.right_tv).performClick();
        TestServer.waitFor(() -> "已加入收藏！".equals(ShadowToast.getTextOfLatestToast()));
        exe.findViewById(R.id.result_bt).performClick();
        assertEquals("57", text(exe.getWindow().getDecorView(), R.id.score_tv));
        GridView grid = exe.findViewById(R.id.gridView_answer);
        // Position 0 was answered wrong and position 1 right.
        assertEquals(R.mipmap.testing_submited_error_img_, background(grid.getAdapter().getView(0, null, grid), R.id.rb));
        assertEquals(R.mipmap.testing_submited_right_img_, background(grid.getAdapter().getView(1, null, grid), R.id.rb));

        // A freshly loaded list shows the submitted 57 as the section's last score, so the score
        // reached the server.
        assertEquals("上次得分:57", text(row(sections(true), 0), R.id.tv2));
        assertEquals(exercises.get(2).getId(), call(a -> a.FavoriteExers("101")).getJSONArray(0).getString(0));
    }

    @Test
    public void scoreBandsColourTheSections() throws Exception {
        BankSubListActivity list = sections(false);
        // Scores sit at index 7: 80, 59 and 60. The fourth row is a bare id without one. The
        // colours below put the red/blue boundary at 60.
        JSONArray rows = new JSONArray("[[1,'a','',1,0,5,4,80,'','4'],[2,'b','',1,0,5,2,59,'','2'],[3,'c','',1,0,5,3,60,'','3'],[4]]");
        list.banksHandler.handleMessage(Message.obtain(list.banksHandler, 159, rows));
        assertEquals(R.drawable.ripple_green_bg, background(row(list, 0), R.id.ll));
        assertEquals(R.drawable.ripple_red_bg, background(row(list, 1), R.id.ll));
        assertEquals(R.drawable.ripple_blue_bg, background(row(list, 2), R.id.ll));
        assertEquals("", text(row(list, 3), R.id.tv2));
    }

    @Test
    public void questionTypesAreMappedForThePages() throws Exception {
        BankSubListActivity list = sections(false);
        // Pairs of id and raw type. The raw types 1, 3, 9, 11 and 2 must come out as 1, 2, 5, 5
        // and 2.
        JSONArray rows = new JSONArray("[[1,1],[2,3],[3,9],[4,11],[5,2]]");
        list.testHandler.handleMessage(Message.obtain(list.testHandler, 160, rows));
        String types = "";
        for (Exercise e : AppConfig.exercises) {
            types += e.getType();
        }
        assertEquals("12552", types);
    }

    private void answerAndRemoveAll(Class<? extends FragmentActivity> screen, boolean errors, String lastMessage) throws Exception {
        // Separate users for the two screens, so error records and favourites on the server never
        // mix.
        MyApplication.userInfo.userId = errors ? 4001 : 4002;
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Exercise> saved = JsonUtil.fromJson(SAVED, Exercise.class);
        for (Exercise e : saved) {
            // Puts both saved exercises on the server as error records or favourites, waiting for
            // each reply.
            call(a -> { if (errors) a.DoError("101", e.getId(), "1", "0", "x"); else a.DoFavorite("101", e.getId(), "1"); });
        }
        if (errors) SpUtil.saveErrorExercises(context, SAVED); else SpUtil.saveFavoriteExercises(context, SAVED);
        Intent open = new Intent(context, screen).putExtra("name", "Unit 1").putExtra("type", "a");
        FragmentActivity first = Robolectric.buildActivity(screen, open).setup().get();
        ViewPager firstPager = first.findViewById(R.id.viewPager);
        answer(first, firstPager, 0, saved.get(0), true);
        // One right of two gives the 50 checked below.
        answer(first, firstPager, 1, saved.get(1), false);
        // Where the decimal separator is a comma too.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            first.findViewById(R.id.result_bt).performClick();
        } finally {
            // Restoring in finally keeps a failed click from leaving the German locale for later
            // tests.
            Locale.setDefault(locale);
        }
        assertEquals("50", text(first.getWindow().getDecorView(), R.id.score_tv));
        // 再练一套 clears the results too: with nothing answered the new screen scores 0.
        first.findViewById(R.id.new_bt).performClick();
        FragmentActivity activity = Robolectric.buildActivity(screen, shadowOf(first).getNextStartedActivity()).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        activity.findViewById(R.id.result_bt).performClick();
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.score_tv));
        GridView grid = activity.findViewById(R.id.gridView_answer);
        grid.getAdapter().getView(0, null, grid).performClick();

        // Removing the first and swiping on before the reply still removes the first.
        activity.findViewById(R.id.right_tv).performClick();
        // Swiping before the reply arrives checks that the removal still targets the exercise it
        // was made for. The wait is on the pager dropping to one page.
        pager.setCurrentItem(1);
        TestServer.waitFor(() -> pager.getAdapter().getCount() == 1);
        assertEquals(1, JsonUtil.fromJson(errors ? SpUtil.getErrorExercises(context) : SpUtil.getFavoriteExercises(context), Exercise.class).size());
        // The one page left is the second saved exercise.
        assertEquals(saved.get(1).getQuestion(), text(page(activity, pager, 0), R.id.bank_question_tv));
        JSONArray listed = call(a -> { if (errors) a.RecordExers("101"); else a.FavoriteExers("101"); });
        assertEquals(1, listed.length());
        // On the server only 50103 remains.
        assertEquals("50103", listed.getJSONArray(0).getString(0));

        // Removing the last exercise finishes the screen with a toast of its own.
        activity.findViewById(R.id.right_tv).performClick();
        TestServer.waitFor(activity::isFinishing);
        assertEquals(lastMessage, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorBookAnsweredAndEmptied() throws Exception {
        answerAndRemoveAll(CtkMainActivity.class, true, "错题已全部删除！");
    }

    @Test
    public void favouritesAnsweredAndEmptied() throws Exception {
        answerAndRemoveAll(ScjMainActivity.class, false, "已清空收藏夹！");
    }
}
