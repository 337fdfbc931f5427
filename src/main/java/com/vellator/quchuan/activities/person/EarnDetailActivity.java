/*
 * Lists the user's point records in a pull-to-refresh list, 20 rows per page. Pulling up loads the
 * next page and appends it. Pulling down reloads every row loaded so far in one request and
 * replaces the list. Both pulls share one handler, which tells them apart by the reload flag. page
 * counts the pages already loaded, and the handler undoes a pull-up's increment when the request
 * fails.
 */
package com.vellator.quchuan.activities.person;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.tools.ToolDate;
import com.vellator.quchuan.tools.ToolUnit;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;
import com.vellator.quchuan.views.refresh.PullToRefreshBase;
import com.vellator.quchuan.views.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赚钱详情：积分收支明细
 */
public class EarnDetailActivity extends BaseActivity {
    private PullToRefreshListView listView;
    private ProgressBar bar;
    private ImageView noRecord;
    private NetRequestUtil netInter = new NetRequestUtil();
    /**
     * Raw record objects; the adapter reads their fields again on each getView.
     */
    private List<JSONObject> details = new ArrayList<JSONObject>();
    private DetailAdapter adapter = new DetailAdapter();
    /**
     * The highest page loaded so far, starting at 1 for the first request made in onCreate.
     */
    private int page = 1;
    /**
     * Set by whichever pull ran last; the handler clears the list only when it is true.
     */
    private boolean reload = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earndetail);
        findViewById(R.id.title_imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_textView_center)).setText("赚钱详情");
        bar = (ProgressBar) findViewById(R.id.progressbar);
        noRecord = (ImageView) findViewById(R.id.img_no_record);
        noRecord.setVisibility(View.INVISIBLE);
        listView = (PullToRefreshListView) findViewById(R.id.listview_earn_detail);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                reload = true;
                // Fetches page 1 with a size of page * 20, so with 3 pages loaded it asks for 60
                // rows and page stays 3, and the next pull-up then asks for page 4.
                netInter.detail(handler, 1036, "1", "" + page * 20);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                reload = false;
                // page is raised before the request, and the handler lowers it again if the reply
                // fails.
                page++;
                netInter.detail(handler, 1036, "" + page, "20");
            }
        });
        netInter.detail(handler, 1036, "1", "20");
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both run for every reply, success or failure, so the pull indicator and progress bar
            // are never left showing.
            listView.onRefreshComplete();
            bar.setVisibility(View.INVISIBLE);
            try {
                if (!TextUtils.isEmpty((String) msg.obj)) {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.optJSONArray("recordList");
                        if (jsonArray != null) {
                            if (reload) {
                                details.clear();
                            }
                            for (int j = 0; j < jsonArray.length(); j++) {
                                details.add(jsonArray.getJSONObject(j));
                            }
                        } else if (page > 1) {
                            --page;
                        }
                        adapter.notifyDataSetChanged();
                        // The empty-state image shows only when no rows are held after the update.
                        noRecord.setVisibility(details.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        // Only a failed pull-up changed page, so only then is it rolled back.
                        if (!reload) --page;
                        SysToastData.getInstance(EarnDetailActivity.this).toast(code);
                    }
                } else {
                    if (!reload) --page;
                    Toast.makeText(EarnDetailActivity.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private class DetailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return details.size();
        }

        @Override
        public Object getItem(int position) {
            return details.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and then reused through convertView; every field is set
                // on each call, so reused rows show no stale text.
                convertView = getLayoutInflater().inflate(R.layout.listview_earn_detail, parent, false);
            }
            JSONObject d = details.get(position);
            // optInt gives 0 when point is missing; only positive values get a plus sign, so 0 and
            // negatives show without one.
            int point = d.optInt("point");
            ((TextView) convertView.findViewById(R.id.txt_title)).setText(d.optString("title"));
            ((TextView) convertView.findViewById(R.id.txt_des)).setText(ToolDate.getDate3(d.optLong("createTime")));
            ((TextView) convertView.findViewById(R.id.txt_point_earn))
                    .setText((point > 0 ? "+" : "") + ToolUnit.remainPoint(point) + "元");
            return convertView;
        }
    }
}
