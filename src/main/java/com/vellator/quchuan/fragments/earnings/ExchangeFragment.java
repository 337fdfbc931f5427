/*
 * Shows a list of exchangeable goods fetched from the server and opens an order confirmation
 * screen for a tapped item. onCreateView binds the views, attaches TiXianAdapter to goodsList and
 * starts the orderList request. The reply comes back through handler, which parses the JSON,
 * appends Goods to goodsList and refreshes the adapter. goodsList is shared by the reply handler,
 * the adapter and the click handler, so a position in onItemClick indexes the parsed order.
 */
package com.vellator.quchuan.fragments.earnings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.store.ConfirmOrderActivity;
import com.vellator.quchuan.activities.store.ExchangeRecordActivity;
import com.vellator.quchuan.adapters.store.TiXianAdapter;
import com.vellator.quchuan.entities.Goods;
import com.vellator.quchuan.utils.CaclUtils;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeFragment extends Fragment implements View.OnClickListener ,AdapterView.OnItemClickListener{
    private ImageView imgRecord;
    private ListView listView;
    private List<Goods> goodsList;
    private TiXianAdapter tiXianAdapter;
    private NetRequestUtil netRequestUtil;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private int page = 1;
    private ImageView noRecord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = preferences.edit();
        View ret = inflater.inflate(R.layout.activity_ti_xian, container, false);
        imgRecord = (ImageView) ret.findViewById(R.id.img_record);
        imgRecord.setOnClickListener(this);
        netRequestUtil = new NetRequestUtil();
        goodsList = new ArrayList<Goods>();
        noRecord = (ImageView) ret.findViewById(R.id.img_no_record);
        listView = (ListView) ret.findViewById(R.id.listview_ti_xian);
        tiXianAdapter = new TiXianAdapter(getActivity(), goodsList);
        listView.setAdapter(tiXianAdapter);
        listView.setOnItemClickListener(this);
        // The 1016 tag matches the only case handleMessage switches on, so a reply to this call is
        // the one that gets parsed. The strings "1" and "20" are passed through unchanged.
        netRequestUtil.orderList(handler, 1016, "1", "20");
        return ret;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_record:
                Intent intent = new Intent(getActivity(), ExchangeRecordActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (!CaclUtils.isFastDoubleClick()) {
            Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
            // type and point are turned into text with "" +, so all three extras are Strings.
            intent.putExtra("type", "" + goodsList.get(position).getType());
            intent.putExtra("title", goodsList.get(position).getTitle());
            intent.putExtra("point", "" + goodsList.get(position).getPoint());
            startActivity(intent);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * handleMessage runs on that thread and reads the reply text from msg.obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1016:
                    try {
                        // A null or empty reply only shows a network toast. A non-empty reply that
                        // is not valid JSON or lacks an int code throws JSONException, which is
                        // printed and otherwise ignored.
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            int code = jsonObject.getInt("code");
                            // Only code 1 takes the data path. Any other code goes to SysToastData
                            // to show the message for that code.
                            if (code == 1) {
                                // optJSONArray returns null when data is missing or is not an
                                // array, so such a reply adds nothing but still updates the
                                // empty-state image below.
                                if (null != jsonObject.optJSONArray("data")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Goods goods = new Goods();
                                        goods.fromJson(jsonArray.getJSONObject(i));
                                        // Goods are appended, not replaced, so each reply adds to
                                        // what the list holds; for example, two replies of 20
                                        // items leave 40 rows.
                                        goodsList.add(goods);
                                    }
                                    tiXianAdapter.notifyDataSetChanged();
                                }
                                // The image is shown only when the list is still empty after this
                                // reply; INVISIBLE keeps its layout space.
                                if (goodsList.size() == 0) {
                                    noRecord.setVisibility(View.VISIBLE);
                                } else {
                                    noRecord.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                SysToastData.getInstance(QcAppliction.instance).toast(code);
                            }

                        } else {
                            Toast.makeText(QcAppliction.instance, "网络连接存在问题", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    };
}
