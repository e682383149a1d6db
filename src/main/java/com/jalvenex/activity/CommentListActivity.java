/*
 * Shows the comments of one item, whose id arrives as the "infoid" extra, in a pull-to-refresh
 * list loaded page by page from a server, and lets the user reply through a popup. GetDataTask
 * posts id, page and count in the background; onPostExecute merges the parsed page into the shared
 * comments list, moves pageIndex on when the page was large enough, and calls initView to create
 * or refresh the adapter and rewire the refresh listener. Pull-down reloads page 1, clearing the
 * list; reaching the bottom requests pageIndex. A reply is posted on a plain thread, and myhandler
 * then shows the server text, closes the popup and reloads page 1. MyAdapter locks its
 * SyncImageLoader while the list is touched or flung and unlocks it for the visible range when
 * scrolling stops.
 */
package com.jalvenex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.app.JalvenexApplication;
import com.jalvenex.domain.CommentListItem;
import com.jalvenex.listview.PullToRefreshListView;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.JsonListTool;
import com.jalvenex.tool.NetworkProberUtil;
import com.jalvenex.view.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommentListActivity extends Activity {
    private ImageView back;
    private TextView tv_right;
    private TextView title;
    private PullToRefreshListView mPullListView;
    private ListView mListView;
    /**
     * Endpoint for fetching one page of comments.
     */
    private String commentsurl = "http://shop.example/api/client/get_comment_list/";
    private ProgressDialog progress;
    private List<CommentListItem> comments;
    /**
     * Next page to request when scrolling to the bottom; starts at 1 and only moves on in
     * onPostExecute.
     */
    private int pageIndex;
    private String infoid, commentcount;
    private JalvenexApplication app;
    private DisplayImageOptions options;
    private ImageLoader mImageLoader;
    private MyAdapter myAdapter;
    /**
     * A page holding this many items or fewer counts as the last one, although each request asks
     * for 10.
     */
    private static final int mLoadDataCount = 5;
    /**
     * Used only for the last-updated label; getView builds its own formatter with the same
     * pattern.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private PopupWindow commentWindow;
    /**
     * Endpoint for posting a reply.
     */
    private String commenturl = "http://shop.example/api/client/comment/";

    /**
     * Every message's obj is toasted as a String; only what 1002, sent by the reply thread, also
     * closes the popup and reloads page 1.
     */
    Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(CommentListActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
            switch (msg.what) {
                case 1002:
                    commentWindow.dismiss();
                    new GetDataTask().execute(1);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commentlist);
        initData();
        // Cancelable (last argument true) and dismissed by the first onPostExecute.
        progress = ProgressDialog.show(CommentListActivity.this, "提示", "正在加载...", false, true);
        new GetDataTask().execute(1);
    }

    /**
     * Must run before any GetDataTask, since doInBackground reads infoid and onPostExecute adds to
     * comments.
     */
    private void initData() {
        comments = new ArrayList<CommentListItem>();
        Intent i = getIntent();
        infoid = i.getStringExtra("infoid");
        commentcount = i.getStringExtra("commentcount");
        title = (TextView) findViewById(R.id.title);
        // String concatenation turns a missing "commentcount" extra into the text "null".
        title.setText("所有评论(" + commentcount + ")");
        app = (JalvenexApplication) getApplication();
        options = app.setOptions();
        mImageLoader = app.getmImageLoader();
        pageIndex = 1;
    }

    /**
     * Runs after every load. A first page sets a new adapter; a later page refreshes it, so the
     * list keeps its place. The refresh listener is rebuilt each time.
     */
    private void initView(int count) {
        back = (ImageView) findViewById(R.id.back);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPullListView = (PullToRefreshListView) findViewById(R.id.listview);
        // 禁止上拉加载
        mPullListView.setPullLoadEnabled(false);
        // 允许滑动到底自动刷新
        mPullListView.setScrollLoadEnabled(true);
        mListView = mPullListView.getRefreshableView();

        // onPostExecute clears myAdapter for page 1, so a reload installs a fresh adapter and the
        // list starts from the top; later pages only notify, so new items appear below the
        // existing ones.
        if (myAdapter == null) {
            myAdapter = new MyAdapter(this, mListView, comments);
            mListView.setAdapter(myAdapter);
        } else {
            myAdapter.notifyDataSetChanged();
        }
        mPullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-down always asks for page 1; without a network no task will end the
                        // pull, so it is completed here at once.
                        if (NetworkProberUtil.isNetworkActivity(CommentListActivity.this))
                            new GetDataTask().execute(1);
                        else {
                            Toast.makeText(CommentListActivity.this,
                                    getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
                            mPullListView.onPullDownRefreshComplete();
                        }

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Scroll loading asks for pageIndex, which only advances after a page
                        // larger than mLoadDataCount.
                        if (NetworkProberUtil.isNetworkActivity(CommentListActivity.this))
                            new GetDataTask().execute(pageIndex);
                        else {
                            Toast.makeText(CommentListActivity.this,
                                    getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
                            mPullListView.onPullUpRefreshComplete();
                        }

                    }

                });
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
    }

    /**
     * A time of 0 gives an empty label.
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }

        // java.sql.Date extends java.util.Date, so SimpleDateFormat accepts it.
        return mDateFormat.format(new Date(time));
    }

    class GetDataTask extends AsyncTask<Integer, Void, List<CommentListItem>> {
        // the page this task asks for; a task started meanwhile has its own
        private int pIndex;

        @Override
        protected List<CommentListItem> doInBackground(Integer... params) {
            // Kept so onPostExecute knows which page this task fetched, since pageIndex may change
            // before it runs.
            pIndex = params[0];
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("id", infoid));
            param.add(new BasicNameValuePair("page", params[0] + ""));
            param.add(new BasicNameValuePair("count", "10"));
            // A null reply leaves commentslist null, which onPostExecute treats as no more data.
            String rel = HttpHelper.jkhtpost(param, commentsurl);
            List<CommentListItem> commentslist = null;
            if (rel != null) {
                commentslist = JsonListTool.parseCommentList(rel, CommentListActivity.this, true);
            }
            return commentslist;
        }

        @Override
        protected void onPostExecute(List<CommentListItem> result) {
            super.onPostExecute(result);
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            int count = 0;
            boolean hasMoreData = true;
            // With a null result the list is left as it was, count stays 0 and loading stops.
            if (result != null) {
                // For example, 10 returned items exceed 5, so after page 1 pageIndex becomes 2; 5
                // or fewer items turn off further loading and leave pageIndex where it was.
                if (mLoadDataCount >= result.size()) {
                    hasMoreData = false;
                } else {
                    // 加载更多时，页数才能指向下一页
                    pageIndex = pIndex + 1;
                }
                // 刷新数据前要清除原来的数据
                if (pIndex == 1)
                    comments.clear();
                comments.addAll(result);
                count = result.size();
            } else {
                hasMoreData = false;
            }
            // 刷新数据,通知动态数据源更新，更新UI.
            if (pIndex == 1)
                myAdapter = null;
            // initView needs comments already updated, since a new adapter takes that list and a
            // refresh shows it.
            initView(count);
            // Both completions are called because the task does not record which gesture started
            // it.
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();

            // 判定数据源是否还有更多
            mPullListView.setHasMoreData(hasMoreData);
            setLastUpdateTime();

        }
    }

    /**
     * Holds the activity's comments list itself, not a copy, so items added in onPostExecute
     * appear after notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;
        private List<CommentListItem> list;
        private ListView listtView;
        private SyncImageLoader syncImageLoader;
        private int lvIndext = 0;// 接收当前实际操作的位置

        public MyAdapter(Context context, ListView listView,
                         List<CommentListItem> list) {
            this.context = context;
            this.listtView = listView;
            this.list = list;
            // Field initializers run before the constructor body, so mOnPullListView is already
            // set here; each new adapter registers its own callback on the list.
            mPullListView.setOnPullListView(mOnPullListView);
            syncImageLoader = new SyncImageLoader();
        }


        /**
         * 滑动时不加载图片,滑动停止后再按可视区域加载图片.
         */
        PullToRefreshListView.OnPullListView mOnPullListView = new PullToRefreshListView.OnPullListView() {
            @Override
            public void scrollStateTouchScroll(int lvIndex) {
                // 触摸屏幕滑动
                syncImageLoader.lock();
                lvIndext = lvIndex;
            }

            // When scrolling stops, loadImage sets the visible range and unlocks the loader.
            @Override
            public void scrollStateIdle(int scrolled) {
                // 滑动停止
                loadImage();
            }

            @Override
            public void scrollStateFling(int scrolled) {
                // 滑动时抛开控制
                syncImageLoader.lock();
            }
        };

        public SyncImageLoader getSyncImageLoader() {
            return syncImageLoader;
        }

        public void setSyncImageLoader(SyncImageLoader syncImageLoader) {
            this.syncImageLoader = syncImageLoader;
        }

        /**
         * Clamps the visible range to the adapter's items before unlocking; for example, with 10
         * items and a last visible position of 10, end becomes 9.
         */
        public void loadImage() {
            // 取列表的范围为显示可视区域
            int start = listtView.getFirstVisiblePosition();
            int end = listtView.getLastVisiblePosition();
            if (end >= getCount()) {
                end = getCount() - 1;
            }
            syncImageLoader.setLoadLimit(start, end);
            // 开始重新加载当前可视部分数据
            syncImageLoader.unlock();
        }

        @Override
        public int getCount() {
            // Returns 0 for an empty list.
            return (list.size() > 0) ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (list.get(position) != null) ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_comment, null);
            }
            ImageView head = (ImageView) convertView.findViewById(R.id.head);
            final TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView time = (TextView) convertView.findViewById(R.id.time);
            TextView content = (TextView) convertView.findViewById(R.id.content);
            ImageView reply = (ImageView) convertView.findViewById(R.id.reply);
            // The row is tagged with its position, replacing the tag on a recycled view.
            convertView.setTag(position);
            // Avatars go through the application's ImageLoader with its display options, not
            // through syncImageLoader.
            mImageLoader.displayImage(list.get(position).getCommentAuthorFace_url(), head, options);

            name.setText(list.get(position).getCommentAuthorName());
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            // The create time must be a numeric string of epoch milliseconds; anything else makes
            // Long.parseLong throw NumberFormatException.
            long data = Long.parseLong(list.get(position).getCommentCreateTime());
            Date date = new Date(data);
            time.setText(sdf.format(date));
            content.setText(list.get(position).getCommentInfo());
            reply.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each click builds a new popup, prefilled with the name read from this row's
                    // name view.
                    initCommentWindow(name.getText().toString());
                    commentWindow.showAtLocation(mPullListView, Gravity.CENTER_VERTICAL, 0, 0);
                }
            });

            return convertView;
        }

    }

    /**
     * Replaces commentWindow each time it is called; myhandler later dismisses whichever popup is
     * current.
     */
    private void initCommentWindow(String name) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.layout_comment_center,
                null);
        TextView send = (TextView) view.findViewById(R.id.send);
        final EditText content = (EditText) view.findViewById(R.id.comment_info);
        // The "@name" prefix stays in the text and is sent along with the reply.
        content.setText("@" + name);
        final CheckBox box = (CheckBox) view.findViewById(R.id.tranfer);
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The network call runs off the main thread; the parsed reply reaches myhandler,
                // which was created on the main thread, as message 1002.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<NameValuePair> param = new ArrayList<NameValuePair>();
                        param.add(new BasicNameValuePair("commentInfo", content.getText().toString()));
                        param.add(new BasicNameValuePair("id", infoid));
                        String rel = HttpHelper.jkhtpost(param, commenturl);
                        String data = JsonListTool.parse(rel);
                        Message msg = myhandler.obtainMessage(1002, data);
                        msg.sendToTarget();
                    }
                }
                ).start();
            }
        });
        commentWindow = new PopupWindow(view);
        // Focusable so the EditText in the popup can take keyboard input; the soft input mode lets
        // it resize when the keyboard appears.
        commentWindow.setFocusable(true);
        commentWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        commentWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        commentWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        commentWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_bg));
        commentWindow.setOutsideTouchable(true);
    }
}
