/*
 * Shows a card's other contact details (phone, email, web address and postal address) and, in one
 * mode, lets the user edit and save them. initDataFromFront reads the feed id, aspect and card
 * type from the intent extras. The header and content view both read aspect, so the extras must be
 * read first. onCreateContentView builds the presenter before the layout, and initDataForActivity
 * then asks it for data. The presenter answers through the show methods, reads edited text back
 * through the get methods, and is released in onDestroy.
 */
package com.syvero.toon.business.basicmodule.card.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.business.basicmodule.card.contract.CardOtherLinkWayContract;
import com.syvero.toon.business.basicmodule.card.presenter.CardOtherLinkPresenter;
import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.configs.CommonConfig;
import com.syvero.toon.common.interfaces.DialogViewListener;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.ui.view.ShapeImageView;
import com.syvero.toon.common.utils.AvatarUtils;
import com.syvero.toon.common.utils.DialogUtils;
import com.syvero.toon.common.utils.EditTextLengthFilter;
import com.syvero.toon.common.utils.ToastUtil;

/**
 * @描述：预览名片其他联系方式
 */

public class CardOtherLinkWayActivity extends BaseTitleActivity implements View.OnClickListener, CardOtherLinkWayContract.View {

    /**
     * Read from the "beVisitFeedId" extra and passed to the presenter's constructor, so it must be
     * set before onCreateContentView runs.
     */
    private String feedId;
    /**
     * When this is 3, the header gets a save button and the four fields stay focusable. Any other
     * value, including 0 when extras are missing, makes the screen read-only.
     */
    private int aspect;
    private String cardType;

    //头部
    private LinearLayout llAvatarName;
    private ShapeImageView sivAvatar;
    private TextView tvTitle;
    //联系方式
    private LinearLayout llPhone;
    private TextView tvPhone;
    private EditText callContent;
    private LinearLayout llEmails;
    private TextView tvEmails;
    private EditText emailsContent;
    private LinearLayout llNetAddress;
    private TextView tvNetName;
    private EditText netContent;
    private LinearLayout llAddress;
    private TextView tvAddressName;
    private EditText addressContent;
    //发送消息与保存
    private LinearLayout llSendAndSave; //其他由其他人操作
    private View divider;             //分割线
    private RelativeLayout rlSendMessage; //发送消息
    private ImageView ivSendMsg;          //icon
    private TextView tvSendMsg;           //发送消息
    private RelativeLayout rlSaveInPhone; //保存到手机



    /**
     * Created in onCreateContentView. The header buttons, onClick, initDataForActivity and
     * onDestroy all dereference it, so it must exist before any of them run.
     */
    private CardOtherLinkWayContract.Presenter mPresenter;

    @Override
    public void initDataFromFront() {
        super.initDataFromFront();
        // If there is no intent or no extras bundle, the fields keep their defaults: null strings
        // and aspect 0, which is read-only mode.
        if (null != getIntent() && null != getIntent().getExtras()) {
            feedId = getIntent().getExtras().getString("beVisitFeedId");
            aspect = getIntent().getExtras().getInt(CommonConfig.ASPECT);
            cardType=getIntent().getExtras().getString("cardType");
        }
    }

    @Override
    public Header onCreateHeader(RelativeLayout container) {
        Header.Builder builder = new Header.Builder(this, container);
        builder.setTitle(getResources().getString(R.string.company_other_contacts));
        builder.setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onBackButtonClick();
            }
        });
        // Only aspect 3 adds the right-hand save button; the back button is always wired to the
        // presenter.
        if (aspect == 3) {
            builder.setRightButton(R.string.save, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.onRightButtonClick();
                }
            });
        }
        return builder.build();
    }

    @Override
    public View onCreateContentView() {
        // The presenter is built before initView so it is ready before any listener or data call;
        // it receives the feedId already read from the extras.
        mPresenter = new CardOtherLinkPresenter(this,feedId);
        View view = initView();
        return view;
    }

    @Override
    public void setViewListener() {
        super.setViewListener();
        // Only the send and save rows use this activity as their click listener; the header
        // buttons have their own anonymous listeners.
        rlSendMessage.setOnClickListener(this);
        rlSaveInPhone.setOnClickListener(this);
    }

    @Override
    public void initDataForActivity() {
        super.initDataForActivity();
        // The aspect and cardType read from the extras are handed on, and the presenter fills the
        // screen through the show callbacks below.
        mPresenter.getData(aspect, cardType);
    }

    @Override
    public void showBackDialog() {
        // The right-hand choice runs no code, so the user stays on the screen; only the left-hand
        // choice finishes the activity.
        DialogUtils.getInstance().dialogNoTitletTwoBtnHaveCallBack(this, getString(R.string.click_save), getString(R.string.back), getString(R.string.stay_this), new DialogViewListener() {
            @Override
            public void btnRightConfirm() {
            }

            @Override
            public void btnLeftCancel() {
                CardOtherLinkWayActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both clickable rows share this listener, and it tells them apart by view id.
        switch (v.getId()) {
            case R.id.rl_send_message:
                mPresenter.sendMessage();
                break;
            case R.id.rl_save_in_phone:
                mPresenter.savePhone();
                break;
        }
    }

    private View initView() {
        View view = View.inflate(this, R.layout.activity_card_other_link_way_view, null);
        view.setVerticalScrollBarEnabled(false);
        //头部
        llAvatarName = (LinearLayout) view.findViewById(R.id.other_link_show_avatar_title);
        // The avatar and title header starts hidden; showNotManagerView is the only method here
        // that reveals it.
        llAvatarName.setVisibility(View.GONE);
        sivAvatar = (ShapeImageView) view.findViewById(R.id.other_link_show_avatar);
        tvTitle = (TextView) view.findViewById(R.id.other_link_show_title);
        //手机,显示layout init
        llPhone = (LinearLayout) view.findViewById(R.id.other_link_call);
        tvPhone = (TextView) llPhone.findViewById(R.id.other_link_list_show_name);
        callContent = (EditText) llPhone.findViewById(R.id.other_link_list_show_content);
        // Limits the phone to 11 characters with the standard length filter; the empty anonymous
        // subclass changes nothing.
        callContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11) {
        }});
        callContent.setInputType(InputType.TYPE_CLASS_PHONE);
        //email,显示layout init
        llEmails = (LinearLayout) view.findViewById(R.id.other_link_emails);
        tvEmails = (TextView) llEmails.findViewById(R.id.other_link_list_show_name);
        emailsContent = (EditText) llEmails.findViewById(R.id.other_link_list_show_content);
        // The email, web address and address fields each get an EditTextLengthFilter built with a
        // limit of 50.
        emailsContent.setFilters(new InputFilter[]{new EditTextLengthFilter(this, 50)});
        //网络地址，显示layout init
        llNetAddress = (LinearLayout) view.findViewById(R.id.other_link_netAddress);
        tvNetName = (TextView) llNetAddress.findViewById(R.id.other_link_list_show_name);
        netContent = (EditText) llNetAddress.findViewById(R.id.other_link_list_show_content);
        netContent.setFilters(new InputFilter[]{new EditTextLengthFilter(this, 50)});
        //地址，显示layout init
        llAddress = (LinearLayout) view.findViewById(R.id.other_link_address);
        tvAddressName = (TextView) llAddress.findViewById(R.id.other_link_list_show_name);
        addressContent = (EditText) llAddress.findViewById(R.id.other_link_list_show_content);
        // The address row is the last in the list, so its own divider line is hidden.
        llAddress.findViewById(R.id.other_link_list_divider).setVisibility(View.GONE);
        addressContent.setFilters(new InputFilter[]{new EditTextLengthFilter(this, 50)});
        //other-by other
        llSendAndSave = (LinearLayout) view.findViewById(R.id.ll_send_msg_and_save);
        // The send and save bar starts hidden and the standalone divider starts visible;
        // showNotManagerView swaps the two.
        llSendAndSave.setVisibility(View.GONE);
        divider = view.findViewById(R.id.other_link_divider);
        divider.setVisibility(View.VISIBLE);
        rlSendMessage = (RelativeLayout) view.findViewById(R.id.rl_send_message);
        // Send stays disabled until showPhone receives a non-empty number, so clicks before then
        // do nothing.
        rlSendMessage.setEnabled(false);
        ivSendMsg = (ImageView)view.findViewById(R.id.icon_send_message);
        tvSendMsg = (TextView)view.findViewById(R.id.tv_send_message);
        rlSaveInPhone = (RelativeLayout) view.findViewById(R.id.rl_save_in_phone);
        // For every aspect except 3, the four fields cannot take focus, so the user cannot type
        // into them.
        if (aspect != 3){
            callContent.setFocusable(false);
            emailsContent.setFocusable(false);
            netContent.setFocusable(false);
            addressContent.setFocusable(false);
        }
        return view;
    }

    @Override
    public void showNotManagerView() {
        // Shows the avatar header and the send and save bar, and hides the divider that only the
        // other layout uses.
        llAvatarName.setVisibility(View.VISIBLE);
        llSendAndSave.setVisibility(View.VISIBLE);
        divider.setVisibility(View.GONE);
    }

    @Override
    public void showAvatar(String feedId, String cardType, String avatarId) {
        AvatarUtils.showAvatar(this,feedId,cardType,avatarId,sivAvatar);
    }

    @Override
    public void showTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void showPhone(String phone) {
        tvPhone.setText(R.string.c_other_link_call);
        llPhone.setVisibility(View.VISIBLE);
        callContent.setText(phone);
        // Moves the cursor to the end of the new text. For example, a phone "12345" puts the caret
        // at index 5, so further typing appends.
        Editable eText = callContent.getText();
        if (eText instanceof Spannable) {
            Spannable spanText = (Spannable) eText;
            Selection.setSelection(spanText, eText.length());
        }

        // A null or empty phone leaves the send row disabled with its initial look. A number
        // enables it and switches its icon and text colour.
        if (!TextUtils.isEmpty(phone)){
            ivSendMsg.setBackgroundResource(R.drawable.vcard_emails);
            rlSendMessage.setEnabled(true);
            tvSendMsg.setTextColor(getResources().getColor(R.color.c12));
        }
    }

    @Override
    public void showEmail(String email) {
        tvEmails.setText(R.string.c_other_link_emails);
        llEmails.setVisibility(View.VISIBLE);
        emailsContent.setText(email);
    }

    @Override
    public void showAddress(String address) {
        tvAddressName.setText(R.string.c_other_link_address);
        llAddress.setVisibility(View.VISIBLE);
        addressContent.setText(address);
    }

    @Override
    public void showNetAddress(String newAddress) {
        tvNetName.setText(R.string.c_other_link_net_address);
        llNetAddress.setVisibility(View.VISIBLE);
        netContent.setText(newAddress);
    }

    @Override
    public String getPhoneContent() {
        // The getters return the current field text, which may have been edited in aspect 3, so
        // the presenter can save what is on screen.
        return callContent.getText().toString();
    }

    @Override
    public String getEmailsContent() {
        return emailsContent.getText().toString();
    }

    @Override
    public String getNetContent() {
        return netContent.getText().toString();
    }

    @Override
    public String getAddressContent() {
        return addressContent.getText().toString();
    }

    @Override
    public void showToast(String toast) {
        ToastUtil.showTextViewPrompt(toast);
    }

    @Override
    public void setPresenter(CardOtherLinkWayContract.Presenter presenter) {

    }

    @Override
    public Context getContext() {
        // The activity itself serves as the Context the presenter asks for.
        return this;
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the references are cleared, and super.onDestroy runs
        // last.
        mPresenter.onDestroyPresenter();
        setNull(mPresenter);
        setNull(feedId);
        setNull(cardType);
        super.onDestroy();
    }
}
