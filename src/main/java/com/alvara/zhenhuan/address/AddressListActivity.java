/*
 * Loads the user's addresses from the server into a ListView. From there the user can make an
 * entry the default, edit it or add a new one through AddAddressActivity, or switch to a
 * multi-select delete mode. getAddressList is the single reload path: it replaces addressListBean,
 * attaches the adapter on the first load, opens the add screen when the list is empty, and after a
 * delete makes the first entry the default. The right header button toggles is_delete, which
 * changes both how rows are drawn and what the bottom button does. The default row seen while
 * drawing is kept in dataBean and handed back as the "address" extra when the user leaves.
 */
package com.alvara.zhenhuan.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.library.base.BaseActivity;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.bean.AddressListBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends BaseActivity {

    private static final String TAG = "AddressListActivity";
    private ListView activity_manage_address_list;
    /**
     * Stays null until the first server response; the adapter is attached only after this is
     * assigned, so getCount never runs against null.
     */
    private AddressListBean addressListBean;
    private Button activity_manage_address_add;
    private Activity activity;
    private LoadingAlertDialog loadingAlertDialog;
    /**
     * True while the list is in multi-select delete mode; it is switched off again after a
     * successful setDefault.
     */
    private boolean is_delete = false;
    /**
     * Written by getView whenever it draws a row whose is_default is 1, so it holds the last
     * default row actually drawn. It is cleared only when the server returns an empty list.
     */
    private AddressListBean.DataBean dataBean;
    /**
     * Ids are kept as strings because that is how they are compared in getView and joined for the
     * delete call.
     */
    private List<String> idList = new ArrayList<>();

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return addressListBean.getData().size();
        }

        @Override
        public Object getItem(int i) {
            return addressListBean.getData().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            Holder holder;
            // A recycled row keeps its Holder in the tag, so findViewById runs only once for each
            // inflated row.
            if (view == null) {
                holder = new Holder();
                view = LayoutInflater.from(activity).inflate(R.layout.item_address, null);
                holder.itemAddressCheck = view.findViewById(R.id.item_address_check);
                holder.itemAddressName = view.findViewById(R.id.item_address_name);
                holder.itemAddressPhone = view.findViewById(R.id.item_address_phone);
                holder.itemAddressArea = view.findViewById(R.id.item_address_area);
                holder.itemAddressEdit = view.findViewById(R.id.item_address_edit);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            AddressListBean.DataBean dataBean = addressListBean.getData().get(i);
            holder.itemAddressArea.setText("收货地址：" + dataBean.getAddress());
            holder.itemAddressName.setText(dataBean.getName());
            holder.itemAddressPhone.setText(dataBean.getPhone());
            // In delete mode every row shows the check image, marked or not according to idList.
            if (is_delete) {
                if (idList.contains(dataBean.getId() + "")) {
                    Log.e(TAG, "getView: " + idList.size() + ":" + dataBean.getId());
                    holder.itemAddressCheck.setImageResource(R.mipmap.icon_xuanzhong_kuang);
                } else {
                    holder.itemAddressCheck.setImageResource(R.mipmap.icon_unchecked);
                }
                holder.itemAddressCheck.setVisibility(View.VISIBLE);
                // The listener is set again on every bind, so it acts on the row's current item.
                // notifyDataSetChanged redraws the row so the image follows the toggle.
                holder.itemAddressCheck.setOnClickListener(checkView -> {
                    if (idList.contains(dataBean.getId() + "")) {
                        idList.remove(dataBean.getId() + "");
                    } else {
                        idList.add(dataBean.getId() + "");
                    }
                    notifyDataSetChanged();
                });
            } else {
                // Outside delete mode only the default row shows the check. A value other than 0
                // or 1 leaves whatever visibility the recycled view already had.
                if (dataBean.getIs_default() == 1) {
                    holder.itemAddressCheck.setImageResource(R.mipmap.icon_xuanzhong_kuang);
                    holder.itemAddressCheck.setVisibility(View.VISIBLE);
                    AddressListActivity.this.dataBean = dataBean;
                } else if (dataBean.getIs_default() == 0) {
                    holder.itemAddressCheck.setVisibility(View.GONE);
                }
            }
            // Edit reuses request code ADD, so a successful edit reloads the list in
            // onActivityResult.
            holder.itemAddressEdit.setOnClickListener(editView -> {
                startActivityForResult(new Intent(activity, AddAddressActivity.class).putExtra("data", addressListBean.getData().get(i)), ADD);
            });
            return view;
        }

    };

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    class Holder {
        private ImageView itemAddressCheck;
        private TextView itemAddressName;
        private TextView itemAddressPhone;
        private TextView itemAddressArea;
        private ImageView itemAddressEdit;
    }

    /**
     * One request code for both add and edit; onActivityResult handles them the same way.
     */
    private static final int ADD = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        loadingAlertDialog = new LoadingAlertDialog(activity);
        setContentView(R.layout.activity_manage_address);
        activity_manage_address_list = findViewById(R.id.activity_manage_address_list);
        activity_manage_address_add = findViewById(R.id.activity_manage_address_add);
        // In delete mode the selected ids are joined with commas: for ["7","12"] the loop builds
        // ",7,12" and substring(1) leaves "7,12". With nothing selected, the tap does nothing.
        activity_manage_address_add.setOnClickListener(v -> {
            if (is_delete) {
                if (idList.size() != 0) {
                    String ids = "";
                    for (String id : idList) {
                        ids += "," + id;
                    }
                    ids = ids.substring(1);
                    delete(ids);
                }
            } else {
                startActivityForResult(new Intent(activity, AddAddressActivity.class), ADD);
            }

        });
        initHeader();
        getAddressList(false);
    }

    /**
     * Hands the remembered default address back to the caller, or RESULT_CANCELED if none was
     * seen.
     */
    @Override
    public void onBackPressed() {
        if (dataBean != null) {
            setResult(RESULT_OK, new Intent().putExtra("address", dataBean));
        } else {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText("收货地址管理");
        l_iv.setVisibility(View.VISIBLE);
        r_tv.setText("删除");
        // Returns the same result as onBackPressed, then finishes directly.
        back.setOnClickListener(v -> {
            if (dataBean != null) {
                setResult(RESULT_OK, new Intent().putExtra("address", dataBean));
            } else {
                setResult(RESULT_CANCELED);
            }
            AddressListActivity.this.finish();
        });
        r_tv.setVisibility(View.VISIBLE);
        right.setVisibility(View.VISIBLE);

        // idList is not cleared here, so ticks made earlier are still marked when delete mode is
        // entered again.
        right.setOnClickListener(view -> {
            is_delete = !is_delete;
            if (is_delete) {
                activity_manage_address_add.setText("删除");
                r_tv.setText("完成");
            } else {
                activity_manage_address_add.setText("新增收货地址");
                r_tv.setText("删除");
            }
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * isDel is true only after a delete, and then the first entry is made the default even if it
     * already was.
     */
    private void getAddressList(boolean isDel) {
        AppObservable.bindActivity(this, ApiHttp.http.getAddress(PublicInfoBean.token)).subscribe(addressBean -> {
            this.addressListBean = addressBean;
            // Only the first load attaches the adapter and the click listener; later loads just
            // redraw with the new data.
            if (activity_manage_address_list.getAdapter() == null) {
                activity_manage_address_list.setAdapter(adapter);
                activity_manage_address_list.setOnItemClickListener((adapterView, view, i, l) -> {
                    // Tapping a row that is not already the default makes it the default, but only
                    // outside delete mode.
                    if (addressListBean.getData().get(i).getIs_default() != 1 && !is_delete) {
                        setDefault(addressListBean.getData().get(i).getId() + "");
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
            // An empty list forgets the remembered default and opens the add screen at once.
            if (addressBean.getData().size() == 0) {
                dataBean = null;
                startActivityForResult(new Intent(activity, AddAddressActivity.class), ADD);
            } else {
                if (isDel) {
                    setDefault(addressListBean.getData().get(0).getId()+"");
                }
            }
        }, throwable -> {
            dealError(throwable, loadingAlertDialog);
        });
    }

    private void setDefault(String id) {
        loadingAlertDialog.show();
        // On success the list is reloaded with isDel false, which stops the delete, set-default,
        // reload chain from repeating. Delete mode is then left, and the bottom button and header
        // text are restored.
        AppObservable.bindActivity(this, ApiHttp.http.getDefaultAddress(id, PublicInfoBean.token)).subscribe(successBean -> {
            loadingAlertDialog.dismiss();
            getAddressList(false);
            is_delete = false;
            activity_manage_address_add.setText("新增收货地址");
            r_tv.setText("删除");
        }, throwable -> {
            dealError(throwable, loadingAlertDialog);
        });
    }

    private void delete(String id) {
        loadingAlertDialog.show();
        AppObservable.bindActivity(this, ApiHttp.http.deleteAddress(id, PublicInfoBean.token)).subscribe(successBean -> {
            loadingAlertDialog.dismiss();
            // The deleted ids are gone, so they leave the selection.
            idList.clear();
            // Reloading with isDel true makes setDefault run on the first remaining entry. That
            // call reloads once more and leaves delete mode.
            getAddressList(true);
        }, throwable -> {
            dealError(throwable, loadingAlertDialog);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from add or edit triggers a reload; a cancelled form leaves the list as
        // it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD:
                    getAddressList(false);
                    break;
            }
        }
    }
}
