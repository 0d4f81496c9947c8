/*
 * Serializable record of a comment: author id, name, picture and mobile, grade, content, picture,
 * product and seller ids, state, a long creation time and name1.
 */
package com.selrivio.seller.entity;

import java.io.Serializable;

public class CommentEntity implements Serializable {
    public int id;
    public int userId;
    public String userName;
    public String pic;
    public int grade;
    public String content;
    public int productId;
    public int sellerId;
    public int state;
    public long createTime;
    public String userPic;
    public String userMobile;
    public String name1;

    @Override
    public String toString() {
        // Starts with a newline, so when a List of these is printed each entry begins on its own
        // line.
        return "\nCommentEntity{" +
                "id=" + id +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                ", pic='" + pic + '\'' +
                ", grade=" + grade +
                ", content='" + content + '\'' +
                ", productId=" + productId +
                ", sellerId=" + sellerId +
                ", state=" + state +
                ", createTime=" + createTime +
                ", userPic='" + userPic + '\'' +
                ", userMobile='" + userMobile + '\'' +
                ", name1='" + name1 + '\'' +
                '}';
    }
}
