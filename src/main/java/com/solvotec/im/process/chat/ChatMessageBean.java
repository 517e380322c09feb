/*
 * Immutable value describing one chat message for preview: a type code plus an image holder and a
 * video holder, all Serializable so the whole object can be written out with Java serialization.
 * The nested holders only store paths or URLs and expose them through getters.
 */
package com.solvotec.im.process.chat;

import java.io.Serializable;

/**
 * 聊天页的一条消息，预览页按类型显示：3 图片，10 视频
 */
public class ChatMessageBean implements Serializable {
    /**
     * Fixed version id; instances written with it stay readable only while this value is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    private final int msgType;
    private final ImageBean imageBean;
    private final VideoBean videoBean;

    /**
     * Nothing is checked here; either holder can be passed as null.
     */
    public ChatMessageBean(int msgType, ImageBean imageBean, VideoBean videoBean) {
        this.msgType = msgType;
        this.imageBean = imageBean;
        this.videoBean = videoBean;
    }

    public int getMsgType() {
        return msgType;
    }

    public ImageBean getImageBean() {
        return imageBean;
    }

    public VideoBean getVideoBean() {
        return videoBean;
    }

    /**
     * 图片消息：本地文件(发送的或已下载的)与服务端地址
     */
    public static class ImageBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String imageLocalPath;
        private final String imageUrl;

        public ImageBean(String imageLocalPath, String imageUrl) {
            this.imageLocalPath = imageLocalPath;
            this.imageUrl = imageUrl;
        }

        public String getImageLocalPath() {
            return imageLocalPath;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    /**
     * 视频消息：本地视频文件
     */
    public static class VideoBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String videoLocalPath;

        public VideoBean(String videoLocalPath) {
            this.videoLocalPath = videoLocalPath;
        }

        public String getVideoLocalPath() {
            return videoLocalPath;
        }
    }
}
