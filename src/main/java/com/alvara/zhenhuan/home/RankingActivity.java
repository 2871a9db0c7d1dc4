/*
 * Shows a ranked list fetched from the server with the session token. onCreate sets the layout,
 * starts getRanking and sets up the header. The request shows a loading dialog. On success it
 * stores the response in rankingBean and only then attaches the anonymous adapter, which reads
 * every row from that stored response. Rows are numbered from 1, the first three positions each
 * get their own text colour and icon, and all later rows share one style. Failures are passed to
 * the base class's dealError along with the dialog.
 */
package com.alvara.zhenhuan.home;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.library.base.BaseActivity;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.bean.RankingBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

public class RankingActivity extends BaseActivity {
    /**
     * Holds this activity so the anonymous adapter can inflate rows with it.
     */
    private Activity activity;
    private LoadingAlertDialog loadingAlertDialog;
    private ListView activity_ranking_list;
    /**
     * Null until the request succeeds; the adapter reads from it but is attached only after it is
     * set.
     */
    private RankingBean rankingBean;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        activity = this;
        loadingAlertDialog = new LoadingAlertDialog(this);
        activity_ranking_list = findViewById(R.id.activity_ranking_list);
        getRanking();
        initHeader();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText("每周消费排行榜");
        back.setOnClickListener(v -> finish());
    }

    private void getRanking() {
        loadingAlertDialog.show();
        // bindActivity ties the request to this activity; the dialog is dismissed on success and
        // handed to dealError on failure.
        AppObservable.bindActivity(this, ApiHttp.http.getRanking(PublicInfoBean.token))
                .subscribe(rankingBean -> {
                    loadingAlertDialog.dismiss();
                    this.rankingBean = rankingBean;
                    // Attaching the adapter here, after rankingBean is assigned, keeps getCount
                    // and getView from running before any response exists.
                    activity_ranking_list.setAdapter(adapter);
                }, throwable -> dealError(throwable,loadingAlertDialog));
    }

    /**
     * Every adapter method reads rankingBean.getData(), so the row count equals that list's size
     * and an empty list shows no rows.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return rankingBean.getData().size();
        }

        @Override
        public Object getItem(int position) {
            return rankingBean.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views are inflated and looked up only for a new row; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity)
                        .inflate(R.layout.item_ranking, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            RankingBean.DataBean dataBean = rankingBean.getData().get(position);
            // Because rows are recycled, every branch must set both colour and icon; otherwise a
            // reused row could keep a top-three style. For example, position 3 falls through to
            // the else branch and gets the shared style.
            if (position == 0) {
                viewHolder.itemRankingNumber.setTextColor(Color.parseColor("#ff3c00"));
                viewHolder.itemRankingIcon.setImageResource(R.mipmap.img_paihangbang_one);
            } else if (position == 1) {
                viewHolder.itemRankingNumber.setTextColor(Color.parseColor("#ff7800"));
                viewHolder.itemRankingIcon.setImageResource(R.mipmap.img_paihangbang_two);
            } else if (position == 2) {
                viewHolder.itemRankingNumber.setTextColor(Color.parseColor("#eac100"));
                viewHolder.itemRankingIcon.setImageResource(R.mipmap.img_paihangbang_three);
            } else {
                viewHolder.itemRankingNumber.setTextColor(Color.parseColor("#818483"));
                viewHolder.itemRankingIcon.setImageResource(R.mipmap.img_paihangbang_four);
            }
            // The rank text is one-based: position 0 shows "1" and position 4 shows "5".
            viewHolder.itemRankingNumber.setText("" + (position + 1));
            viewHolder.itemRankingName.setText(dataBean.getName());
            // The total is shown with the 元 suffix appended.
            viewHolder.itemRankingMoney.setText(dataBean.getTotal() + "元");
            return convertView;
        }
    };

    /**
     * Caches the four views of one inflated row so getView does not search for them again on
     * reuse.
     */
    protected class ViewHolder {
        public ViewHolder(View itemView) {
            itemRankingNumber = itemView.findViewById(R.id.item_ranking_number);
            itemRankingIcon = itemView.findViewById(R.id.item_ranking_icon);
            itemRankingName = itemView.findViewById(R.id.item_ranking_name);
            itemRankingMoney = itemView.findViewById(R.id.item_ranking_money);
        }

        private TextView itemRankingNumber;
        private ImageView itemRankingIcon;
        private TextView itemRankingName;
        private TextView itemRankingMoney;
    }
}
