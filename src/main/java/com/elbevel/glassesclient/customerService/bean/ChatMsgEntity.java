/*
 * Holder for one chat row, used by the adapter and cached as JSON. Type selects the row layout;
 * the text, time, image, voice and sender fields fill it. Type, UserImg and Img are public; the
 * rest are private and have only some accessors. UserID and IsRead, for example, can be set but
 * not read back through this class.
 */
package com.elbevel.glassesclient.customerService.bean;

/**
 * 聊天消息。字段名即缓存中JSON的键（Content、AddTime、Type）
 */
public class ChatMsgEntity {

    // 行类型，见 ChatMsgViewAdapter.VALUE_*
    public int Type;
    public String UserImg;
    public String Img;
    private String Content;
    private String AddTime;
    private String UserName;
    private String UserID;
    private String BigImg;
    private String IsRead;
    private String VoiceName;
    private String VoiceTime;

    /**
     * Type has a setter but no getter; readers use the public field.
     */
    public void setType(int type) {
        Type = type;
    }

    public String getUserImg() {
        return UserImg;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getAddTime() {
        return AddTime;
    }

    public void setAddTime(String addTime) {
        AddTime = addTime;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getBigImg() {
        return BigImg;
    }

    public void setBigImg(String bigImg) {
        BigImg = bigImg;
    }

    public void setIsRead(String isRead) {
        IsRead = isRead;
    }

    public String getVoiceName() {
        return VoiceName;
    }

    public void setVoiceName(String voiceName) {
        VoiceName = voiceName;
    }

    public String getVoiceTime() {
        return VoiceTime;
    }
}
