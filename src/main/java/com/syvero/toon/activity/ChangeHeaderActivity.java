/*
 * Shows the signed-in user's profile, read from the local database by the stored user id, and lets
 * the user change the avatar or open editors for the contact and personal fields. An avatar change
 * runs from the camera or gallery into startCrop and back to onActivityResult, which displays the
 * 130×130 crop, writes it to head.jpg and reveals the save action. SaveProfileTask then uploads
 * that file, registers its URL with the server and updates the local caches. The imageChanged flag
 * links onActivityResult to showDetail, so the refresh in onResume keeps the new crop instead of
 * reloading the cached avatar URL. The placeholder 未填写 shown for empty fields is turned back into
 * an empty string before values go to the editor screens.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.bean.DetailDataBean;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.bean.SucDetailDataBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvero.toon.common.FileUploader;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.PopupUtil;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.UriUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 修改个人头像页面
 */
public class ChangeHeaderActivity extends TitleActivity implements
        View.OnClickListener {

    private LinearLayout headLayout, mobileLayout, officeLayout, jobsLayout, hobbiesLayout, signatureLayout;
    private TextView nameText, companyText, departmentText, postText, mobileText, companyMobileText, emailText, jobsText, hobbiesText, signatureText;
    private CircleImageView headImage;
    /**
     * An included layout that serves as the photo-source menu. PopupUtil shows and hides it, and
     * its visibility decides what the back key and the left title button do.
     */
    private View popupView;
    private Button albumButton, takePicButton, cancelButton, exitButton;
    private String name;
    private Context context;
    private Bitmap headBitmap;
    /**
     * MIME type given to the crop intent. It is public and static, so every instance shares it.
     */
    public static String imageType = "image/*";
    private SucDetailDataBean personInfo = null;
    /**
     * Set by any successful activity result and consumed by the next showDetail call. That call
     * then skips loading the stored avatar URL once, so the freshly cropped bitmap stays on
     * screen.
     */
    private boolean imageChanged = false;

    /**
     * Copies a cached profile into the views. Company, department and post treat both null and
     * empty as missing. The phone, skill and hobby fields show the 未填写 placeholder only for an
     * empty string, while a null value goes straight to setText. A null bean leaves every view as
     * it was.
     */
    private void showDetail(DetailDataBean bean) {
        if (bean != null) {

            if (bean.gsname != null && !bean.gsname.equals("")) {
                companyText.setText(bean.gsname);
            } else {
                companyText.setText("未填写");
            }
            if (bean.bmname != null && !bean.bmname.equals("")) {
                departmentText.setText(bean.bmname);
            } else {
                departmentText.setText("");
            }
            if (bean.postname != null && !bean.postname.equals("")) {
                postText.setText(bean.postname);
            } else {
                postText.setText("");
            }

            if (bean.phone_no != null && bean.phone_no.equals("")) {
                mobileText.setText("未填写");
            } else {
                mobileText.setText(bean.phone_no);
            }
            if (bean.tel_no != null && bean.tel_no.equals("")) {
                companyMobileText.setText("未填写");
            } else {
                companyMobileText.setText(bean.tel_no);
            }
            emailText.setText(bean.login_email);

            try {
                if (bean.skill != null && bean.skill.equals("")) {
                    jobsText.setText("未填写");
                } else {
                    jobsText.setText(bean.skill);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            try {
                if (bean.interest != null && bean.interest.equals("")) {
                    hobbiesText.setText("未填写");
                } else {
                    hobbiesText.setText(bean.interest);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // A null signature leaves the view's current text untouched rather than clearing it.
            try {
                if (bean.signature != null && bean.signature.equals("")) {
                    signatureText.setText("未填写");
                } else if (bean.signature != null) {
                    signatureText.setText(bean.signature);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


            // When imageChanged is set, the download is skipped and the flag is cleared, so only
            // one refresh is suppressed. A null URL also clears the flag.
            if (bean.imgUrl != null && !imageChanged) {
                ImageLoader.getInstance().displayImage(bean.imgUrl, headImage,
                        imageOptions);
            } else {
                imageChanged = false;
            }

        }
    }


    /**
     * Writes to AppConfig.headImageDir + bitName + ".jpg", replacing any file of that name. The bytes
     * are PNG-encoded despite the .jpg name; the quality argument 100 has no effect for PNG.
     */
    public void saveBitmap(String bitName, Bitmap mBitmap) throws IOException {
        // SaveProfileTask uploads this exact path as head.jpg, so the name built here and the one
        // read there must stay in step.
        File f = new File(AppConfig.headImageDir + bitName + ".jpg");
        // Throws IOException if the directory is missing. The caller in onActivityResult catches
        // the exception and logs it.
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Launches the system crop action on the given image with a square 1:1 frame scaled to
     * 130×130. The return-data extra asks for the cropped bitmap inside the result extras under
     * "data", which the request-code-3 branch of onActivityResult reads.
     */
    public void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, imageType);
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 130);
        intent.putExtra("outputY", 130);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Inflates the screen into the title frame and binds the views. It also reads the name extra
     * that initEvents puts into the name field.
     */
    @Override
    protected void initData() {
        addView(View.inflate(this, R.layout.activity_change_header, null));
        headLayout = (LinearLayout) findViewById(R.id.ll_change_head);
        headImage = (CircleImageView) findViewById(R.id.iv_changehead);
        nameText = (TextView) findViewById(R.id.et_new_name);
        // The three photo buttons live inside the popup layout, so they are looked up from
        // popupView rather than from the activity.
        popupView = findViewById(R.id.inlayout_popwindow_camerapic);
        albumButton = (Button) popupView.findViewById(R.id.btn_picalbum);
        takePicButton = (Button) popupView.findViewById(R.id.btn_takepic);
        cancelButton = (Button) popupView.findViewById(R.id.btn_cancelpic);
        mobileLayout = (LinearLayout) findViewById(R.id.ll_mobilePhone);
        officeLayout = (LinearLayout) findViewById(R.id.ll_officePhone);
        jobsLayout = (LinearLayout) findViewById(R.id.ll_jobs);
        hobbiesLayout = (LinearLayout) findViewById(R.id.ll_hobbies);
        signatureLayout = (LinearLayout) findViewById(R.id.ll_signature);
        companyText = (TextView) findViewById(R.id.tv_company);
        departmentText = (TextView) findViewById(R.id.tv_department);
        postText = (TextView) findViewById(R.id.tv_postment);
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        companyMobileText = (TextView) findViewById(R.id.tv_compary_mobile);
        emailText = (TextView) findViewById(R.id.tv_email);
        jobsText = (TextView) findViewById(R.id.tv_jobs);
        hobbiesText = (TextView) findViewById(R.id.tv_hobbies);
        signatureText = (TextView) findViewById(R.id.tv_signature);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        personInfo = (SucDetailDataBean) getIntent().getSerializableExtra("personInfo");
        exitButton = (Button) findViewById(R.id.btn_exit_login);

    }

    /**
     * Sets up the title bar. The right save action starts hidden and only appears after a crop
     * succeeds.
     */
    @Override
    protected void initEvents() {
        setTitleText(getString(R.string.personal_information));
        backImageView.setVisibility(View.GONE);
        rightTextView.setText(getString(R.string.safe));
        backTextView.setText(getString(R.string.cancel));
        rightLayout.setVisibility(View.GONE);
        nameText.setText(name);
    }

    /**
     * Loads the cached profile for the stored user id. When no id is stored, nothing is filled in.
     */
    @Override
    protected void initWidgets() {
        if (UserPrefs.getInstance(getApplicationContext()).getUserId() != null) {
            DetailDataBean detailData = DBUtil.getDetailData(getApplicationContext(), UserPrefs.getInstance(getApplicationContext()).getUserId());
            showDetail(detailData);
        }
    }

    /**
     * Registers this activity as the click handler for the rows and buttons. onClick then
     * dispatches on the view id.
     */
    @Override
    protected void loadData() {
        rightLayout.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        takePicButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        popupView.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        officeLayout.setOnClickListener(this);
        jobsLayout.setOnClickListener(this);
        hobbiesLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    /**
     * Dispatches on the request code: 1 and 12 come from the gallery and 2 from the camera. Each
     * of these leads to startCrop, whose result returns here as 3. imageChanged is set for every
     * successful result, including a crop, so the following onResume skips reloading the stored
     * avatar.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            imageChanged = true;
            if (requestCode == 2) {//拍照返回

                // The camera wrote to Camera_<startTime>.jpg, and the post-increment reads that
                // same name before moving startTime on. For example, with startTime 5 the crop
                // opens Camera_5.jpg and the next capture uses Camera_6.jpg.
                startCrop(Uri.fromFile(new File(getExternalCacheDir(), ("Camera_" + (startTime++) + ".jpg"))));

            } else if (requestCode == 1) {//从相册选取
                startCrop(data.getData());
            } else if (requestCode == 12) {
                // On API 19 and later, the picked content URI is resolved to a file path through
                // UriUtil and passed on as a file URI. This relies on the context field set in
                // onCreate.
                Uri uri = data.getData();
                String path = UriUtil.getPath(context, uri);
                startCrop(Uri.fromFile(new File(path)));
            } else if (requestCode == 3) {
                // The crop result carries the bitmap itself. If the extras are missing, nothing
                // changes apart from imageChanged.
                Bundle extras = data.getExtras();
                if (extras != null) {

                    // Revealing the save action here means saving only becomes possible once a
                    // cropped image exists.
                    rightLayout.setVisibility(View.VISIBLE);
                    headBitmap = extras.getParcelable("data");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    headBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    headImage.setImageBitmap(headBitmap);
                    // The write is synchronous, so head.jpg exists before the save action can be
                    // tapped. A failed write is only logged, and the new image is still shown.
                    try {
                        saveBitmap("head", headBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        String id = null;
        if (!TextUtils.isEmpty(UserPrefs.getInstance(getApplicationContext()).getUserId())) {
            id = UserPrefs.getInstance(getApplicationContext()).getUserId();
        } else {
            id = UserPrefs.getInstance(getApplicationContext()).getUserId();
        }

        switch (v.getId()) {
            case R.id.rv_title_left:
                // The left title button first closes the photo menu when it is open, and only
                // finishes the activity when the menu is already gone.
                if (popupView.getVisibility() != View.GONE) {
                    PopupUtil.hidePopup(popupView,
                            getApplicationContext(), null);
                } else {
                    finish();
                }
                break;
            case R.id.rv_title_right:
                // Saving runs asynchronously, and the task shows a non-cancelable loading dialog
                // while it works.
                new SaveProfileTask(ChangeHeaderActivity.this, ChangeHeaderActivity.this).execute("");
                break;

            case R.id.ll_change_head:
                PopupUtil.showPopup(popupView, getApplicationContext());
                break;
            case R.id.ll_mobilePhone:
            case R.id.ll_officePhone:
                // Both phone rows open the same editor with all three contact values, with the
                // placeholder turned back into an empty string. The isphone value "1" or "2" tells
                // the editor which row was tapped.
                Intent intent1 = new Intent(this, PersonalInformationActivity.class);
                if (mobileText.getText().toString().equals("未填写")) {
                    intent1.putExtra("mobile", "");
                } else {
                    intent1.putExtra("mobile", mobileText.getText().toString());
                }
                if (companyMobileText.getText().toString().equals("未填写")) {
                    intent1.putExtra("phone", "");
                } else {
                    intent1.putExtra("phone", companyMobileText.getText().toString());
                }
                intent1.putExtra("email", emailText.getText().toString());
                intent1.putExtra("id", id);
                if (v.getId() == R.id.ll_mobilePhone) {
                    intent1.putExtra("isphone", "1");
                } else if (v.getId() == R.id.ll_officePhone) {
                    intent1.putExtra("isphone", "2");
                }
                startActivity(intent1);
                break;
            case R.id.ll_jobs:
            case R.id.ll_hobbies:
            case R.id.ll_signature:
                // The same pattern applies to jobs, hobbies and signature, with isJobs "1", "2" or
                // "3" naming the tapped row.
                Intent intent2 = new Intent(this, OtherlInformationActivity.class);
                if (jobsText.getText().toString().equals("未填写")) {
                    intent2.putExtra("jobs", "");
                } else {
                    intent2.putExtra("jobs", jobsText.getText().toString());
                }
                if (hobbiesText.getText().toString().equals("未填写")) {
                    intent2.putExtra("hobbies", "");
                } else {
                    intent2.putExtra("hobbies", hobbiesText.getText().toString());
                }
                if (signatureText.getText().toString().equals("未填写")) {
                    intent2.putExtra("signature", "");
                } else {
                    intent2.putExtra("signature", signatureText.getText().toString());
                }
                intent2.putExtra("id", id);
                if (v.getId() == R.id.ll_jobs) {
                    intent2.putExtra("isJobs", "1");
                } else if (v.getId() == R.id.ll_hobbies) {
                    intent2.putExtra("isJobs", "2");
                } else if (v.getId() == R.id.ll_signature) {
                    intent2.putExtra("isJobs", "3");
                }
                startActivity(intent2);
                break;
            case R.id.btn_exit_login:
                showLogoutDialog2(this);
                break;
            // Tapping the popup background acts like the cancel button.
            case R.id.inlayout_popwindow_camerapic:
            case R.id.btn_cancelpic:// 取消
                PopupUtil.hidePopup(popupView,
                        getApplicationContext(), null);
                break;
            case R.id.btn_takepic:// 拍照
                PopupUtil.hidePopup(popupView,
                        getApplicationContext(), null);
                // The photo is written to Camera_<startTime>.jpg in the external cache.
                // onActivityResult rebuilds that name for request code 2, so startTime must not
                // change between launch and result.
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getExternalCacheDir(), ("Camera_" + startTime + ".jpg"))));
                startActivityForResult(camera, 2);
                break;
            case R.id.btn_picalbum:// 打开相册
                PopupUtil.hidePopup(popupView,
                        getApplicationContext(), null);
                Intent album;
                // Both branches build the same picker, and only the request code differs. The code
                // decides whether onActivityResult crops the content URI directly (1) or first
                // resolves it to a file path (12, API 19 and later).
                if (Build.VERSION.SDK_INT < 19) {
                    album = new Intent(Intent.ACTION_GET_CONTENT);
                    album.addCategory(Intent.CATEGORY_OPENABLE);
                    album.setType("image/*");
                    startActivityForResult(album, 1);
                } else {
                    album = new Intent(Intent.ACTION_GET_CONTENT);
                    album.addCategory(Intent.CATEGORY_OPENABLE);
                    album.setType("image/*");
                    startActivityForResult(album, 12);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for the UriUtil.getPath call in onActivityResult.
        context = this;
    }
    @Override
    protected void onDestroy() {
        // Frees the cropped bitmap's pixels once the screen is gone. headBitmap is only set by a
        // crop result.
        if (headBitmap!= null && !headBitmap.isRecycled()) {
            headBitmap.recycle();
            System.gc();
        }
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes an open photo menu instead of leaving. Repeated events from a held
        // key are passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && popupView.getVisibility() == View.VISIBLE) {
            PopupUtil.hidePopup(popupView, getApplicationContext(), null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UserPrefs.getInstance(getApplicationContext()).getUserId() != null) {
            DetailDataBean detailData = DBUtil.getDetailData(getApplicationContext(), UserPrefs.getInstance(getApplicationContext()).getUserId());
            showDetail(detailData);
        }
    }

    /**
     * 保存头像：裁剪后的 head.jpg 先经 FileUploader 传上去，再把它的地址交给
     * mobile/user/updateHead.do 记成自己的头像。成功后自己的头像地址、详情缓存和聊天列表都换成新的。
     */
    static class SaveProfileTask extends AsyncTask<String, Void, NormalBean> {
        /**
         * The application context serves the upload and the preference and database calls. The
         * activity reference is used for the dialog, the toasts and the save action.
         */
        private final Context context;
        private final ChangeHeaderActivity activity;
        private LoadingDialog loadingDialog;

        SaveProfileTask(Context context, ChangeHeaderActivity activity) {
            this.context = context.getApplicationContext();
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setCancelable(false);
            loadingDialog.show("正在保存");
        }

        @Override
        protected NormalBean doInBackground(String... params) {
            NormalBean upload = FileUploader.getInstance(context).uploadImage(
                    new File(AppConfig.headImageDir + "head.jpg"));
            if (upload == null || upload.fileurl == null) {
                return null;
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userid", UserPrefs.getInstance(context).getUserId());
            map.put("imgUrl", upload.fileurl.original);
            NormalBean bean = RequestUtil.get(map, "mobile/user/updateHead.do", NormalBean.class);
            // If the server accepts but sends no imgurl, the uploaded URL is filled in, so
            // onPostExecute has an address to store on success.
            if (bean != null && bean.result_code == 0 && bean.imgurl == null) {
                bean.imgurl = upload.fileurl.original;
            }
            return bean;
        }

        @Override
        protected void onPostExecute(NormalBean bean) {
            // The dialog is dismissed before either outcome is reported.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (bean == null || bean.result_code != 0) {
                // Shows the server's error text when there is one, otherwise the generic failure
                // message. The save action stays visible, so the user can try again.
                activity.showToast(bean != null && bean.error != null ? bean.error : "头像保存失败");
                return;
            }
            // On success, the new URL replaces the avatar in the global field, in the cached
            // detail record when one exists, and in this user's chat list entries.
            String userId = UserPrefs.getInstance(context).getUserId();
            AppConfig.currentUserAvatar = bean.imgurl;
            DetailDataBean detail = DBUtil.getDetailData(context, userId);
            if (detail != null) {
                detail.imgUrl = bean.imgurl;
                DBUtil.addDetailData(context, detail);
            }
            DBUtil.updateChatListMyHeader(context, bean.imgurl, userId);
            // The Me tab asks the server again on its next resume.
            AppConfig.userInfoChanged = true;
            // Hiding the save action again means the same image is not re-uploaded until a new
            // crop reveals it.
            activity.rightLayout.setVisibility(View.GONE);
            activity.showToast("头像已保存");
        }
    }
}
