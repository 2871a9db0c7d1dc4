/*
 * Feedback form: the user picks one of six problem categories, types a message and may attach
 * photos, and the form is posted to the server as a multipart request. The chosen category is kept
 * in type, which stays 0 until a category is tapped. Attachments are kept in files, whose first
 * entry is a placeholder that the grid adapter draws as the add-photo button. photosPicker appends
 * reduced copies of picked images to files and refreshes the grid. postFeedback drops the
 * placeholder before upload and puts it back if the request fails; on success the screen closes.
 */
package com.alvara.zhenhuan.feedback;

import static android.content.ContentValues.TAG;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.utils.BitmapUtils;

import com.bumptech.glide.Glide;
import com.alvara.library.base.BaseActivity;
import com.alvara.library.utils.FileUtil;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.RequestUtils;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.library.view.GridViewForScrollView;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:反馈
 */
public class FeedbackActivity extends BaseActivity {
    private EditText activity_feedback_content;
    private TextView activityFeedbackZhonglei;
    private TextView activityFeedbackPinzhi;
    private TextView activityFeedbackRuanjian;
    private TextView activityFeedbackCuxiao;
    private TextView activityFeedbackPeisong;
    private TextView activityFeedbackOther;
    private GridViewForScrollView activityFeedbackPhoto;
    private Button activityFeedbackSubmit;

    /**
     * While the form is being edited, position 0 holds the placeholder File made in onCreate and
     * real photos start at index 1. The adapter, photosPicker and postFeedback all rely on this
     * layout.
     */
    private List<File> files = new ArrayList<>();
    private Activity activity;
    private LoadingAlertDialog loadingAlertDialog;

    /**
     * Selected category: 0 means none chosen, which postFeedback rejects; 1 to 6 follow the order
     * in which onClickListener handles the six category views.
     */
    private int type=0;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        assignViews();
        initHeader();

        activity = this;
        loadingAlertDialog = new LoadingAlertDialog(this);

        // Seed the list with the placeholder so the grid shows the add-photo cell at position 0;
        // the adapter never loads its path, and postFeedback removes it before upload.
        files.clear();
        files.add(new File("none"));
    }

    private void assignViews() {
        activity_feedback_content = findViewById(R.id.activity_feedback_content);
        activityFeedbackZhonglei = findViewById(R.id.activity_feedback_zhonglei);
        activityFeedbackPinzhi = findViewById(R.id.activity_feedback_pinzhi);
        activityFeedbackRuanjian = findViewById(R.id.activity_feedback_ruanjian);
        activityFeedbackCuxiao = findViewById(R.id.activity_feedback_cuxiao);
        activityFeedbackPeisong = findViewById(R.id.activity_feedback_peisong);
        activityFeedbackOther = findViewById(R.id.activity_feedback_other);
        activityFeedbackPhoto = findViewById(R.id.activity_feedback_photo);
        activityFeedbackSubmit = findViewById(R.id.activity_feedback_submit);
        // The field is turned into the string that is sent, but postFeedback still checks the
        // field itself for the unselected case.
        activityFeedbackSubmit.setOnClickListener(view -> postFeedback(type+""));

        // getCount is read when the grid lays out, which is after onCreate has added the
        // placeholder, so the add cell is present from the first draw.
        activityFeedbackPhoto.setAdapter(adapter);

        activityFeedbackZhonglei.setOnClickListener(onClickListener);
        activityFeedbackPinzhi.setOnClickListener(onClickListener);
        activityFeedbackRuanjian.setOnClickListener(onClickListener);
        activityFeedbackCuxiao.setOnClickListener(onClickListener);
        activityFeedbackPeisong.setOnClickListener(onClickListener);
        activityFeedbackOther.setOnClickListener(onClickListener);
    }

    /**
     * Each category view sets type to its own value (1 to 6), greys all six and highlights the
     * tapped one with shape_white_ff611b. Tapping the view that is already selected does nothing,
     * so a choice can be changed but not cleared.
     */
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.activity_feedback_zhonglei:
                if(type!=1){
                    type=1;
                    grayed();
                    activityFeedbackZhonglei.setBackgroundResource(R.drawable.shape_white_ff611b);
                }
                break;
            case R.id.activity_feedback_pinzhi:
                if(type!=2){
                    type=2;
                    grayed();
                    activityFeedbackPinzhi.setBackgroundResource(R.drawable.shape_white_ff611b);
                }
                break;
            case R.id.activity_feedback_ruanjian:
                if(type!=3){
                    type=3;
                    grayed();
                    activityFeedbackRuanjian.setBackgroundResource(R.drawable.shape_white_ff611b);
                }
                break;
            case R.id.activity_feedback_cuxiao:
                if(type!=4){
                    type=4;
                    grayed();
                    activityFeedbackCuxiao.setBackgroundResource(R.drawable.shape_white_ff611b);
                }
                break;
            case R.id.activity_feedback_peisong:
                if(type!=5){
                    type=5;
                    grayed();
                    activityFeedbackPeisong.setBackgroundResource(R.drawable.shape_white_ff611b);
                }
                break;
            case R.id.activity_feedback_other:
                if(type!=6){
                    type=6;
                    grayed();
                    activityFeedbackOther.setBackgroundResource(R.drawable.shape_white_ff611b);
                }
                break;
        }
    };

    /**
     * Resets all six category views to the shape_white_dbdbdb background; each caller then
     * highlights the one just chosen.
     */
    private void grayed(){
        activityFeedbackZhonglei.setBackgroundResource(R.drawable.shape_white_dbdbdb);
        activityFeedbackPinzhi.setBackgroundResource(R.drawable.shape_white_dbdbdb);
        activityFeedbackRuanjian.setBackgroundResource(R.drawable.shape_white_dbdbdb);
        activityFeedbackCuxiao.setBackgroundResource(R.drawable.shape_white_dbdbdb);
        activityFeedbackPeisong.setBackgroundResource(R.drawable.shape_white_dbdbdb);
        activityFeedbackOther.setBackgroundResource(R.drawable.shape_white_dbdbdb);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText("意见反馈");
        back.setOnClickListener(view -> FeedbackActivity.this.finish());
    }

    /**
     * One cell per entry in files, including the placeholder, so a single attached photo gives a
     * count of 2.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int i) {
            return files.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A fresh cell is inflated on every call instead of reusing view, so listeners bound
            // for one position never carry over to another.
            View view1 = LayoutInflater.from(activity).inflate(R.layout.item_feedback_photo, null);
            ImageView item_feedback_iv = view1.findViewById(R.id.item_feedback_iv);
            ImageView item_feedback_delete = view1.findViewById(R.id.item_feedback_delete);

            // Cell 0 is the add button: it has no delete icon, shows a fixed image, and a tap
            // opens the gallery picker.
            if (i == 0) {
                item_feedback_delete.setVisibility(View.GONE);
                item_feedback_iv.setImageResource(R.mipmap.btn_tianjia_zhaopian);
                item_feedback_iv.setOnClickListener(v -> photosPicker());
            } else {
                item_feedback_delete.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(files.get(i).getAbsolutePath())
                        .asBitmap()
                        .centerCrop()
                        .into(item_feedback_iv);
                // Removing by the captured position works because notifyDataSetChanged rebinds
                // every cell with its new index. For example, deleting index 1 of [placeholder, a,
                // b] moves b to index 1, and its cell gets a listener for 1.
                item_feedback_delete.setOnClickListener(v -> {
                    files.remove(i);
                    notifyDataSetChanged();
                });
            }

            return view1;
        }
    };

    /**
     * Validates in order, category first and then non-empty text, and shows a toast and sends
     * nothing on the first failure. The type argument is the string form passed to the server.
     */
    private void postFeedback(String type){
        if(this.type==0){
            Toast.makeText(this, "请选择问题类型", Toast.LENGTH_SHORT).show();
        }else {
            String content = activity_feedback_content.getText().toString();
            if(TextUtils.isEmpty(content)){
                Toast.makeText(this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
            }else {
                loadingAlertDialog.show();
                // The placeholder must go before the part map is built, or it would be sent as an
                // image; files then holds only picked photos until the request ends.
                files.remove(0);
                // Sends the token, the text and the type as request bodies, with every remaining
                // file under the images[] part name; bindActivity ties the request to this
                // activity.
                AppObservable.bindActivity(FeedbackActivity.this, ApiHttp.http.postFeedBack(PublicInfoBean.token, RequestUtils.toRequestBody(content), RequestUtils.toRequestBody(type),RequestUtils.getPartMap(files,"images[]"))).subscribe(successBean -> {
                    loadingAlertDialog.dismiss();
                    // On success, that directory is deleted and the result is logged before the
                    // form closes.
                    Log.e(TAG, "call: "+FileUtil.deleteDirectory("/storage/emulated/0/DCIM/IMMQY/"));
                    Toast.makeText(FeedbackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
                    FeedbackActivity.this.finish();
                }, throwable -> {
                    // put the add-photo placeholder back so the list stays usable for a retry
                    files.add(0, new File("none"));
                    dealError(throwable, loadingAlertDialog);
                });
            }
        }
    }

    /**
     * Opens a multi-select image gallery with cropping off and Glide as loader. Each picked image
     * is reduced to a file named thumb_ plus its original name, and the results are appended after
     * the placeholder.
     */
    private void photosPicker() {
        RxGalleryFinal.with(this).image().multiple().crop(false).imageLoader(ImageLoaderType.GLIDE).subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
            @Override
            protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                Log.e(TAG, "onEvent: " + imageMultipleResultEvent.getResult().get(0).toString());
                for (int i = 0; i < imageMultipleResultEvent.getResult().size(); i++) {
                    File file = new File(imageMultipleResultEvent.getResult().get(i).getOriginalPath());
                    Log.e(TAG, "onEvent: " + file.length());
                    // The reduced copy goes to the cache, so the gallery photo stays as it was.
                    File thumbnail = new File(getCacheDir(), "thumb_" + file.getName());
                    BitmapUtils.createThumbnailBig(file, thumbnail.getPath());
                    Log.e(TAG, "onEvent: " + thumbnail.length());
                    // Falls back to the original when no thumbnail file exists after the call, so
                    // a failed reduction still attaches the photo.
                    files.add(thumbnail.exists() ? thumbnail : file);
                }
                // A single refresh after the loop redraws all the new cells together.
                adapter.notifyDataSetChanged();
            }
        }).openGallery();
    }
}
