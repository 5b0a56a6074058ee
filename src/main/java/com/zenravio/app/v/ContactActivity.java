/*
 * Shows a screen with two tabs: an HTML introduction and a paged message board that the user can
 * read and post to, with an emoji grid for composing. Fetching and posting run on new threads
 * through ClientCenter, and their results come back as codes 401 to 404 to the main-thread
 * handler, which appends pages or reloads the list. The fields page and loads are shared between
 * getliuyan and the handler: each fetch carries the clear count and page it asked for, so the
 * handler keeps only the reply meant for the current list and page. Posting needs
 * Consta.loginstate to be zero or more; otherwise the user is offered LoginActivity, and the post
 * is sent from onActivityResult once login succeeds.
 */
package com.zenravio.app.v;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenravio.app.R;
import com.zenravio.app.cv.XListView;
import com.zenravio.app.t.AccountHelper;
import com.zenravio.app.t.Brows;
import com.zenravio.app.t.Consta;
import com.tordenor.bo.MessageBO;
import com.tordenor.net.ClientCenter;
import com.tordenor.net.Httpcallback;

import java.util.ArrayList;

/**
 * Serves as click listener for the back button, the two tabs and the send button, as the XListView
 * listener for paging, and as item listener for the emoji grid.
 */
public class ContactActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    private LinearLayout infolabel1;
    private LinearLayout infolabel2;
    private LinearLayout btnback;
    private LinearLayout jieshaoset;
    private LinearLayout liuyanset;
    private TextView jieshaotextview;
    private XListView liuyanlistview;
    private EditText liuyanedit;
    private Button liuyansend;
    /**
     * Mirrors whether the emoji grid is visible; only changeBrowsetState changes it, which keeps
     * its toggle in step with the view.
     */
    private boolean browsisshow = false;
    private ImageButton browchoose;
    private GridView browsset;
    private final int COUNT = 20;
    private int page = 1;//默认加载第一页
    private int loads = 0;//清空列表的次数: 之前发出的请求的回复不再加入
    /**
     * Replaced with a new empty list on every clear rather than emptied, and read by LiuyanAdapter
     * through this field, so the adapter sees the new list at its next notify. Only the handler
     * appends to it.
     */
    private ArrayList<MessageBO> MessageBOs;
    /**
     * Set while a fetch is running. It is written from the fetch callbacks and read on the main
     * thread, hence volatile. A clear may start a fetch even while it is set.
     */
    private volatile boolean isLoad = false;
    /**
     * Created by the handler on the first non-empty page and null until then, which is why
     * getliuyan checks it before notifying.
     */
    private LiuyanAdapter adapter;
    /**
     * Built during construction on the main thread, so handleMessage runs there and may touch
     * views; worker threads report through it with codes 401 to 404.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 401://留言加载失败
                    Toast.makeText(ContactActivity.this, "留言获取失败,请重试!", Toast.LENGTH_SHORT).show();
                    break;
                case 402://留言加载成功
                    // 402 brings a non-empty page in msg.obj, with the clear count and page it was
                    // asked for; one from before the last clear, or a page already in, is dropped.
                    if (msg.arg1 != loads || msg.arg2 != page) {
                        // Example: after a clear, loads is 4 and page is 1. A late reply tagged
                        // (3, 2) from before the clear is dropped here, while (4, 1) passes and
                        // moves page to 2.
                        break;
                    }
                    //页数增加，下次获取下一页
                    page++;
                    // It is appended here, on the main thread, so the adapter is created on the
                    // first page that brings messages.
                    MessageBOs.addAll((ArrayList<MessageBO>) msg.obj);
                    if (MessageBOs != null && MessageBOs.size() > 0) {
                        if (adapter == null) {
                            adapter = new LiuyanAdapter();
                            liuyanlistview.setAdapter(adapter);
                        }
                    }
                    // adapter is not null here: a 402 only carries a non-empty page, so the list
                    // has items and the block above has created it.
                    adapter.notifyDataSetChanged();
                    break;
                case 403://留言提交失败
                    Toast.makeText(ContactActivity.this, "留言提交失败,请重试!", Toast.LENGTH_SHORT).show();
                    break;
                case 404://留言提交成功
                    // Empties the input, then reloads from the first page so the new post appears
                    // in the list.
                    liuyanedit.setText("");
                    Toast.makeText(ContactActivity.this, "留言提交成功!", Toast.LENGTH_SHORT).show();
                    getliuyan(true);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // Puts this activity's assets into the shared static field; onResume sets it again.
        Consta.assetManager = getAssets();
        initView();
    }

    private void initView() {
        liuyansend = (Button) findViewById(R.id.liuyansend);
        liuyansend.setOnClickListener(this);
        liuyanedit = (EditText) findViewById(R.id.liuyanedit);
        btnback = (LinearLayout) findViewById(R.id.btnback);
        btnback.setOnClickListener(this);
        jieshaoset = (LinearLayout) findViewById(R.id.jieshaoset);
        liuyanset = (LinearLayout) findViewById(R.id.liuyanset);

        infolabel1 = (LinearLayout) findViewById(R.id.infolabel1);
        infolabel2 = (LinearLayout) findViewById(R.id.infolabel2);
        infolabel1.setOnClickListener(this);
        infolabel2.setOnClickListener(this);

        jieshaotextview = (TextView) findViewById(R.id.jieshaotextview);
        // The introduction string resource holds HTML markup, which is turned into styled text
        // here.
        CharSequence richText = Html.fromHtml(getResources().getString(R.string.jieshao));
        jieshaotextview.setText(richText);

        liuyanlistview = (XListView) findViewById(R.id.liuyanlistview);
        //加载监听回调
        liuyanlistview.setXListViewListener(this);
        // Only pull-up paging is turned on. The first page is loaded by the tab switch, onResume
        // and a successful post.
        liuyanlistview.setPullLoadEnable(true);
        liuyanlistview.setPullRefreshEnable(false);

        browchoose = (ImageButton) findViewById(R.id.browchoose);
        browsset = (GridView) findViewById(R.id.browsset);

        browchoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false means toggle: the button shows the grid if it is hidden, or hides it and
                // brings the keyboard back.
                changeBrowsetState(false);
            }
        });
        browsset.setAdapter(browsadapter);
        browsset.setOnItemClickListener(this);

        liuyanedit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor action to its default handling; only the send
                // button posts a message.
                return false;
            }
        });

        //点击输入框时隐藏表情面板
        liuyanedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBrowsetState(true);
            }
        });
    }

    /**
     * isHide true only hides the grid. false toggles it: showing the grid hides the keyboard, and
     * hiding it moves the cursor to the end of the text and shows the keyboard when the input
     * method reports no active view.
     */
    private void changeBrowsetState(boolean isHide) {
        if (isHide) {
            browsisshow = false;
            browsset.setVisibility(View.GONE);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (browsisshow) {
                browsisshow = false;
                browsset.setVisibility(View.GONE);

                liuyanedit.setSelection(liuyanedit.getText().toString().length());
                if (!imm.isActive()) //输入法未激活时弹出键盘
                {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } else {
                browsisshow = true;
                browsset.setVisibility(View.VISIBLE);
                //显示表情面板时隐藏键盘
                imm.hideSoftInputFromWindow(liuyanedit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnback:// 返回
                this.finish();
                break;
            case R.id.infolabel1:// 介绍
                infolabel1.setBackgroundResource(R.drawable.btn_0001);
                infolabel2.setBackgroundResource(R.drawable.btn_0000);

                jieshaoset.setVisibility(View.VISIBLE);
                liuyanset.setVisibility(View.GONE);

                // Leaving the message tab also closes the emoji grid.
                changeBrowsetState(true);
                break;
            case R.id.infolabel2:// 留言
                // Loads the list again from the first page, so the next page follows what it shows.
                getliuyan(true);
                infolabel1.setBackgroundResource(R.drawable.btn_0000);
                infolabel2.setBackgroundResource(R.drawable.btn_0001);

                liuyanset.setVisibility(View.VISIBLE);
                jieshaoset.setVisibility(View.GONE);

                break;
            case R.id.liuyansend:// 留言提交按钮
                //账号过期
                if (Consta.loginstate == -1) {
                    show("您的账号已过期,请联系客服!");
                } else if (Consta.loginstate >= 0) {//如果已登录直接提交留言
                    String content = liuyanedit.getText().toString().trim();
                    // Trimmed, so input made only of spaces is refused. sendliuyan repeats the
                    // check because the login path reaches it without passing here.
                    if (content.length() < 1) {
                        Toast.makeText(this, "请输入留言!", Toast.LENGTH_SHORT).show();
                    } else {
                        sendliuyan();// 提交留言
                    }

                } else {
                    dialog();
                }
                break;
            default:
                break;
        }
    }

    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("留言需要登录,跳转到登录界面?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent it = new Intent(ContactActivity.this, LoginActivity.class);
                // 8888 is the request code that onActivityResult matches in order to send the post
                // after login.
                ContactActivity.this.startActivityForResult(it, 8888);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2001 from the login screen is handled. It must carry an Intent, which
        // is read for the days extra; -1 is used when the extra is missing, and that marks the
        // account expired.
        if (requestCode == 8888 && resultCode == 2001) {//登录提交成功
            int days = data.getIntExtra("days", -1);
            if (days < 0) {
                Consta.loginstate = -1;
                Toast.makeText(this, "您的账号已经过期", Toast.LENGTH_SHORT).show();
            } else {
                // The days count becomes the login state, so later taps on send post directly.
                Consta.loginstate = days;
                // 提交留言
                sendliuyan();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Consta.assetManager = getAssets();
        // Runs on every resume, including the return from LoginActivity, so the list is rebuilt
        // from page one each time.
        getliuyan(true);
    }

    //加载留言板 true 第一页数据  false 加载下一页数据
    private void getliuyan(final boolean isNeedClear) {
        if (isNeedClear) {
            MessageBOs = new ArrayList<MessageBO>();
            loads++;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            page = 1;  //刷新加载第一页
        }
        // Allows only one fetch at a time, but a clear always fetches the first page again; the
        // running fetch's reply is then dropped.
        if (!isLoad || isNeedClear) {
            isLoad = true;
            // The clear count and page are copied before the thread starts, so the reply is tagged
            // with what was asked even if a clear changes the fields meanwhile.
            final int load = loads;
            final int askpage = page;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // COUNT (20) is the page size sent with each request.
                    String xml = ClientCenter.requestOfGetMessage(COUNT, askpage);
                    ClientCenter.receiveDataByBytes(xml, new Httpcallback() {
                        @Override
                        public void success(String result) {
                            // The reply is parsed first; the last error code and text are then
                            // read from ClientCenter and judged by AccountHelper, which also
                            // receives this activity.
                            ArrayList<MessageBO> temp = (ArrayList<MessageBO>) ClientCenter.valueOfRequest(result, ClientCenter.GET_MESSAGE);
                            String errorcode = ClientCenter.getLastErrorCode();
                            String errmsg = ClientCenter.getLastError();
                            final boolean tag = AccountHelper.parseErrorCode(errorcode, errmsg, ContactActivity.this);
                            Log.e("lanlong", errorcode + "-" + errmsg + "-" + tag);
                            // When parseErrorCode returns false, nothing is appended and no
                            // message is posted to the handler.
                            if (tag) {
                                if (temp != null && temp.size() > 0) {
                                    //通知主UI刷新列表
                                    handler.obtainMessage(402, load, askpage, temp).sendToTarget();
                                } else {
                                    // An empty or missing page posts no 402 and leaves page
                                    // unchanged, so the next load asks for the same page again.
                                    // The toast goes through runOnUiThread to reach the main
                                    // thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ContactActivity.this, "没有更多数据。", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                            // Cleared after every successful reply, whatever the error code, so
                            // the next pull-up can fetch.
                            isLoad = false;
                        }
                        @Override
                        public void error(Exception ex) {
                            ex.printStackTrace();
                            isLoad = false;
                            //通知主UI异常
                            handler.sendEmptyMessage(401);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Posts the trimmed text of the input. It is called from the send button and after a
     * successful login.
     */
    private void sendliuyan() {
        String content = liuyanedit.getText().toString().trim();
        if (content.length() < 1) {
            Toast.makeText(this, "请输入留言!", Toast.LENGTH_SHORT).show();
        } else {
            final String xml = ClientCenter.requestOfLeaveMessage(content);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ClientCenter.receiveDataByBytes(xml, new Httpcallback() {
                        @Override
                        public void success(String result) {
                            ClientCenter.valueOfRequest(result, ClientCenter.LEAVE_MESSAGE);
                            //只取状态码来判断是否成功
                            String errorcode = ClientCenter.getLastErrorCode();
                            String errmsg = ClientCenter.getLastError();
                            final boolean tag = AccountHelper.parseErrorCode(errorcode, errmsg, ContactActivity.this);
                            Log.e("lanlong", errorcode + "-" + errmsg + "-" + tag);
                            // A false result posts nothing, so no toast shows and the text stays
                            // in the input.
                            if (tag) {
                                //通知主UI
                                handler.sendEmptyMessage(404);
                            }
                        }
                        @Override
                        public void error(Exception ex) {
                            ex.printStackTrace();
                            //通知主UI异常
                            handler.sendEmptyMessage(403);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Required by the listener interface and left empty.
     */
    @Override
    public void refuseData() {
    }

    /* 下拉刷新第一页 */
    @Override
    public void onRefresh() {
        page = 1;
        liuyanlistview.setEnabled(false);
        // Both pull handlers wait 1500 ms on a Handler of the calling thread with the list
        // disabled. stopRefresh and stopLoadMore then run right after the fetch starts, not when
        // its reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getliuyan(true);
                liuyanlistview.setEnabled(true);
                liuyanlistview.stopRefresh();
            }
        }, 1500);
    }

    /* 上拉加载下一页 */
    @Override
    public void onLoadMore() {
        liuyanlistview.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // false keeps the list and asks for the page after the last one shown. It starts
                // nothing while another fetch is running.
                getliuyan(false);
                liuyanlistview.setEnabled(true);
                liuyanlistview.stopLoadMore();
            }
        }, 1500);
    }

    // 留言
    class LiuyanAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the MessageBOs field on each call instead of holding its own list, so a clear
            // is seen at the next notify.
            return MessageBOs.size();
        }

        @Override
        public MessageBO getItem(int position) {
            return MessageBOs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int index, View ctview, ViewGroup parent) {
            MessageBO bo = getItem(index);
            CachView cach = null;
            // Rows are reused: a new row is inflated only when none is passed in, and its three
            // text views are kept in a CachView tag so reused rows skip the lookups.
            if (ctview == null) {
                ctview = getLayoutInflater().inflate(R.layout.liuyanitem, null);
                cach = new CachView();
                cach.phoneview = (TextView) ctview.findViewById(R.id.phoneview);
                cach.timetextview = (TextView) ctview.findViewById(R.id.timetextview);
                cach.contenttextview = (TextView) ctview.findViewById(R.id.contenttextview);
                ctview.setTag(cach);
            } else {
                cach = (CachView) ctview.getTag();
            }
            cach.phoneview.setText(bo.getUser());
            // getTime() must return at least 19 characters; only the first 19 are shown.
            cach.timetextview.setText(bo.getTime().substring(0, 19));
            // Set through Brows, the same helper that writes emoji tokens into the input in
            // onItemClick.
            Brows.ready().setText(cach.contenttextview,bo.getMessage());

            return ctview;
        }

        class CachView {
            public TextView phoneview;
            public TextView timetextview;
            public TextView contenttextview;
        }
    }

    /**
     * Feeds the emoji grid straight from Brows, which supplies the count and a drawable for each
     * position. It reuses views the same way LiuyanAdapter does.
     */
    private BaseAdapter browsadapter = new BaseAdapter() {
        @Override
        public View getView(int position, View ctview, ViewGroup parent) {
            BrowCachView temp = null;
            if (ctview == null) {
                ctview = getLayoutInflater().inflate(R.layout.browitem, null);
                temp = new BrowCachView();
                temp.brow = (ImageView) ctview.findViewById(R.id.browsitem);
                ctview.setTag(temp);
            } else {
                temp = (BrowCachView) ctview.getTag();
            }
            // The drawable is set as the background of the row's ImageView.
            temp.brow.setBackgroundDrawable(getItem(position));
            return ctview;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Drawable getItem(int position) {
            return Brows.ready().getBrow(position);
        }

        @Override
        public int getCount() {
            return Brows.ready().getCount();
        }

        class BrowCachView {
            ImageView brow;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // The grid position picks an emoji id, and wrapBrow turns it into the token added at the
        // end of the input; the cursor then moves after it.
        String browId = Brows.ready().getBrowId(index);
        String brow = Brows.wrapBrow(browId);

        Brows.ready().appendText(liuyanedit, brow);

        liuyanedit.setSelection(liuyanedit.getText().length());
    }
}
