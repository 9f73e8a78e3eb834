/*
 * Feedback screen: the submit button reads the trimmed content and contact, rejects empty content
 * with a toast, and saves a FeedBackInfo row asynchronously. The screen finishes only after the
 * save succeeds; a failed save shows the error text and keeps the input, so the user can try
 * again.
 */
package company.szkj.usersystem;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;
import company.szkj.smartbusiness.entity.FeedBackInfo;

/**
 * 意见反馈
 */
public class USFeedBackActivity extends ABaseActivity {

    @ViewInject(R.id.etFeedbackContent)
    private EditText etFeedbackContent;
    @ViewInject(R.id.etFeedbackContact)
    private EditText etFeedbackContact;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.us_activity_feedback);
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle("意见反馈");
    }

    @OnClick({R.id.btnSubmit})
    private void onClick(View v) {
        String content = etFeedbackContent.getText().toString().trim();
        // Because of the trim, content made only of spaces counts as empty and nothing is saved.
        if (TextUtils.isEmpty(content)) {
            AlertUtil.showShort(mActivity, "请输入反馈内容");
            return;
        }
        FeedBackInfo feedBackInfo = new FeedBackInfo();
        feedBackInfo.content = content;
        // Contact is optional and may be saved as an empty string.
        feedBackInfo.contact = etFeedbackContact.getText().toString().trim();
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        // When logged out, imei stays unset; when logged in, it holds the user's object id rather
        // than a device id.
        if (loginUser != null) {
            feedBackInfo.imei = loginUser.getObjectId();
        }
        feedBackInfo.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                if (e == null) {
                    AlertUtil.showShort(mActivity, "提交成功，感谢你的反馈！");
                    finish();
                } else {
                    AlertUtil.showShort(mActivity, "提交失败：" + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onFileSelected(int requestCode, String path) {

    }
}
