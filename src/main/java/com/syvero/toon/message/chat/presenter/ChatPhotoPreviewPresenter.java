/*
 * Connects the preview activity to its model and opens a video file in an outside app. The
 * constructor reads the intent extras at once and pushes the list and start index back into the
 * view. The view must therefore already return its Activity, with its launch intent, when it
 * builds this presenter. After onDestroyPresenter both references are null.
 */
package com.syvero.toon.message.chat.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.syvero.toon.message.chat.contract.ChatPhotoPreviewContract;
import com.syvero.toon.message.chat.model.ChatPhotoPreviewModel;
import com.syvero.toon.message.chat.view.ChatPhotoPreviewActivity;
import com.syvero.toon.R;
import com.solvotec.im.process.chat.ChatMessageBean;

import java.io.File;
import java.util.List;

public class ChatPhotoPreviewPresenter implements ChatPhotoPreviewContract.Presenter {
    private int mIndex = 0;
    private ChatPhotoPreviewContract.Model mContractModel;
    private ChatPhotoPreviewContract.View mContractView;

    public ChatPhotoPreviewPresenter(ChatPhotoPreviewContract.View contractView) {
        mContractView = contractView;
        mContractModel = new ChatPhotoPreviewModel();
        setDataList();
    }

    private void setDataList() {
        // Unchecked cast: the extra under INTENT_DATA must be a serialized List of
        // ChatMessageBean. A missing extra gives a null list and type -1.
        mContractModel.initImageUrlList((List<ChatMessageBean>) mContractView.getContext().getIntent().getSerializableExtra(ChatPhotoPreviewActivity.INTENT_DATA));
        // 3: photo, 10: video
        if (mContractModel.getPreviewType() == 3) {
            mIndex = mContractView.getContext().getIntent().getIntExtra(ChatPhotoPreviewActivity.INTENT_CURRENT_INDEX, 0);
        } else if (mContractModel.getPreviewType() == 10) {
            mIndex = 0;
        }
        // The view builds its pager adapter here, so the adapter exists only after this
        // constructor has run.
        mContractView.setDataList(mContractModel.getPreviewLists(), mIndex);
    }

    @Override
    public void onDestroyPresenter() {
        mContractView = null;
        mContractModel = null;
    }

    @Override
    public int getIndex() {
        return mIndex;
    }

    @Override
    public void tapPhoto(int position, boolean isSelectPhoto) {
        // Position and selection flag are ignored: any photo tap simply closes the preview through
        // the back path.
        mContractView.onBackPhoto();
    }

    @Override
    public void startFilePreview(String path, String mimeType) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the viewer start in its own task, since this activity finishes right
        // before starting it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Context baseContext = mContractView.getContext();
        // A null path or a file that does not exist falls through to the "file does not exist"
        // toast at the end.
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                Uri fileProviderUri;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        fileProviderUri = FileProvider.getUriForFile(baseContext, baseContext.getPackageName() + ".fileProvider", file);
                    } else {
                        fileProviderUri = Uri.fromFile(file);
                    }
                } catch (Exception e) {
                    Toast.makeText(baseContext.getApplicationContext(), "文件不存在！", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setDataAndType(fileProviderUri, mimeType);
                // A null result means no installed app handles this MIME type, so startActivity is
                // never called and cannot fail with ActivityNotFoundException.
                ComponentName componentName = intent.resolveActivity(baseContext.getPackageManager());
                if (componentName != null) {
                    mContractView.getContext().finish();
                    baseContext.startActivity(intent);
                    return;
                } else {
                    Toast.makeText(baseContext.getApplicationContext(), "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        Toast.makeText(baseContext.getApplicationContext(), "文件不存在！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finishActivity() {
        mContractView.getContext().finish();
        // Called right after finish, so the fade-out animation applies to this screen's exit.
        mContractView.getContext().overridePendingTransition(0, R.anim.popwindow_alpha_out);
    }
}
