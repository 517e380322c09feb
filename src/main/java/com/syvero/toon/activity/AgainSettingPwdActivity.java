package com.syvero.toon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.syvero.toon.AbsSocketActivity;
import com.syvero.toon.R;
import com.syvero.toon.dialog.ConfirmDialog;
import com.syvero.toon.bean.AddressAndUserBean;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.SucAddressBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.service.PerpareDataService;

import java.io.File;
import java.util.ArrayList;

/**
 * 再次设置新密码
 * 
 */
public class AgainSettingPwdActivity extends AbsSocketActivity implements
		View.OnClickListener {


	/** 设置新密码 */
	private EditText newPwdEdit;
	/** 再次输入密码 */
	private EditText againPwdEdit;
	/** 输入验证码 */
	private EditText checkCodeEdit;
	/** 提交按钮 */
	private Button commitButton;
	/** 左箭头 */
	private RelativeLayout titleLeft;
	/** 重新发送验证码 */
	Button resendButton;

	/** 手机号码 */
	String phoneNum;
	/** 新密码 */
	String newPwd;
	/** 再次输入 */
	private String againPwd;
	/** 接受验证码 */
	String checkCode;

	PendingTask pendingTask;
	SetupTask pendingSetup;
	/** 忽略回执*/
	public static boolean ignoreResponse = false;

	private final int maxCount = 5;
	/** 设置loadingDialog加载中提示框 */
	LoadingDialog progressDialog = null;
	
	boolean busy = false;
	boolean canLogin = true;
	
	Handler handler = new PwdHandler(this); 
	@Override
	public void onCheckUser(Intent intent) {}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_again_setting_pwd);

        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        againPwdEdit = (EditText) findViewById(R.id.et_again_pwd);
        checkCodeEdit = (EditText) findViewById(R.id.et_checkcode);
        commitButton = (Button) findViewById(R.id.btn_commit);
        titleLeft  = (RelativeLayout) findViewById(R.id.rv_title_left);
        resendButton = (Button)findViewById(R.id.btn_resend);
		readIntentData();
        
        bindClickListeners();

	}

	protected void readIntentData() {
		Intent intent = getIntent();
		phoneNum = intent.getStringExtra("phoneNum");
	}
	

	protected void bindClickListeners() {
		titleLeft.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
	}

	private void showPasswordDialog(){
		ConfirmDialog dialog = new ConfirmDialog(AgainSettingPwdActivity.this, new MyDialogListener(this));
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rv_title_left:
			finish();
			break;
		case R.id.btn_resend:
			ResendCodeTask task = new ResendCodeTask(AgainSettingPwdActivity.this, this);
			if(android.os.Build.VERSION.SDK_INT>=11){
				task.executeOnExecutor(task.threadPoolExecutor,"");
			}else{
				task.execute();
			}
			break;
		case R.id.btn_commit:
			newPwd = newPwdEdit.getText().toString().trim();
			againPwd = againPwdEdit.getText().toString().trim();
			checkCode = checkCodeEdit.getText().toString().trim();
			if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(againPwd)) {
				ToastUtil.show(this, "密码不能为空", 1000);
			} else {
				if(!newPwd.equals(againPwd)){
					ToastUtil.show(this, "两次输入不一致", 1000);
				} else {
					if(newPwd.length()>=6&&newPwd.length()<=16){
						if(TextUtils.isEmpty(checkCode)){
							ToastUtil.show(AgainSettingPwdActivity.this, "验证码不能为空", 1000);
						}else{
							CommitPwdTask subTask = new CommitPwdTask(AgainSettingPwdActivity.this, this);
							if(android.os.Build.VERSION.SDK_INT>=11){
								subTask.executeOnExecutor(subTask.threadPoolExecutor,"");
							}else{
								subTask.execute();
							}
						}
					} else {
						ToastUtil.show(this, "新密码必须为6~16位数字或字母", 1000);
					}
				}
			}

			break;
		default:
			break;
		}

	}
	
	@Override
	public void onReceiveMessage(Intent intent) {
		if(ignoreResponse){
			ignoreResponse = false;
		}else{
			//成功接收
			if (intent.getAction().equals("com.yuanxin.response")) {
				Head resHead = (Head) intent.getSerializableExtra("message");
				if (resHead != null) {
					if (resHead.getResult() != null
							&& resHead.getResult().equals("y")) {
						
						UserPrefs.getInstance(getApplicationContext()).setLoginName(phoneNum);
						String userId = resHead.getId();

						if(resHead.loginpwdstatus != null){
							if(resHead.loginpwdstatus.equals("0")){
								AppConfig.pwdConfirmRequired = true;
							}else{
								AppConfig.pwdConfirmRequired = false;
							}
						}

						//保存登录用户id
						UserPrefs.getInstance(getApplicationContext()).setUserId(userId);
						AppConfig.currentUserId = userId;

						UserBean tempUser = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), userId);
						if(tempUser != null){
							LogUtil.log("AgainSettingPwdActivity========onReceiveMessage==头像=="+tempUser.imgUrl);
							AppConfig.currentUserAvatar = tempUser.imgUrl;
							AppConfig.currentUserName = tempUser.username;
							UserPrefs.getInstance(getApplicationContext()).setAccount(tempUser.login_email);
						}

						DBUtil.initAddress(getApplicationContext());
						
						markUserOrgs();

						handler.sendEmptyMessage(3);
					} else {
						if (resHead.getType().equals("login")) {
							Message message = new Message();
							message.what = 4;
							message.obj = resHead.getError();
							handler.sendMessage(message);
						}
					}
				}
			} else if (intent.getAction()
					.equals("com.yuanxin.no.connect")) {
				Message message = new Message();
				message.what = 4;
				message.obj = getString(R.string.login_error);
				handler.sendMessage(message);
			}
		}

	}

	/**
	 * 开启服务后延时登录
	 * @param phone
	 * @param pwd
	 */
	final void startLoginDelayed(String phone, String pwd) {
		PerpareDataService.startService(this);
		handler.postDelayed(new DelayedLoginTask(this,phone,pwd), 1000);
	}

	final void checkPwdStatus() {
		if (AppConfig.pwdConfirmRequired) {
			showPasswordDialog();
		} else {
			if(LoginNewActivity.instance!=null){
				LoginNewActivity.instance.finish();
			}
			if(SettingYuanXinPwdActivity.instance!=null){
				SettingYuanXinPwdActivity.instance.finish();
			}
			if(UsePhoneLoginActivity.instance!=null){
				UsePhoneLoginActivity.instance.finish();
			}
			finish();
		}
	}

	/**
	 * 本地重新保存地址簿
	 * @param addressBean
	 */
	private void saveAddressBook(SucAddressBean addressBean) {
		//保存组织结构
		ArrayList<AddressBean> orgBeans = new ArrayList<AddressBean>();

		for(int i = 0; i < addressBean.org.size(); i++){
			if(addressBean.org.get(i) != null){
				orgBeans.add(addressBean.org.get(i));
			}
		}
		DBUtil.addAddressBeanList(getApplicationContext(), orgBeans);

		//保存人员信息
		ArrayList<UserBean> userBeans = new ArrayList<UserBean>();
		for(int i = 0; i < addressBean.userinfo.size(); i++){
			addressBean.userinfo.get(i).pingyin = AppConfig.getPinyin(addressBean.userinfo.get(i).username);
			userBeans.add(addressBean.userinfo.get(i));
		}
		DBUtil.addUserBeanList(getApplicationContext(), userBeans);

		//保存人员组织关系
		ArrayList<AddressAndUserBean> userOrgs = new ArrayList<AddressAndUserBean>();
		for(int i = 0; i < addressBean.userorg.size(); i++){
			if(addressBean.userorg.get(i) != null){
				userOrgs.add(addressBean.userorg.get(i));
			}
		}
		DBUtil.addAddressAndUserBeanList(getApplicationContext(), userOrgs);
		//删除已保存的zip
		File zipFile = new File(Environment.getExternalStorageDirectory()
				+ "/tongxunlu.zip");
		File jsonFile = new File(Environment.getExternalStorageDirectory()
				+ "/tongxunlu.json");
		//删除文件
		if(zipFile.exists()){
			zipFile.delete();
		}
		if(jsonFile.exists()){
			jsonFile.delete();
		}
	}
	
	/**
	 * 标记集团含有当前用户，并向上逐级标记
	 * @param orgId 所在组织结构id
	 */
	private void markAddressHasMe(String orgId){
		AddressBean bean = DBUtil.getAddressBeanById(getApplicationContext(), orgId);
		if(bean != null){
			bean.isHasMe = "1";
			DBUtil.addAddressBean(getApplicationContext(), bean);
			markAddressHasMe(bean.pid);
		}
	}
	
	private void markUserOrgs(){
		ArrayList<AddressAndUserBean> userOrgs = DBUtil.getAddressAndUserBeanByUserId(getApplicationContext(), UserPrefs.getInstance(getApplicationContext()).getUserId());
		if(userOrgs != null){
			for(int i = 0; i < userOrgs.size(); i++){
				markAddressHasMe(userOrgs.get(i).orgid);
			}
		}
	}

}
