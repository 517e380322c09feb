/*
 * Holds the message list given to initImageUrlList and derives one preview type for the whole
 * list, which the presenter uses to pick the start index.
 */
package com.syvero.toon.message.chat.model;

import com.syvero.toon.message.chat.contract.ChatPhotoPreviewContract;
import com.solvotec.im.process.chat.ChatMessageBean;

import java.util.List;

public class ChatPhotoPreviewModel implements ChatPhotoPreviewContract.Model {
    private List<ChatMessageBean> mPreviewListBean;
    private int pType;

    @Override
    public void initImageUrlList(List<ChatMessageBean> previewListBean) {
        // The list is kept as given, so a null list is returned as null by getPreviewLists.
        mPreviewListBean = previewListBean;
        if (mPreviewListBean != null && mPreviewListBean.size() > 0) {
            // Only the first entry decides the type, so a list whose first message is type 3
            // counts as a photo preview whatever the later entries are.
            pType = mPreviewListBean.get(0).getMsgType();
        } else {
            // A null or empty list gets -1, which matches neither 3 nor 10 in the presenter.
            pType = -1;
        }
    }

    @Override
    public int getPreviewType() {
        return pType;
    }

    @Override
    public List<ChatMessageBean> getPreviewLists() {
        return mPreviewListBean;
    }
}
