/*
 * Lists the lessons of the unit held in AppConfig.currentUnit. onCreate requests the list for that
 * unit's course and id, and the reply reaches lessonHandler on the main thread, which builds one
 * Lesson per JSON row. A single lesson opens at once; several are shown through LessonAdapter,
 * whose rows open the payment screen for locked lessons or the player after the list, index and
 * selectedSubIndex are stored in AppConfig. With no current unit, no request is sent and the list
 * stays empty.
 */
package com.brineria.xxyyyft.spk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.xxyyyft.BaseActivity;
import com.brineria.xxyyyft.R;
import com.brineria.xxyyyft.alipay.PayDemoActivity;
import com.brineria.xxyyyft.http.AsyncHttpPost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import com.gyf.immersionbar.ImmersionBar;
import common.app.core.AppConfig;
import common.app.core.model.Lesson;
import common.app.core.adapter.BaseListAdapter;
import common.app.core.util.ToastUtil;

@ContentView ( R.layout.activity_lesson_list )
public class SpkSubListActivity extends BaseActivity {
    @ViewInject (R.id.left_ll )
    private LinearLayout left_ll ;
    @ViewInject (R.id.title_tv )
    public TextView title_tv ;
    @ViewInject( R.id.listview )
    public ListView listview ;
    // Filled by lessonHandler and null until a list reply carries a non-null array; handed to
    // AppConfig.lessons when a lesson is opened.
    public ArrayList<Lesson> spkLessons ;
    // Copied from the current unit and stamped onto every Lesson built from the reply.
    private String unit_id ;
    private String unit_name ;
    // Marks the toolbar as the title bar so ImmersionBar can lay it out under the status bar, and
    // asks for dark status bar icons.
    @Override
    public void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar. with (this);
        mImmersionBar.titleBar (R.id.toolbar );
        mImmersionBar.statusBarDarkFont( true);
        mImmersionBar.init ();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // Default title, replaced below by the unit name when that name is non-empty.
        title_tv .setText("视频课程");
        if (AppConfig. currentUnit!= null ) {
            unit_id = AppConfig .currentUnit.getId();
            unit_name = AppConfig .currentUnit.getUnitName();
            if ( unit_name != null && !unit_name .equals( "") ) {
                title_tv .setText(unit_name );
            }

            // 在API Client中加载课程列表信息
            AsyncHttpPost.getInstance(lessonHandler).LessonList(AppConfig .currentUnit.getCourseId(), unit_id );
        }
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
    // Bound to the main looper so handleMessage may touch views whatever thread the HTTP client
    // posts from; for HTTP_FUNC_LESSONLIST, msg.obj is read as a JSONArray of row arrays.
    public Handler lessonHandler = new Handler(Looper .getMainLooper() ) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage( msg );
            if (msg != null) {
                switch (msg.what) {
                    case AsyncHttpPost.HTTP_FUNC_LESSONLIST://课程列表
                        JSONArray jsonArray = (JSONArray) msg.obj;
                        if (jsonArray != null) {
                            spkLessons = new ArrayList<>();
                            // Position counted from 1 and stored as text, so the third row gets
                            // order "3".
                            int order = 0;
                            for (int i = 0; i < jsonArray .length(); i ++) {
                                order += 1;
                                Lesson lsn = new Lesson();
                                // Each row is positional: id, name, video URL, subtitle, cover,
                                // author, description, pay type, status; a missing field falls
                                // back to 0 or "".
                                JSONArray subJsonArray = jsonArray .optJSONArray(i );
                                int lesson_id = subJsonArray .optInt(0, 0);
                                String name = subJsonArray .optString(1, "");
                                String url = subJsonArray .optString(2, "");
                                String subTitle = subJsonArray .optString(3, "");
                                String cover = subJsonArray .optString(4, "");
                                String author = subJsonArray .optString(5, "");
                                String description = subJsonArray .optString(6, "");
                                int payType = subJsonArray .optInt(7, 0);
                                int status = subJsonArray .optInt(8, 0);

                                // The numeric id is kept as a string, e.g. 42 becomes "42" and a
                                // missing id becomes "0".
                                lsn.setId(String. valueOf( lesson_id ));
                                lsn.setUnitId(unit_id );
                                lsn.setTitle(name );
                                lsn.setSubtitle(subTitle );
                                lsn.setCover(cover );
                                lsn.setAuthor(author );
                                lsn.setDescription(description );
                                lsn.videoUrl = url ;
                                lsn.setOrder(String. valueOf(order ));
                                // Pay type 0 marks a locked lesson: the adapter shows its lock and
                                // sends taps to PayDemoActivity.
                                lsn.setPayType(payType );

                                spkLessons.add(lsn );
                            }
                        }
                        break;
                }
                // This check runs for every message, not only HTTP_FUNC_LESSONLIST. An empty array yields
                // an empty list and the toast. A null array leaves any earlier list in place.
                if (spkLessons != null && spkLessons .size() > 0) {
                    // With a single lesson, the shared state is set to start at index 0. finish()
                    // runs before startActivity so that going back from the player skips this
                    // list. A locked lesson (pay type 0) opens PayDemoActivity, as a tap does.
                    if (spkLessons .size() == 1) {
                        AppConfig. lessonIndex = 0;
                        AppConfig. lessons = spkLessons;
                        AppConfig. selectedSubIndex = - 1;
                        finish();
                        Intent intent = new Intent(SpkSubListActivity.this, spkLessons.get(0).getPayType() == 0 ? PayDemoActivity. class : SpkMainActivity. class);
                        startActivity(intent );
                    } else {
                        listview. setAdapter( new LessonAdapter (getBaseContext(), spkLessons ));
                    }
                } else {
                    ToastUtil. showToast("内容整理中");
                }
            }
        }
    };

    // Builds rows from the items list held by BaseListAdapter; the item id is simply the row
    // position.
    public class LessonAdapter extends BaseListAdapter <Lesson> {
        public LessonAdapter (Context context , ArrayList<Lesson> lessons ) {
            super (context, lessons );
        }
        @Override
        public long getItemId(int i ) {
            return i;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LessonViewHolder holder = null ;
            // A new row view is inflated once and its four child views are cached in a holder kept
            // in the tag; a recycled row reuses that holder, so findViewById runs once per row
            // view.
            if (convertView == null) {
                convertView = inflater. inflate(R.layout.lesson_list_item , parent , false);
                TextView titleView = (TextView) convertView.findViewById (R.id. tv) ;
                TextView subtitleView = (TextView) convertView.findViewById (R.id. tv2) ;
                LinearLayout lockLayout = (LinearLayout) convertView.findViewById (R.id. lock_ll) ;
                LinearLayout contentLayout = (LinearLayout) convertView.findViewById (R.id. ll) ;
                holder = new LessonViewHolder (titleView , subtitleView ,lockLayout , contentLayout );
                convertView.setTag(holder);
            } else {
                holder = (LessonViewHolder) convertView.getTag();
            }
            final Lesson lesson = items.get(position);
            holder. titleView .setText(lesson .getTitle() );
            holder. subtitleView .setText(lesson .getSubtitle() );
            // Visibility is set in both branches because a recycled row may still show the
            // previous lesson's lock state.
            if (lesson .getPayType() == 0) {
                holder . lockLayout .setVisibility( View . VISIBLE);
            } else {
                holder . lockLayout .setVisibility( View .GONE );
            }
            // The listener is replaced on every bind so it captures this position and lesson, not
            // those of the row the view last showed.
            holder.contentLayout .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent ;
                    // A locked lesson leaves AppConfig untouched and, unlike the single-lesson
                    // path, keeps this list open underneath.
                    if (lesson .getPayType() == 0) {
                        intent = new Intent(SpkSubListActivity .this, PayDemoActivity .class);
                    } else {
                        // Stores the tapped position and the whole list before starting
                        // SpkMainActivity, with selectedSubIndex reset to -1 as in the
                        // single-lesson path; e.g. tapping the third row stores index 2.
                        AppConfig. lessonIndex = position ;
                        AppConfig. lessons = spkLessons;
                        AppConfig. selectedSubIndex = - 1;
                        intent = new Intent(SpkSubListActivity.this, SpkMainActivity. class);
                    }
                    startActivity(intent );
                }
            });
            return convertView;
        }
    }

    // Holds the title, subtitle, lock and tappable content views of one row.
    public static class LessonViewHolder {
        public TextView titleView;
        public TextView subtitleView ;
        public LinearLayout lockLayout ;
        public LinearLayout contentLayout ;

        public LessonViewHolder(TextView titleView , TextView subtitleView ,LinearLayout lockLayout ,LinearLayout contentLayout ) {
            this .titleView = titleView;
            this .subtitleView = subtitleView;
            this .lockLayout = lockLayout;
            this .contentLayout = contentLayout;
        }
    }

}
