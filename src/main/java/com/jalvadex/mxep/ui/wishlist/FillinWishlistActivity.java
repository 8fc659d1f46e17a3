/*
 * Collects a wish's name, short intro, optional link and up to six pictures, then uploads the
 * pictures and publishes the wish. Pictures come back from the camera or album screens through
 * onActivityResult. coperatePhoto shrinks and saves each one on a worker thread and posts the
 * saved path to mHandler, which appends it to list and rebuilds the grid adapter. Until six
 * pictures are held, list ends with the bm marker, so the grid's last cell opens the add dialog.
 * On submit, each picture is uploaded in its own request; the callback that brings urls up to the
 * expected count calls publish, which sends the URLs comma-joined and finishes with result 101 on
 * success.
 */
package com.jalvadex.mxep.ui.wishlist;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.jalvadex.android.framework.utils.FileUtils;
import com.jalvadex.android.framework.utils.GsonUtils;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.adapter.GridAdapter;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.ImageModel;
import com.jalvadex.mxep.network.FileUploadUtils;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.WishlistApi;
import com.jalvadex.mxep.ui.album.PhotoAlbumActivity;
import com.jalvadex.mxep.ui.album.UseCameraActivity;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.Bimp;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;
import com.jalvadex.mxep.widget.GridViewForScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FillinWishlistActivity extends BaseActivity {
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_short_intro)
    EditText etShortIntro;
    @BindView(R.id.et_url)
    EditText etUrl;
    @BindView(R.id.gridView)
    GridViewForScrollView gridView;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    /**
     * Replaced by a new GridAdapter on every change to list rather than notified of the change.
     */
    private GridAdapter mAdapter;
    /**
     * 显示添加
     */
    private String bm = "drawable://2130837730";
    /**
     * Becomes true once six pictures are held; it is passed to GridAdapter and stops the grid
     * click listener from opening the add dialog.
     */
    private Boolean is_show = false;
    /**
     * 图片文件帮助类
     */
    private FileUtils fileUtils = null;
    private List<String> list;
    private String path;
    /**
     * Holds the plain saved paths at the same positions as the pictures in list, because mHandler
     * adds to both and deletePhoto removes the same index from both. Although static, every
     * onCreate replaces it with a new list, since list is still null there.
     */
    private static List<String> paths;
    /**
     * Server URLs returned by the upload callbacks; these run on network threads, so onResponse
     * writes to it under a lock.
     */
    private List<String> urls;
    /** How many pictures the last 提交 uploads; publishing waits for as many URLs. */
    private int uploads;
    /**
     * At this many pictures mHandler drops the marker, so no add cell is shown.
     */
    private final int maxImageCount = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillin_wishlist);
        ButterKnife.bind(this);

        setTitle(R.string.fillin_wishlist);

        // On a fresh instance the fields are still null, so this creates all three lists.
        if (null == list || null == paths || null == urls) {
            list = new ArrayList<String>();
            paths = new ArrayList<String>();
            urls = new ArrayList<String>();
        }
        if (null == fileUtils) {
            fileUtils = new FileUtils(this);
        }
        // Starting with only the marker gives the grid a single add cell and no pictures.
        list.add(bm);
        mAdapter = new GridAdapter(list, this, is_show);
        gridView.setAdapter(mAdapter);

        initListener();
    }

    // 隐藏键盘
    private void hideSoftInput(View view) {
        // The keyboard is hidden only when the window leaves its soft input state unspecified.
        if (getWindow().getAttributes().softInputMode == LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void takePhoto() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {// 检查是否有储存卡
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            // Below API 23 the permission is granted at install time, so the request is skipped
            // even when the check does not report it as granted.
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {//还没有授权
                // Request code 99 is the one onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 99);
                return;
            } else {//已经授权
                Intent intent = new Intent(this, UseCameraActivity.class);
                // Request code 400 is matched in onActivityResult, which reads the saved picture
                // from the "image_path" extra.
                startActivityForResult(intent, 400);
            }
        } else {
            Toast.makeText(this, R.string.sd_not_enough, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 99) {
            // Only the camera permission was requested, so the first result is the only one read.
            int checkCallPhonePermission = grantResults[0];
            if (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED) {//已授权
                Intent intent = new Intent(this, UseCameraActivity.class);
                startActivityForResult(intent, 400);
            } else if (checkCallPhonePermission == PackageManager.PERMISSION_DENIED) {
                ToastUtils.getInstance().show(R.string.camera_permission_info);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 400 && resultCode == Activity.RESULT_OK && data != null) {
            path = data.getStringExtra("image_path");
            coperatePhoto();
        }

        // Album result, matched on the result code 403 rather than on the request code 401,
        // with the path in the "path" extra.
        if (resultCode == 403 && data != null) {
            path = data.getStringExtra("path");
            coperatePhoto();
        }
    }

    private void initListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击最后的“添加”项且未满时弹出选择框
                if (position + 1 == list.size() && !is_show) {
                    hideSoftInput(gridView);// 隐藏键盘
                    // The item order must match the switch below: index 0 takes a photo, index 1
                    // opens the album.
                    final String[] items = new String[]{getResources().getString(R.string.take_photo), getResources().getString(R.string.from_pictures)};
                    AlertDialog.Builder dialog = new AlertDialog.Builder(FillinWishlistActivity.this);
                    dialog.setTitle(getResources().getString(R.string.title_select_photo));
                    dialog.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: // 拍照
                                    takePhoto();
                                    break;
                                case 1: // 从相册选取
                                    Intent intent = new Intent(FillinWishlistActivity.this, PhotoAlbumActivity.class);
                                    startActivityForResult(intent, 401);
                                    ProgressDialogUtils.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });

        btnSubmit.setOnClickListener(v -> {
            String name = etName.getText().toString();
            String short_intro = etShortIntro.getText().toString();
            String url = etUrl.getText().toString();

            // Checks run in order and only the first failure is shown; list.size() <= 1 means list
            // holds only the marker and no picture.
            if (StringUtils.isBlank(name)) {
                ToastUtils.getInstance().show("请填写商品名称！");
            } else if (list.size() <= 1) {
                ToastUtils.getInstance().show("请选择上传图片");
            } else if (StringUtils.isBlank(short_intro)) {
                ToastUtils.getInstance().show("请填写商品简介！");
            } else if (list.size() > 1) {
                ProgressDialogUtils.show(this);
                // Clearing first means a repeated submit counts its upload replies from zero.
                urls.clear();
                // For example, three pictures plus the marker give a list size of 4 and 3 uploads;
                // six pictures with no marker give 6 uploads.
                uploads = list.contains(bm) ? list.size() - 1 : list.size();
                for (String mUrl : list) {
                    if (!mUrl.contains(bm)) {
                        UploadBitmap(new File(mUrl.replace("file://", "")));
                    }
                }
            }
        });
    }

    /**
     * Does nothing if the file is missing. Otherwise a background thread shrinks and saves the
     * picture, and the grid is updated later, when mHandler receives the saved path.
     */
    private void coperatePhoto() {

        // 判断图片文件是否存在
        if (fileUtils.isFileExist(path)) {

            new Thread() {
                public void run() {
                    super.run();
                    try {
                        Bitmap bitmap = Bimp.revitionImageSize(path);
                        if (null != bitmap) {
                            // The millisecond timestamp keeps the names of separately saved
                            // pictures distinct inside the app root folder.
                            String mImageFilePath = fileUtils.getAppRootPath() + System.currentTimeMillis() + "small.jpg";
                            // 保存图片到手机
                            String picPath = Bimp.saveBitmap(bitmap,
                                    mImageFilePath);
                            // If decoding returns null or throws, no message is posted and the
                            // grid stays as it was.
                            Message msg = mHandler.obtainMessage();
                            msg.obj = picPath;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * 删除图片
     */
    public void deletePhoto(int position) {
        // The position indexes list and paths alike. For example, deleting index 2 of six pictures
        // leaves five pictures, and the marker is appended again as the sixth entry.
        list.remove(position);
        paths.remove(position);
        if (!list.contains(bm)) {
            list.add(bm);
        }

        is_show = false;
        // Rebuilding the adapter with is_show false brings back the add cell.
        mAdapter = new GridAdapter(list, this, is_show);
        gridView.setAdapter(mAdapter);
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread, where
     * the grid may be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String path = msg.obj.toString();
            paths.add(path);
            String url = "file://" + path;
            // Removing the marker first keeps it last after the new URI is added. For example,
            // with five pictures, adding one gives six entries and no marker; with two pictures,
            // adding one gives three entries and then the marker as the fourth.
            list.remove(bm);
            list.add(url);
            if (list.size() >= maxImageCount) {
                is_show = true;
            } else {
                list.add(bm);
                is_show = false;
            }

            mAdapter = new GridAdapter(list, FillinWishlistActivity.this, is_show);
            gridView.setAdapter(mAdapter);
        }
    };

    /**
     * 上传图片
     *
     * @param f
     */
    public void UploadBitmap(File f) {
        // Each call uploads a single file in its own request.
        List<String> urlList = new ArrayList<>();
        urlList.add(f.getAbsolutePath());

        FileUploadUtils.uploadImg(urlList, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed upload adds nothing to urls, so the count never reaches uploads and
                // publish does not run for that submit.
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The response body is parsed as JSON whose "result" field holds a list of
                    // ImageModel.
                    JSONObject f = new JSONObject(response.body().string());
                    List<ImageModel> mList = GsonUtils.fromJson(f.getString("result"), new TypeToken<List<ImageModel>>() {
                    }.getType());

                    // One file is sent per request, so only the first returned URL is used.
                    // Publishing starts once every upload of this submit has answered; a
                    // picture added meanwhile is not sent. Replies come on several OkHttp
                    // threads, hence the lock.
                    synchronized (urls) {
                        urls.add(mList.get(0).getUrl());
                        if (urls.size() == uploads) {
                            publish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ProgressDialogUtils.dismiss();
                }
            }
        });
    }

    /**
     * Called from the upload callback whose reply completed the count. The publish request runs on
     * the IO scheduler, and its results are observed on the main thread.
     */
    private void publish() {
        String name = etName.getText().toString();
        String short_intro = etShortIntro.getText().toString();
        String url = etUrl.getText().toString();

        String pictures = "";
        for (String mUrl : urls) {
            if (!mUrl.contains(bm)) {
                pictures += mUrl + ",";
            }
        }
        // Drops the trailing comma, so "a,b," becomes "a,b". WishlistActivity splits the pictures
        // field on commas to show them.
        pictures = pictures.substring(0, pictures.length() - 1);
        RetrofitUtils.getInstance().create(WishlistApi.class)
                .publish(name, pictures, short_intro, url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onNext(ApiModel apiModel) {
                        // An err_code of 0 means the wish was published.
                        if (apiModel.getErr_code() == 0) {
                            ToastUtils.getInstance().show("发布成功！");
                            ProgressDialogUtils.dismiss();
                            // 101 tells WishlistActivity to reload its list.
                            setResult(101);
                            finish();
                        } else {
                            // The progress dialog is not dismissed here; completion of the stream
                            // dismisses it.
                            urls.clear();
                            ToastUtils.getInstance().show("发布失败！");
                        }
                    }
                });
    }
}
