/*
 * MVP contract for a screen that previews the photos or videos of chat messages. The View hands
 * over its Activity, shows a message list from a start index and closes on a photo tap. The
 * Presenter supplies that index, handles taps and opening a file in another app. The Model keeps
 * the list and the type read from it.
 */
package com.syvero.toon.message.chat.contract;

import android.app.Activity;

import com.syvero.toon.common.base.IBasePresenter;
import com.syvero.toon.common.base.IBaseView;
import com.solvotec.im.process.chat.ChatMessageBean;

import java.util.List;

public interface ChatPhotoPreviewContract {
    interface View extends IBaseView<Presenter> {
        Activity getContext();

        void setDataList(List<ChatMessageBean> previewListBean, int index);

        void onBackPhoto();
    }

    interface Presenter extends IBasePresenter<View> {
        int getIndex();

        void tapPhoto(int position, boolean isSelectPhoto);

        void startFilePreview(String path, String mimeType);

        void finishActivity();
    }

    interface Model {

        void initImageUrlList(List<ChatMessageBean> previewListBean);

        /**
         * Returns the msgType of the first message, or -1 when the list is null or empty.
         */
        int getPreviewType();

        List<ChatMessageBean> getPreviewLists();
    }
}
