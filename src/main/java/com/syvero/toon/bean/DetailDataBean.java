/*
 * Holds one user's profile strings and maps them to and from database rows. beanToValues packs
 * each field into ContentValues and joins the company, department and post name lists into single
 * comma-separated strings. cursorToBean reads the same keys back from the current cursor row. Only
 * the joined strings are read back, so after cursorToBean the three lists keep whatever they held
 * before. Each call to beanToValues overwrites gsname, bmname and postname whenever their lists
 * are set.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class DetailDataBean  extends BaseBean<DetailDataBean>{
	
	/**
	 * 用户ID
	 */
	public String id ;
	/**
	 * 用户名
	 */
	public String username ;
	/**
	 * 邮箱
	 */
	public String login_email ;
	/**
	 * 手机号
	 */
	public String phone_no ;
	/**
	 * 座机号
	 */
	public String tel_no ;
	/**
	 * 技能
	 */
	public String skill ;
	/**
	 * 签名
	 */
	public String signature ;
	/**
	 * 兴趣爱好
	 */
	public String interest ;
	/**
	 * 公司名称,一个人有可能在多个公司
	 */
	public String gsname ;
	/**
	 * 部门名称
	 */
	public String bmname ;
	/**
	 * 职位名称
	 */
	public String postname ;
	/**
	 * 头像
	 */
	public String imgUrl ;
	/**
	 * 容宝支付密码是否设置
	 */
	public String rongbao_pwd_status ;
	
	/**
	 * When non-null, this list replaces gsname in beanToValues; bmnames and postnames do the same
	 * for bmname and postname.
	 */
	public ArrayList<String> gsnames;
	
	public ArrayList<String> bmnames;
	
	public ArrayList<String> postnames;

	@Override
	public DetailDataBean parseJSON(JSONObject json) {
		return null;
    }
	@Override
	public JSONObject toJSON() {
		return null;
	}
	@Override
	public ContentValues beanToValues() {
        ContentValues values = new ContentValues();
        values.put("id",id);
        // The key is spelled "uscername" here and in cursorToBean, so both must change together or
        // the username is lost on the round trip.
        values.put("uscername",username);
        values.put("login_email",login_email);
        values.put("phone_no",phone_no);
        values.put("tel_no",tel_no);
        values.put("skill",skill);
        values.put("signature",signature);
        values.put("interest",interest);
        
        // 多个名称以逗号拼接后存储
        if (gsnames==null) {
        }else{
        	// A null list leaves gsname untouched, and an empty list yields "". A comma follows
        	// every element except the last, so [A, B, C] gives "A,B,C" and [A] gives "A". A null
        	// element is appended as the text "null".
        	StringBuffer stringBuffer=new StringBuffer();
        	for (int i = 0; i < gsnames.size(); i++) {
        		if (gsnames.size()>1&&i!=gsnames.size()-1) {
					stringBuffer.append(gsnames.get(i));
					stringBuffer.append(",");
				}else{
					stringBuffer.append(gsnames.get(i));
				}
			}
        	// This writes the field itself, so the joined value is still there after this call
        	// returns.
        	gsname=stringBuffer.toString();
        }
        values.put("gsname",gsname);
        
        if (bmnames==null) {
        }else{
        	StringBuffer stringBuffer=new StringBuffer();
        	for (int i = 0; i < bmnames.size(); i++) {
        		if (bmnames.size()>1&&i!=bmnames.size()-1) {
					stringBuffer.append(bmnames.get(i));
					stringBuffer.append(",");
				}else{
					stringBuffer.append(bmnames.get(i));
				}
			}
        	bmname=stringBuffer.toString();
        }
        values.put("bmname",bmname);
        
        if (postnames==null) {
        }else{
			StringBuffer stringBuffer=new StringBuffer();
			for (int i = 0; i < postnames.size(); i++) {
				if (postnames.size()>1&&i!=postnames.size()-1) {
					stringBuffer.append(postnames.get(i));
					stringBuffer.append(",");
				}else{
					stringBuffer.append(postnames.get(i));
				}
			}
			postname=stringBuffer.toString();
		}
        values.put("postname",postname);
        values.put("imgUrl",imgUrl);
        values.put("rongbao_pwd_status",rongbao_pwd_status);
        return values;
	}
	@Override
	public DetailDataBean cursorToBean(Cursor cursor) {
		// Each key must match one used in beanToValues, and the cursor must already be positioned
		// on a row.
		id=cursor.getString(cursor.getColumnIndex("id"));
		username=cursor.getString(cursor.getColumnIndex("uscername"));
		login_email=cursor.getString(cursor.getColumnIndex("login_email"));
		phone_no=cursor.getString(cursor.getColumnIndex("phone_no"));
		tel_no=cursor.getString(cursor.getColumnIndex("tel_no"));
		skill=cursor.getString(cursor.getColumnIndex("skill"));
		signature=cursor.getString(cursor.getColumnIndex("signature"));
		interest=cursor.getString(cursor.getColumnIndex("interest"));
		gsname=cursor.getString(cursor.getColumnIndex("gsname"));
		bmname=cursor.getString(cursor.getColumnIndex("bmname"));
		postname=cursor.getString(cursor.getColumnIndex("postname"));
		imgUrl=cursor.getString(cursor.getColumnIndex("imgUrl"));
		rongbao_pwd_status=cursor.getString(cursor.getColumnIndex("rongbao_pwd_status"));
		return this;
	}

}
